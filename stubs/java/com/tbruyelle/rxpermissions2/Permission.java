// Stand-in for RxPermissions' (com.github.tbruyelle:rxpermissions, RxJava2 line) Permission: the
// outcome of one permission request, or of several combined.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}

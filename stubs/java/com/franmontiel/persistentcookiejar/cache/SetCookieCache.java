// Stand-in for PersistentCookieJar's in-memory cookie cache (com.franmontiel:PersistentCookieJar):
// one cookie per name, domain and path; a newer one replaces the older.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public final class SetCookieCache {
    private final List<Cookie> cookies = new ArrayList<>();

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie c : newCookies) {
            cookies.removeIf(o -> o.name().equals(c.name()) && o.domain().equals(c.domain()) && o.path().equals(c.path()));
            cookies.add(c);
        }
    }

    public synchronized List<Cookie> all() {
        return new ArrayList<>(cookies);
    }

    public synchronized void remove(Cookie cookie) {
        cookies.remove(cookie);
    }
}

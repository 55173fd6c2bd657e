package com.talrevo.base.mode;

/** The analytics unit the app reports under. */
public class UnitType {
    private final int unit;

    public UnitType(int unit) {
        this.unit = unit;
    }

    public int getUnit() {
        return unit;
    }
}

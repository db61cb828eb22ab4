package com.torroren.avas.dtos;

/**
 * The type code a DeviceMap value is sent with.
 */
public enum FlatValue {
    NONE(0),
    TEXT(1),
    JSON(2),
    BOOL(3),
    INT(4),
    FLOAT(5);

    private int value;

    FlatValue(int i) {
        this.value = i;
    }

    public int getIntegerValue() {
        return this.value;
    }
}

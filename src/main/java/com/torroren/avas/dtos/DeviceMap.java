/*
 * Wraps a keyed value and records a type code chosen from the value's runtime class, so a reader
 * can pick the matching typed getter.
 */
package com.torroren.avas.dtos;

public class DeviceMap {
    String key;
    private Object data;
    int dataType;

    public DeviceMap(String lKey, Object value) {
        this(lKey, value, null);
    }

    public DeviceMap(String lKey, Object value, Boolean isJsonIfString) {
        key = lKey;
        data = value;

        // A null flag counts as false, so a String is tagged TEXT unless JSON is explicitly
        // requested.
        isJsonIfString = isJsonIfString != null ? isJsonIfString : false;
        // Values that are not String, Boolean, Integer or Float, such as a Double or null, keep
        // the NONE code.
        FlatValue type = FlatValue.NONE;
        if (value instanceof String) {
            type = isJsonIfString ? FlatValue.JSON : FlatValue.TEXT;
        } else if (value instanceof Boolean) {
            type = FlatValue.BOOL;
        } else if (value instanceof Integer) {
            type = FlatValue.INT;
        } else if (value instanceof Float) {
            type = FlatValue.FLOAT;
        }

        dataType = type.getIntegerValue();
    }

    /**
     * The getters cast without checking dataType: a mismatched getter throws ClassCastException,
     * and the primitive getters throw NullPointerException on null data.
     */
    public boolean getBoolean() {
        return (boolean) data;
    }

    public float getFloat() {
        return (float) data;
    }

    public int getInt() {
        return (int) data;
    }

    public String getJson() {
        return (String) data;
    }

    public String getString() {
        return (String) data;
    }
}

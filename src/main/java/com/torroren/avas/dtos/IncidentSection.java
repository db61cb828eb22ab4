package com.torroren.avas.dtos;

/**
 * A section of the incident report that the label server enables for a scan, by number.
 */
public enum IncidentSection {
    PLACE_OF_PURCHASE(1),
    PHOTOS(2),
    CONTACT(3),
    COMMENT(4);

    private int value;

    IncidentSection(int i) {
        this.value = i;
    }

    public int getIntegerValue() {
        return this.value;
    }

    /**
     * Returns null for a number with no constant, so callers must handle null.
     */
    public static IncidentSection fromInteger(int value) {
        for (IncidentSection type : IncidentSection.values()) {
            if (type.getIntegerValue() == value) {
                return type;
            }
        }
        return null;
    }
}

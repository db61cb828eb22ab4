/*
 * Lets code move between the core's verdict numbers and these constants; fromInteger is the
 * reverse of getIntegerValue.
 */
package com.torroren.avcore.dtos;

/**
 * The verdict of an authentication, as the core reports it by number.
 */
public enum AuthenticationResult {
    AUTHENTIC(1),
    COUNTERFEIT(2),
    CONTRADICTING_EVIDENCE(3),
    UNSUPPORTED_LABEL(4),
    STANDARD_2D_CODE(5),
    TIME_OUT(6);

    private int value;

    AuthenticationResult(int i) {
        this.value = i;
    }

    public int getIntegerValue() {
        return this.value;
    }

    public static AuthenticationResult fromInteger(int value) {
        for (AuthenticationResult type : AuthenticationResult.values()) {
            if (type.getIntegerValue() == value) {
                return type;
            }
        }
        // A number outside 1 to 6, such as 0 or 7, matches nothing and gives null, not an
        // exception.
        return null;
    }
}

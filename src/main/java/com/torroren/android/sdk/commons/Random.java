/*
 * Builds a random idempotency key from 16 SecureRandom bytes, returned as 32 lowercase hex
 * characters.
 */
package com.torroren.android.sdk.commons;

import java.security.SecureRandom;

public class Random {
    private static final SecureRandom rng = new SecureRandom();

    public static String generateIdempotencyKey() {
        byte[] bytes = new byte[16];
        rng.nextBytes(bytes);

        return HexString.fromBytes(bytes);
    }
}

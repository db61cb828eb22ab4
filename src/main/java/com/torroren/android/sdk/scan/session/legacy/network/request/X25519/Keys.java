/*
 * Creates X25519 key pairs with Bouncy Castle: a random private scalar drawn from one shared
 * SecureRandom, and the public point computed from that scalar.
 */
package com.torroren.android.sdk.scan.session.legacy.network.request.X25519;

import java.security.SecureRandom;

import org.bouncycastle.math.ec.rfc7748.X25519;

/**
 * Curve25519 key pairs for the encrypted UDP transport.
 */
public final class Keys {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Keys() {
    }

    public static byte[] generatePrivateKey() {
        byte[] privateKey = new byte[X25519.SCALAR_SIZE];
        X25519.generatePrivateKey(RANDOM, privateKey);
        return privateKey;
    }

    /**
     * The private key is read from index 0 and must hold at least SCALAR_SIZE bytes; the result is
     * that scalar times the curve's base point.
     */
    public static byte[] generatePublicKey(byte[] privateKey) {
        byte[] publicKey = new byte[X25519.POINT_SIZE];
        X25519.generatePublicKey(privateKey, 0, publicKey, 0);
        return publicKey;
    }
}

package com.torroren.android.sdk.scan.session.legacy.network.request.X25519;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.util.Pack;

/**
 * An authenticated public-key box between this client and one peer: X25519 agreement, the
 * shared key run through HSalsa20, then XSalsa20 with a 24-byte nonce and a Poly1305 tag in
 * front of the cipher text.
 */
public final class SecretBox {
    private static final int MAC_SIZE = 16;
    private static final int NONCE_SIZE = 24;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] key;

    public SecretBox(byte[] peerPublicKey, byte[] privateKey) {
        byte[] shared = new byte[X25519.POINT_SIZE];
        X25519.calculateAgreement(privateKey, 0, peerPublicKey, 0, shared, 0);
        key = hSalsa20(shared);
    }

    public static int getMacSize() {
        return MAC_SIZE;
    }

    public byte[] nonce() {
        byte[] nonce = new byte[NONCE_SIZE];
        RANDOM.nextBytes(nonce);
        return nonce;
    }

    public byte[] seal(byte[] nonce, byte[] plain) {
        XSalsa20Engine cipher = cipher(nonce);
        byte[] macKey = macKey(cipher);
        byte[] sealed = new byte[MAC_SIZE + plain.length];
        cipher.processBytes(plain, 0, plain.length, sealed, MAC_SIZE);
        System.arraycopy(tag(macKey, sealed), 0, sealed, 0, MAC_SIZE);
        return sealed;
    }

    /**
     * The plain text, or null when the box is too short or its tag does not match.
     */
    public byte[] open(byte[] nonce, byte[] sealed) {
        if (sealed.length < MAC_SIZE) {
            return null;
        }
        XSalsa20Engine cipher = cipher(nonce);
        if (!Arrays.equals(tag(macKey(cipher), sealed), Arrays.copyOf(sealed, MAC_SIZE))) {
            return null;
        }
        byte[] plain = new byte[sealed.length - MAC_SIZE];
        cipher.processBytes(sealed, MAC_SIZE, plain.length, plain, 0);
        return plain;
    }

    private XSalsa20Engine cipher(byte[] nonce) {
        XSalsa20Engine cipher = new XSalsa20Engine();
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
        return cipher;
    }

    /** The first 32 bytes of key stream: the Poly1305 key. */
    private static byte[] macKey(XSalsa20Engine cipher) {
        byte[] macKey = new byte[32];
        cipher.processBytes(new byte[32], 0, 32, macKey, 0);
        return macKey;
    }

    private static byte[] tag(byte[] macKey, byte[] sealed) {
        Poly1305 mac = new Poly1305();
        mac.init(new KeyParameter(macKey));
        mac.update(sealed, MAC_SIZE, sealed.length - MAC_SIZE);
        byte[] tag = new byte[MAC_SIZE];
        mac.doFinal(tag, 0);
        return tag;
    }

    /** HSalsa20 of the shared secret with a zero nonce: the Salsa20 core without its final sum. */
    private static byte[] hSalsa20(byte[] shared) {
        int[] state = new int[16];
        int[] sigma = Pack.littleEndianToInt("expand 32-byte k".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, 4);
        int[] k = Pack.littleEndianToInt(shared, 0, 8);
        state[0] = sigma[0];
        state[5] = sigma[1];
        state[10] = sigma[2];
        state[15] = sigma[3];
        System.arraycopy(k, 0, state, 1, 4);
        System.arraycopy(k, 4, state, 11, 4);
        int[] out = new int[16];
        Salsa20Engine.salsaCore(20, state, out);
        int[] words = {0, 5, 10, 15, 6, 7, 8, 9};
        byte[] result = new byte[32];
        for (int i = 0; i < words.length; i++) {
            Pack.intToLittleEndian(out[words[i]] - state[words[i]], result, i * 4);
        }
        return result;
    }
}

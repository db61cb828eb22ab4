/*
 * Turns a byte array into lowercase hexadecimal text, two characters per byte, high nibble first.
 */
package com.torroren.android.sdk.commons;

public class HexString {
    private final static char[] hexChars = "0123456789abcdef".toCharArray();

    public static String fromBytes(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps negative bytes into 0..255, e.g. byte -1 becomes 255 and
            // yields "ff".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HexString.hexChars[v >>> 4];
            hexChars[j * 2 + 1] = HexString.hexChars[v & 0x0F];
        }
        return new String(hexChars);
    }
}

package com.ixvatra.security.download;

/**
 * Lower-case hexadecimal text of digests, as the update files write their md5 values.
 */
public final class HexEncoder {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

package com.zalverex.tm.common;

/**
 * Hex encoding of byte arrays.
 */
public class ByteArrayHEXStringUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, e.g. {0x0a, (byte) 0xff} gives "0AFF".
     */
    public static String ByteArrayToHEXString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift drops sign-extended bits, so (byte) 0xff gives index 15,
            // not a negative one.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}

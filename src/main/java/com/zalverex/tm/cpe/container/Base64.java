package com.zalverex.tm.cpe.container;

/**
 * Base64 decoding for parameters of syntax "base64".
 */
public class Base64 {

    /**
     * Decodes the text; text that is not Base64 gives an empty array.
     */
    public static byte[] decode(String value) {
        try {
            return android.util.Base64.decode(value, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // An empty array, not null, comes back, so callers need no null check for malformed
            // text.
            return new byte[0];
        }
    }
}

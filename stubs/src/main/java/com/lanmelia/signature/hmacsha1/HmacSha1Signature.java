/*
 * Stand-in for the maker's outside signature library (com.lanmelia.signature), which is not part
 * of this tree. It computes a plain RFC 2104 HMAC-SHA1 with javax.crypto.
 */
package com.lanmelia.signature.hmacsha1;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Signature {

    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * HMAC-SHA1 of data keyed with the UTF-8 bytes of key: 20 bytes.
     */
    public static byte[] calculateRFC2104HMAC2Byte(byte[] data, String key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException("No HMAC key");
        }
        byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
        if (keyBytes.length == 0) {
            // SecretKeySpec refuses an empty key. RFC 2104 pads the key with zeros to the block
            // size, so one zero byte gives the same HMAC as the empty key.
            keyBytes = new byte[1];
        }
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(new SecretKeySpec(keyBytes, HMAC_SHA1));
        return mac.doFinal(data);
    }
}

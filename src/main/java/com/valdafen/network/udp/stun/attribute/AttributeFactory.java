package com.valdafen.network.udp.stun.attribute;

import com.valdafen.network.udp.stun.Exception.StunException;

/**
 * Builds the attributes a client adds to its requests.
 */
public class AttributeFactory {

    /**
     * Wraps an HMAC as a MESSAGE-INTEGRITY attribute. Its value must fit the 16-bit length field
     * and, as RFC 3489 wants, be a multiple of 4 bytes long.
     */
    public static MessageIntegrityAttribute createMessageIntegrityAttribute(byte[] hmac) throws StunException {
        if (hmac == null || hmac.length % 4 != 0 || hmac.length > 0xffff) {
            throw new StunException("Bad MESSAGE-INTEGRITY value");
        }
        // The array is cloned, so later changes to the caller's buffer cannot alter the
        // attribute's bytes.
        return new MessageIntegrityAttribute(hmac.clone());
    }
}

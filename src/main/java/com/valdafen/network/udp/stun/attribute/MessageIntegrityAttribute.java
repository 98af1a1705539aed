package com.valdafen.network.udp.stun.attribute;

/**
 * MESSAGE-INTEGRITY: an HMAC-SHA1 over the message. The bytes are sent exactly as given.
 */
public class MessageIntegrityAttribute extends Attribute {

    /**
     * Package-private, so outside this package one is built only through AttributeFactory, which
     * checks the length.
     */
    MessageIntegrityAttribute(byte[] hmac) {
        super(MESSAGE_INTEGRITY, hmac);
    }
}

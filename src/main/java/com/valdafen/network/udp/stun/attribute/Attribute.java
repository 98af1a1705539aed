package com.valdafen.network.udp.stun.attribute;

/**
 * A STUN attribute: a 16-bit type and its value bytes. On the wire it is type (2 bytes), value
 * length (2 bytes), then the value.
 */
public abstract class Attribute {

    /**
     * MAPPED-ADDRESS (RFC 3489 11.2.1).
     */
    public static final char MAPPED_ADDRESS = 0x0001;

    /**
     * CHANGE-REQUEST (RFC 3489 11.2.4).
     */
    public static final char CHANGE_REQUEST = 0x0003;

    /**
     * MESSAGE-INTEGRITY (RFC 3489 11.2.8).
     */
    public static final char MESSAGE_INTEGRITY = 0x0008;

    /**
     * char is an unsigned 16-bit type, so attribute types up to 0xFFFF fit without sign issues.
     */
    private final char attributeType;

    private final byte[] value;

    protected Attribute(char attributeType, byte[] value) {
        this.attributeType = attributeType;
        // value is stored without copying, and getValue returns the same array, so changes made by
        // a caller show up in the attribute.
        this.value = value;
    }

    public char getAttributeType() {
        return attributeType;
    }

    /**
     * The value bytes as they go on the wire, without the type and length fields.
     */
    public byte[] getValue() {
        return value;
    }
}

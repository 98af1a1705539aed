package com.valdafen.network.udp.stun.message;

/**
 * RFC 3489 message types, and the test that tells a STUN packet from other datagrams on the same
 * port.
 */
public class MessageType {

    /**
     * Types are chars, so they compare as unsigned 16-bit values against what getChar reads.
     */
    public static final char BINDING_REQUEST = 0x0001;

    public static final char BINDING_RESPONSE = 0x0101;

    public static final char BINDING_ERROR_RESPONSE = 0x0111;

    public static final char SHARED_SECRET_REQUEST = 0x0002;

    public static final char SHARED_SECRET_RESPONSE = 0x0102;

    public static final char SHARED_SECRET_ERROR_RESPONSE = 0x0112;

    private static final char[] TYPES = {
        BINDING_REQUEST, BINDING_RESPONSE, BINDING_ERROR_RESPONSE,
        SHARED_SECRET_REQUEST, SHARED_SECRET_RESPONSE, SHARED_SECRET_ERROR_RESPONSE
    };

    /**
     * True when the data starts with an RFC 3489 header: a known message type and a length that
     * is a multiple of 4 and fits in the data. Text messages fail at once, since a printable first
     * character is never the 0x00 or 0x01 that a STUN type starts with.
     */
    public static boolean isStunMessage(byte[] data) {
        if (data == null || data.length < StunMessage.HEADER_LENGTH) {
            return false;
        }
        // The header-length check above guarantees bytes 0 to 3 exist; both fields are big-endian.
        char type = StunMessage.getChar(data, 0);
        char length = StunMessage.getChar(data, 2);
        // Both checks must pass. A body length larger than the data means the datagram is cut
        // short, and the type is only tested after this.
        if (length % 4 != 0 || StunMessage.HEADER_LENGTH + length > data.length) {
            return false;
        }
        for (char known : TYPES) {
            if (type == known) {
                return true;
            }
        }
        return false;
    }
}

package com.valdafen.network.udp.stun.message;

import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.TransactionID;
import com.valdafen.network.udp.stun.attribute.Attribute;
import com.valdafen.network.udp.stun.attribute.MappedAddressAttribute;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An RFC 3489 message: a 20-byte header (type, length of the attributes, 16-byte transaction id)
 * followed by the attributes, each type, length and value.
 */
public class StunMessage {

    /**
     * Size of the header: type (2), length (2), transaction id (16).
     */
    public static final int HEADER_LENGTH = 20;

    private final char messageType;

    /**
     * Keyed by attribute type, in the order they were added; one attribute per type.
     */
    protected final Map<Character, Attribute> attributes = new LinkedHashMap<Character, Attribute>();

    protected byte[] transactionID;

    protected StunMessage(char messageType) {
        this.messageType = messageType;
    }

    /**
     * Decodes the message that starts at offset. The header's length field says where the message
     * ends, so anything after it within length (such as the rest of a receive buffer) is ignored.
     * Only MAPPED-ADDRESS is kept; other attributes are skipped.
     *
     * @param length number of bytes available from offset, at least the whole message
     */
    public static StunMessage decode(byte[] data, char offset, char length) throws StunException {
        // offset and length are unsigned chars, so their int sum is never negative and cannot
        // overflow.
        if (length < HEADER_LENGTH || offset + length > data.length) {
            throw new StunException("Too short for a STUN message");
        }
        char type = getChar(data, offset);
        char bodyLength = getChar(data, offset + 2);
        // A type with either of the top two bits set is rejected; any other type passes, even one
        // not listed in MessageType.
        if ((type & 0xC000) != 0) {
            throw new StunException("Not a STUN message");
        }
        // The body is checked against length, not data.length, so no byte past offset + length is
        // read.
        if (HEADER_LENGTH + bodyLength > length) {
            throw new StunException("STUN message is truncated");
        }
        StunMessage message = new StunMessage(type);
        // The id is copied from header bytes 4 onward, so TransactionID.LENGTH must be 16 for it
        // to end where the header ends.
        message.transactionID = new byte[TransactionID.LENGTH];
        System.arraycopy(data, offset + 4, message.transactionID, 0, TransactionID.LENGTH);

        int pos = offset + HEADER_LENGTH;
        int end = pos + bodyLength;
        while (pos < end) {
            // Every attribute needs its 4-byte type-and-length header inside the body.
            if (pos + 4 > end) {
                throw new StunException("Truncated attribute header");
            }
            char attributeType = getChar(data, pos);
            char attributeLength = getChar(data, pos + 2);
            pos += 4;
            if (pos + attributeLength > end) {
                throw new StunException("Truncated attribute value");
            }
            if (attributeType == Attribute.MAPPED_ADDRESS) {
                byte[] value = new byte[attributeLength];
                System.arraycopy(data, pos, value, 0, attributeLength);
                // A MAPPED-ADDRESS that is not an 8-byte IPv4 value makes the whole decode throw.
                // A repeated one replaces the earlier one.
                message.attributes.put(attributeType, new MappedAddressAttribute(value));
            }
            // No padding is skipped, so the next attribute is read right after this value.
            pos += attributeLength;
        }
        return message;
    }

    /**
     * Returns the attribute of the given type, or null if the message has none.
     */
    public Attribute getAttribute(char attributeType) {
        return attributes.get(attributeType);
    }

    /**
     * Encodes the header and the attributes in the order they were added.
     */
    public byte[] encode() {
        int bodyLength = 0;
        for (Attribute attribute : attributes.values()) {
            // Each attribute adds 4 header bytes plus its value; one CHANGE-REQUEST gives a body
            // of 8 and a 28-byte message.
            bodyLength += 4 + attribute.getValue().length;
        }
        byte[] data = new byte[HEADER_LENGTH + bodyLength];
        putChar(data, 0, messageType);
        putChar(data, 2, (char) bodyLength);
        // Throws NullPointerException if no transaction id was set.
        System.arraycopy(transactionID, 0, data, 4, TransactionID.LENGTH);
        int pos = HEADER_LENGTH;
        for (Attribute attribute : attributes.values()) {
            byte[] value = attribute.getValue();
            putChar(data, pos, attribute.getAttributeType());
            putChar(data, pos + 2, (char) value.length);
            System.arraycopy(value, 0, data, pos + 4, value.length);
            pos += 4 + value.length;
        }
        return data;
    }

    /**
     * Reads a big-endian 16-bit value.
     */
    static char getChar(byte[] data, int pos) {
        // Masking each byte stops sign extension: bytes 0x01 0x01 give 0x0101.
        return (char) (((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff));
    }

    private static void putChar(byte[] data, int pos, char value) {
        // High byte first, the inverse of getChar.
        data[pos] = (byte) (value >> 8);
        data[pos + 1] = (byte) value;
    }
}

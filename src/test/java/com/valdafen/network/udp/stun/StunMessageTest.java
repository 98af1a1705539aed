package com.valdafen.network.udp.stun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmelia.signature.hmacsha1.HmacSha1Signature;
import com.valdafen.network.udp.communication.protocal.Header;
import com.valdafen.network.udp.communication.protocal.Message;
import com.valdafen.network.udp.communication.protocal.Request;
import com.valdafen.network.udp.communication.protocal.Response;
import com.valdafen.network.udp.communication.protocal.ResponseHeaderLine;
import com.valdafen.network.udp.stun.attribute.AttributeFactory;
import com.valdafen.network.udp.stun.attribute.MappedAddressAttribute;
import com.valdafen.network.udp.stun.message.MessageFactory;
import com.valdafen.network.udp.stun.message.MessageType;
import com.valdafen.network.udp.stun.message.StunMessage;
import com.valdafen.network.udp.stun.message.StunRequest;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;

/**
 * RFC 3489 encoding of binding requests, decoding of binding responses, telling STUN packets
 * from the text UDP connection requests on the same port, and the lines of those text messages.
 */
public class StunMessageTest {

    /**
     * Sixteen bytes, the 128-bit transaction ID of an RFC 3489 header.
     */
    private static final byte[] TID = {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16
    };

    /** A binding response for 203.0.113.7:40000, followed by unused buffer space. */
    private static byte[] bindingResponse(int trailing) {
        // Message type 0x0101 is a binding response. Length 0x000C counts the 12 attribute bytes
        // that follow the 20-byte header.
        byte[] header = {
            0x01, 0x01, 0x00, 0x0C
        };
        // MAPPED-ADDRESS: type 1, length 8, family 1 (IPv4), port 0x9C40 = 40000, then the four
        // address bytes.
        byte[] mapped = {
            0x00, 0x01, 0x00, 0x08, 0x00, 0x01, (byte) 0x9C, 0x40, (byte) 203, 0, 113, 7
        };
        // Trailing bytes stay zero and are not counted in the header length.
        byte[] data = new byte[20 + mapped.length + trailing];
        System.arraycopy(header, 0, data, 0, 4);
        System.arraycopy(TID, 0, data, 4, 16);
        System.arraycopy(mapped, 0, data, 20, mapped.length);
        return data;
    }

    @Test
    public void bindingRequestEncodesToRfc3489Layout() throws Exception {
        StunRequest request = MessageFactory.createBindingRequest(false, false);
        TransactionID tid = TransactionID.createTransactionID();
        request.setTransactionID(tid.getTransactionID());

        byte[] unsigned = request.encode();
        // A bare header with no attributes, because neither change flag is set.
        assertEquals(20, unsigned.length);

        // Signed as StunDetect does: HMAC-SHA1 of the request so far, zero-padded to 64 bytes.
        byte[] hmac = Arrays.copyOf(HmacSha1Signature.calculateRFC2104HMAC2Byte(unsigned, "secret"), 64);
        request.addAttribute(AttributeFactory.createMessageIntegrityAttribute(hmac));
        byte[] data = request.encode();

        // The attribute adds a 4-byte type/length header plus 64 value bytes, so the message
        // length field is 68.
        assertEquals(20 + 4 + 64, data.length);
        assertArrayEquals(new byte[] {0x00, 0x01, 0x00, 68}, Arrays.copyOfRange(data, 0, 4));
        assertArrayEquals(tid.getTransactionID(), Arrays.copyOfRange(data, 4, 20));
        assertArrayEquals(new byte[] {0x00, 0x08, 0x00, 64}, Arrays.copyOfRange(data, 20, 24));
        assertArrayEquals(hmac, Arrays.copyOfRange(data, 24, 88));

        // The flags become a CHANGE-REQUEST attribute: change IP is 0x04.
        byte[] change = MessageFactory.createBindingRequest(true, false).encode();
        // Attribute type 3 with a 4-byte value; setting only change IP gives the flag value 4.
        assertArrayEquals(new byte[] {0x00, 0x03, 0x00, 0x04, 0, 0, 0, 0x04}, Arrays.copyOfRange(change, 20, 28));
    }

    @Test
    public void bindingResponseDecodesMappedAddressIgnoringTrailingBytes() throws Exception {
        // The total buffer is 20 + 12 + 10208 = 10240 bytes. Decoding is limited to the declared
        // length, not the buffer length.
        byte[] data = bindingResponse(10240 - 32);
        StunMessage response = StunMessage.decode(data, (char) 0, (char) data.length);

        MappedAddressAttribute address = (MappedAddressAttribute) response.getAttribute((char) 1);
        assertEquals("203.0.113.7", address.getAddress().getSocketAddress().getAddress().getHostAddress());
        assertEquals(40000, address.getPort());
        // Type 8 is MESSAGE-INTEGRITY, which this response does not carry.
        assertNull(response.getAttribute((char) 8));
    }

    @Test
    public void isStunMessageTellsStunFromText() {
        byte[] text = ("GET http://127.0.0.1:9998?ts=1&id=1&un=cpe&cn=abc&sig=0 UDP/1.0\r\n"
                + "transactionID:42\r\n\r\n").getBytes(Charset.forName("UTF-8"));
        assertFalse(MessageType.isStunMessage(text));
        assertTrue(MessageType.isStunMessage(bindingResponse(0)));
        assertTrue(MessageType.isStunMessage(bindingResponse(100)));
        // At 24 bytes only 4 of the 12 declared attribute bytes are present, and such a packet is
        // not accepted as STUN.
        assertFalse(MessageType.isStunMessage(Arrays.copyOf(bindingResponse(0), 24)));
    }

    @Test
    public void udpTextMessagesKeepTheirLines() throws Exception {
        ResponseHeaderLine line = new ResponseHeaderLine();
        line.setStatusCode(ResponseHeaderLine.INTERNAL_SERVER_ERROR_500);
        Response response = new Response();
        response.setHeaderLine(line);
        ResponseHeaderLine decoded = (ResponseHeaderLine) Message.decode(response.encode(false), Response.class)
                .getHeaderLine();
        assertEquals(500, decoded.getStatusCode());
        assertEquals("Internal server error", decoded.getReasonPhrase());

        Request request = new Request();
        request.addHeader(new Header("transactionID", "42"));
        // The expected string has a "REQUEST 20" first line and headers joined with "=".
        assertEquals("REQUEST 20\r\ntransactionID=42\r\n\r\n", request.toString());
    }
}

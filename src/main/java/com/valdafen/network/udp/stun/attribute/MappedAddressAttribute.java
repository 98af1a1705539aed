package com.valdafen.network.udp.stun.attribute;

import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.StunAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * MAPPED-ADDRESS: the source address the server saw the request come from. The value is one
 * ignored byte, the family (0x01, IPv4), the port (2 bytes) and the 4-byte address.
 */
public class MappedAddressAttribute extends Attribute {

    private static final int VALUE_LENGTH = 8;

    private static final int FAMILY_IPV4 = 0x01;

    private final StunAddress address;

    /**
     * Decodes the attribute from its value bytes.
     */
    public MappedAddressAttribute(byte[] value) throws StunException {
        // The value reaches the superclass before it is checked, so a value of the wrong length or
        // family still fails below.
        super(MAPPED_ADDRESS, value);
        if (value.length != VALUE_LENGTH || value[1] != FAMILY_IPV4) {
            throw new StunException("Not an IPv4 MAPPED-ADDRESS value");
        }
        // The port is big-endian, and masking with 0xff stops sign extension: bytes 0x1F 0x90 give
        // 8080.
        int port = ((value[2] & 0xff) << 8) | (value[3] & 0xff);
        byte[] ip = new byte[4];
        System.arraycopy(value, 4, ip, 0, 4);
        try {
            // getByAddress does no name lookup; with a 4-byte array it builds an IPv4 address.
            address = new StunAddress(new InetSocketAddress(InetAddress.getByAddress(ip), port));
        } catch (UnknownHostException e) {
            throw new StunException("Bad MAPPED-ADDRESS address");
        }
    }

    public StunAddress getAddress() {
        return address;
    }

    public int getPort() {
        return address.getSocketAddress().getPort();
    }
}

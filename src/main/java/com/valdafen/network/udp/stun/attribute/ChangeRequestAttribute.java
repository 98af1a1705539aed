package com.valdafen.network.udp.stun.attribute;

/**
 * CHANGE-REQUEST: asks the server to answer from another IP (flag 0x04) and/or another port
 * (flag 0x02). The value is 4 bytes, the flags in the last one.
 */
public class ChangeRequestAttribute extends Attribute {

    public ChangeRequestAttribute(boolean changeIP, boolean changePort) {
        // With both flags false the last byte is 0; with both true it is 0x04 | 0x02 = 0x06.
        super(CHANGE_REQUEST, new byte[] {
            0, 0, 0, (byte) ((changeIP ? 0x04 : 0) | (changePort ? 0x02 : 0))
        });
    }
}

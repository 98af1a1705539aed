package com.valdafen.network.udp.stun.message;

import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.TransactionID;
import com.valdafen.network.udp.stun.attribute.Attribute;

/**
 * A STUN request a client builds and sends.
 */
public class StunRequest extends StunMessage {

    StunRequest(char messageType) {
        super(messageType);
    }

    /**
     * Sets the 16-byte transaction id. The bytes are copied.
     */
    public void setTransactionID(byte[] transactionID) throws StunException {
        if (transactionID == null || transactionID.length != TransactionID.LENGTH) {
            throw new StunException("A transaction id must be " + TransactionID.LENGTH + " bytes");
        }
        // Cloned so later changes to the caller's array do not alter the id this request sends.
        this.transactionID = transactionID.clone();
    }

    /**
     * Adds the attribute after the ones already there. An attribute of the same type replaces the
     * earlier one in its place.
     */
    public void addAttribute(Attribute attribute) throws StunException {
        if (attribute == null) {
            throw new StunException("Attribute can't be null");
        }
        // Re-putting an existing key in a LinkedHashMap keeps its first position, so a replacing
        // attribute is encoded where the old one was.
        attributes.put(attribute.getAttributeType(), attribute);
    }
}

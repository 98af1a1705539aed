package com.valdafen.network.udp.stun.message;

import com.valdafen.network.udp.stun.TransactionID;
import com.valdafen.network.udp.stun.attribute.ChangeRequestAttribute;

/**
 * Builds the requests a STUN client sends.
 */
public class MessageFactory {

    /**
     * A binding request with a fresh random transaction id. When either flag is set it carries a
     * CHANGE-REQUEST asking the server to answer from another IP and/or port; with both false it
     * has no attributes.
     */
    public static StunRequest createBindingRequest(boolean changeIP, boolean changePort) {
        StunRequest request = new StunRequest(MessageType.BINDING_REQUEST);
        // Each request gets the id of a newly created TransactionID, so two requests built by
        // separate calls do not share an id.
        request.transactionID = TransactionID.createTransactionID().getTransactionID();
        if (changeIP || changePort) {
            request.attributes.put(ChangeRequestAttribute.CHANGE_REQUEST,
                    new ChangeRequestAttribute(changeIP, changePort));
        }
        return request;
    }
}

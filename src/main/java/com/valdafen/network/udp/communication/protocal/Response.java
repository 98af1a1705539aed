/*
 * Response message; its static initializer sets the shared message type to RESPONSE when the class
 * is first initialized.
 */
package com.valdafen.network.udp.communication.protocal;

/**
 * UDP响应消息
 */
public class Response extends Message {

    static {
        messageType = MessageType.RESPONSE;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(headerLine.encode());

        for (String key : headers.keySet()) {
            Header header = headers.get(key);
            sb.append(key).append(": ").append(header.getValue()).append(Constants.CRLF);
        }

        String responseString = sb.toString();
        // Unlike encode, headers use ": " with a space and no closing CRLF is added, so the text
        // ends with the connector.
        responseString = responseString.replaceAll(Constants.CRLF, HEAD_CONNECTOR);
        return responseString;
    }

}

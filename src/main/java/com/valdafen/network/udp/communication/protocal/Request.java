/*
 * Request message: its constructor marks the shared message type as REQUEST, and toString gives a
 * summary of the headers with the byte count from getMessageLen.
 */
package com.valdafen.network.udp.communication.protocal;

/**
 * UDP请求消息
 */
public class Request extends Message {
	
    /**
     * 请求时间
     */
    private long createTime;


    public Request() {
        // Assigns the static field in Message, so it changes getMessageType for every existing
        // message.
        messageType = MessageType.REQUEST;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Writes "REQUEST <len>" on its own line, then one "key=value" line per header.
        sb.append(MessageType.REQUEST).append(" ").append(getMessageLen()).append(Constants.CRLF);

        for (String key : headers.keySet()) {
            Header header = headers.get(key);
            sb.append(key).append("=").append(header.getValue()).append(Constants.CRLF);
        }

        sb.append(Constants.CRLF);
        return sb.toString();
    }

    public String getContextPath() {

        return "/";
    }

    public String getMethod() {

        return "GET";
    }

    /**
     * Stays 0 unless setCreateTime is called; Message.decode does not set it.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}

package com.zalverex.tm.cpe.web.stun.client;

/**
 * If the client has received the response from server,the server will call the onReceive method
 */
public interface StunResponseListener {

    /**
     * Called when a response from the server has been received.
     */
    public void onReceive();
}

package com.valdafen.network.udp.stun;

import java.net.InetSocketAddress;

/**
 * A transport address (IP and port) carried in a STUN address attribute.
 */
public class StunAddress {

    private final InetSocketAddress socketAddress;

    /**
     * The address is not checked; null and unresolved addresses are accepted.
     */
    public StunAddress(InetSocketAddress socketAddress) {
        this.socketAddress = socketAddress;
    }

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }
}

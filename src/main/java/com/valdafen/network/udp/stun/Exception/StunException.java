package com.valdafen.network.udp.stun.Exception;

/**
 * Thrown when a STUN message can't be built, encoded or decoded.
 */
public class StunException extends Exception {

    /**
     * A fixed id keeps serialized instances compatible across class changes.
     */
    private static final long serialVersionUID = -4861622519361208071L;

    public StunException(String message) {
        super(message);
    }
}

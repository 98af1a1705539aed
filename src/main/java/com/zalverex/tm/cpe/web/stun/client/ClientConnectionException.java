package com.zalverex.tm.cpe.web.stun.client;

/**
 * Thrown when a UDP connection can't be opened, initialised or closed.
 */
public class ClientConnectionException extends Exception {

    private static final long serialVersionUID = 2790125634417760393L;

    /**
     * Carries a message only; no cause is chained.
     */
    public ClientConnectionException(String message) {
        super(message);
    }
}

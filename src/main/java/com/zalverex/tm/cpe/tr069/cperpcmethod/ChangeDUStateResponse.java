package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * Response to the ACS's ChangeDUState.
 */
public class ChangeDUStateResponse extends EmptyBodyResponse {

    /**
     * Passes the RPC name ChangeDUState up to EmptyBodyResponse.
     */
    public ChangeDUStateResponse() {
        super("ChangeDUState");
    }
}

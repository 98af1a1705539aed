package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * Response to the ACS's Reboot.
 */
public class RebootResponse extends EmptyBodyResponse {

    /**
     * Passes the ACS method name up; this response adds no fields of its own.
     */
    public RebootResponse() {
        super("Reboot");
    }
}

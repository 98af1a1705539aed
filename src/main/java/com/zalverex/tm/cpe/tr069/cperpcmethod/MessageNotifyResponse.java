package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * Response to the ACS's MessageNotify.
 */
public class MessageNotifyResponse extends EmptyBodyResponse {

    /**
     * Passes the ACS method name up; this response adds no fields of its own.
     */
    public MessageNotifyResponse() {
        super("MessageNotify");
    }
}

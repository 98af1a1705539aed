package com.zalverex.tm.cpe.tr069.connection;

import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;

import java.util.concurrent.TimeoutException;

/**
 * The handle an RPC handler answers the ACS through.
 */
public interface Tr069Handler {

    void responseRpcMethod(CpeRpcMethodResponse response);

    /**
     * May throw TimeoutException instead of returning a result.
     */
    boolean lock(int timeout) throws TimeoutException;

    void unLock();
}

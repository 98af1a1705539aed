package com.zalverex.tm.cpe.tr069.connection;

import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequest;

/**
 * What a Tr069Connection tells its owner: an RPC from the ACS, an idle session, the ACS's close.
 */
public interface Tr069ConnectionListener {

    /**
     * Called with the parsed RPC request and the connection that received it.
     */
    void onCallCpeRpcMethod(CpeRpcMethodRequest request, Tr069Connection connection);

    void onConnectionIdel(Tr069Connection connection);

    void onAcsClose(Tr069Connection connection);

    /**
     * Kept apart from onAcsClose, so a timeout and a close from the ACS reach the owner as
     * different events.
     */
    void onTimeout(Tr069Connection connection);
}

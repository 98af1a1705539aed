/*
 * Two callbacks, each taking an AcsRpcMethodResponse: one for a response, one for failure.
 */
package com.zalverex.tm.cpe.tr069.acsrpcmethod;

public interface AcsRpcMethodCallback {
    public void onResponse(AcsRpcMethodResponse resp);
    public void onFailed(AcsRpcMethodResponse resp);
}

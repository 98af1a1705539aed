/*
 * Pairs one request with the callback for its outcome. Both are set once in the constructor and
 * are only read afterwards, through the two getters.
 */
package com.zalverex.tm.cpe.tr069.acsrpcmethod;

public class AcsRpcMethodCommand {
    private AcsRpcMethodRequest mRequest;
    private AcsRpcMethodCallback mCallback;

    public AcsRpcMethodCommand(AcsRpcMethodRequest request, AcsRpcMethodCallback callback) {
        mRequest = request;
        mCallback = callback;
    }

    public AcsRpcMethodRequest getAcsRpcMethodRequest() {
        return mRequest;
    }

    public AcsRpcMethodCallback getmCallback() {
        return mCallback;
    }

}

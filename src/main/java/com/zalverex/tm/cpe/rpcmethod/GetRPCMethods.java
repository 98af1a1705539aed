/*
 * Answers GetRPCMethods with the full set of RPC method names the shared context reports. It then
 * broadcasts the event with an empty parameter array and the request id, and does nothing after
 * the response.
 */
package com.zalverex.tm.cpe.rpcmethod;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.GetRPCMethodsResponse;

import java.util.Set;

public class GetRPCMethods extends CpeRpcMethodHandler {

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs args) {
        GetRPCMethodsResponse response = new GetRPCMethodsResponse();
        Set<String> allCpeRpcMethods = mContext.getAllCpeRpcMethods();
        response.setMethodList(allCpeRpcMethods);
        mContext.sendBoardCast("tr069.rpcmethod.getrpcmethods", new String[] {}, "", args.getId());
        return response;
    }

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args, CpeRpcMethodResponse response) {

    }
}

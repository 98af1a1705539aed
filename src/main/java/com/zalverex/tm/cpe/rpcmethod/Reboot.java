/*
 * Handles a Reboot request by sending the "tr069.rpcmethod.reboot" broadcast through mContext,
 * with an empty parameter array, the command key and the request id. It then returns a
 * RebootResponse with the same id. The code shown here does not reboot anything itself.
 */
package com.zalverex.tm.cpe.rpcmethod;

import android.util.Log;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.RebootArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.RebootResponse;

/**
 * Reboot.
 */
public class Reboot extends CpeRpcMethodHandler {
    private static final String TAG = "Reboot";

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs, CpeRpcMethodResponse response) {
    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs args) {
        RebootArgs rebootArgs = (RebootArgs) args;
        Log.d(TAG, "send brardcast about reboot...");

        // An empty array is passed rather than null, because this action has no parameter names.
        mContext.sendBoardCast("tr069.rpcmethod.reboot", new String[0], rebootArgs.getCommandKey(), args.getId());

        RebootResponse response = new RebootResponse();
        response.setId(rebootArgs.getId());
        return response;
    }

}

/*
 * Answers a GetParameterNames request by asking RemoteConfigManager for the names under the
 * requested path, honouring the next-level flag. The result list, status and error text are packed
 * into a GetParameterNamesResponse tagged with the request id. A manager failure is not rethrown:
 * its error code and message become the response status and text, and the list stays null. Only a
 * zero status leads to a broadcast of the returned names through the shared context.
 */
package com.zalverex.tm.cpe.rpcmethod;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.GetParameterNamesArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.GetParameterNamesResponse;

import java.util.List;

public class GetParameterNames extends CpeRpcMethodHandler {

    /**
     * Returns null for a null or empty list, otherwise an array of the same length whose slot i
     * holds the name of entry i; a null entry leaves a null slot, so three entries with the middle
     * one null give {a, null, c}.
     */
    private String[] getParams(List<ParameterInfoStruct> list) {
        String[] s = null;
        if (list != null && list.size() != 0) {
            int len = list.size();
            s = new String[len];
            for (int i = 0; i < len; i++) {
                ParameterInfoStruct tmp = list.get(i);
                if (tmp != null) {
                    s[i] = tmp.getName();
                }
            }
        }
        return s;
    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs args) {
        GetParameterNamesArgs requestArgs = (GetParameterNamesArgs) args;
        RemoteConfigManager remoteConfigMg = mContext.getManager(RemoteConfigManager.class);
        String parameterPath = requestArgs.getParameterPath();
        List<ParameterInfoStruct> parameterList = null;
        int status = 0;
        String objectName = "";
        String errMsg = "";
        try {
            // Set before the call so the response echoes the requested path even when the lookup
            // fails.
            objectName = parameterPath;
            parameterList = remoteConfigMg.getParameterNames(parameterPath,
                    requestArgs.isNextLevel());
        } catch (AutoconfigManagerException e) {
            status = e.getErrorCode();
            errMsg = e.getMessage();
        }
        GetParameterNamesResponse response = new GetParameterNamesResponse();
        response.setId(args.getId());
        response.setParameterList(parameterList);
        response.setStatus(status);
        response.setObjectName(objectName);
        response.setErrMsg(errMsg);
        // A null or empty list yields null here, which is what the broadcast carries when the path
        // had no children.
        String[] params = getParams(parameterList);
        if (status == 0) {
            mContext.sendBoardCast("tr069.rpcmethod.getparameternames", params, "", args.getId());
        }
        return response;
    }

    /**
     * Nothing runs after the response is built.
     */
    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args, CpeRpcMethodResponse response) {

    }
}

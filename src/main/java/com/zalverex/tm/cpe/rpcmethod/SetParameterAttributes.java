/*
 * Applies a SetParameterAttributes request through RemoteConfigManager and reports the result in
 * the response's status, objectName and errMsg fields. When status stays 0, the parameter names
 * from getParams are broadcast under "tr069.rpcmethod.setparameterattributes" with the request id.
 */
package com.zalverex.tm.cpe.rpcmethod;

import android.util.Log;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.SetParameterAttributesArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.SetParameterAttributesResponse;

import java.util.List;

public class SetParameterAttributes extends CpeRpcMethodHandler {
    private static final String TAG = "SetParameterAttributes";

    /**
     * Maps each struct to its name at the same index. For example, [A, null, B] gives ["A", null,
     * "B"]. A null or empty list gives null, not an empty array.
     */
    private String[] getParams(List<SetParameterAttributesStruct> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        int len = list.size();
        String[] result = new String[len];
        for (int i = 0; i < len; i++) {
            SetParameterAttributesStruct tmp = list.get(i);
            if (tmp != null) {
                result[i] = tmp.getName();
            }
        }
        return result;
    }

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs, CpeRpcMethodResponse response) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs args) {
        SetParameterAttributesArgs setParametersArgs = (SetParameterAttributesArgs) args;
        RemoteConfigManager remoteConfigManager = mContext.getManager(RemoteConfigManager.class);
        // Status 0 with empty strings is the success result. Only an AutoconfigManagerException
        // replaces these values.
        int status = 0;
        String objectName = "";
        String errMsg = "";
        try {
            remoteConfigManager.setParameterAttributes(setParametersArgs.getParameterList());
        } catch (AutoconfigManagerException e) {
            // objectName holds the whole parameter list's toString, not only the entry that
            // failed.
            objectName = setParametersArgs.getParameterList().toString();
            status = e.getErrorCode();
            errMsg = e.getMessage();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        SetParameterAttributesResponse response = new SetParameterAttributesResponse();
        response.setId(args.getId());
        response.setStatus(status);
        response.setObjectName(objectName);
        response.setErrMsg(errMsg);
        // params is computed before the status check and may be null for an empty list. It is
        // passed to sendBoardCast as is.
        String[] params = this.getParams(setParametersArgs.getParameterList());
        if (status == 0) {
            // An empty command key is sent, because this request has no command key.
            mContext.sendBoardCast(
                    "tr069.rpcmethod.setparameterattributes", params, "", args.getId());
        }
        return response;
    }
}

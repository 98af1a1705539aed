/*
 * Handles GetParameterAttributes by querying RemoteConfigManager once per requested name and
 * joining every returned attribute struct into one list in request order. A name whose lookup
 * throws is logged and skipped, so one bad name does not fail the whole call. It then broadcasts
 * "tr069.rpcmethod.getparameterattributes" with the names, an empty key and the request id.
 */
package com.zalverex.tm.cpe.rpcmethod;

import android.util.Log;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterAttributeStruct;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.GetParameterAttributesArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.GetParameterAttributesResponse;

import java.util.ArrayList;
import java.util.List;

public class GetParameterAttributes extends CpeRpcMethodHandler {

    /**
     * Copies the names into an array in the same order; a null or empty list gives null, so the
     * broadcast then carries null params.
     */
    private String[] getParams(List<String> names) {
        if (names == null || names.size() == 0)
            return null;
        String[] params = new String[names.size()];
        for (int i = 0, cnt = names.size(); i < cnt; i++) {
            params[i] = names.get(i);
        }
        return params;
    }

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs, CpeRpcMethodResponse response) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs requestArgs) {
        List<ParameterAttributeStruct> parameterList = new ArrayList<ParameterAttributeStruct>();

        GetParameterAttributesArgs args = (GetParameterAttributesArgs) requestArgs;
        List<String> parameterNames = args.getParameterNames();
        RemoteConfigManager remoteConfigManager = mContext.getManager(RemoteConfigManager.class);

        // One name may add several structs, and a name whose lookup returns null or an empty list
        // adds nothing, so the response simply lacks it.
        for (String parameterName : parameterNames) {
            try {
                List<ParameterAttributeStruct> tmp = remoteConfigManager.getParameterAttributes(parameterName);
                if (tmp != null && tmp.size() != 0) {
                    parameterList.addAll(tmp);
                }
            } catch (Exception e) {
                // Appending "" logs a null exception message as the text "null".
                Log.e("GetParameterAttributes", e.getMessage() + "");
            }
        }

        GetParameterAttributesResponse response = new GetParameterAttributesResponse();
        response.setId(requestArgs.getId());
        response.setParameterList(parameterList);

        String[] params = getParams(parameterNames);
        mContext.sendBoardCast("tr069.rpcmethod.getparameterattributes", params, "", requestArgs.getId());

        return response;
    }

}

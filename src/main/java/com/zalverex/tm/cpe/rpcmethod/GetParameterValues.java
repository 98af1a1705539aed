/*
 * Answers a GetParameterValues request with a list of parameter nodes. A request naming exactly
 * Device.DeviceInfo.AppInfo is answered locally, with no manager call, no status and no broadcast:
 * one node is built whose value is the installed-app list from AppInfo. Any other non-null name
 * list goes to RemoteConfigManager in one call. A failure records its code and message as single
 * entries in the status and error lists, and the broadcast of the fetched names is sent only when
 * the status list is empty. A null name list yields an empty parameter list and nothing else.
 */
package com.zalverex.tm.cpe.rpcmethod;

import com.zalverex.tm.cpe.autoconfig.ModifiableParameterNode;
import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Syntax;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnSupportedException;
import com.zalverex.tm.cpe.ext.AppInfo;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.GetParameterValuesArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.GetParameterValuesResponse;

import java.util.ArrayList;
import java.util.List;

public class GetParameterValues extends CpeRpcMethodHandler {

    /**
     * Same mapping as in GetParameterNames: null for a null or empty list, else names by position
     * with null slots for null nodes.
     */
    private String[] getParams(List<ParameterNode> parameterList) {
        String[] s = null;
        if (parameterList != null && parameterList.size() != 0) {
            int len = parameterList.size();
            s = new String[len];
            for (int i = 0; i < len; i++) {
                ParameterNode tmp = parameterList.get(i);
                if (tmp != null) {
                    s[i] = tmp.getName();
                }
            }
        }
        return s;
    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs args) {
        GetParameterValuesArgs requestArgs = (GetParameterValuesArgs) args;
        List<String> parameterNames = requestArgs.getParameterNames();
        GetParameterValuesResponse respone = new GetParameterValuesResponse();
        respone.setId(args.getId());
        // Starts empty rather than null, so a null name list or a failed manager call still puts
        // an empty list in the response.
        List<ParameterNode> parameterList = new ArrayList<ParameterNode>();
        if (parameterNames != null && parameterNames.size() == 1
                && "Device.DeviceInfo.AppInfo".equals(parameterNames.get(0))) {
            ModifiableParameterNode node = new ModifiableParameterNode();
            node.setName("Device.DeviceInfo.AppInfo");
            node.setValue(AppInfo.getInstance().getAppList(mContext.getAndroidContext()));
            // The syntax descriptor is parsed into a data type by buildDataType; if that type is
            // unsupported the trace is printed and the node is still given this syntax object.
            Syntax syntax = new Syntax("string_size-32768-");
            try {
                syntax.buildDataType();
            } catch (DataTypeUnSupportedException e) {
                e.printStackTrace();
            }
            node.setDatatype(syntax);
            parameterList.add(node);
        } else if (parameterNames != null) {
            RemoteConfigManager remoteConfigMg = mContext.getManager(RemoteConfigManager.class);
            // At most one entry can be added, since there is a single manager call; an empty list
            // signals success.
            List<Integer> status = new ArrayList<Integer>();
            List<String> errMsg = new ArrayList<String>();
            // The manager takes an array, so the names are copied in request order.
            String[] names = parameterNames.toArray(new String[parameterNames.size()]);
            try {
                parameterList = remoteConfigMg.getParameterValues(names);
            } catch (AutoconfigManagerException e) {
                // On failure the error code and message go to the response, which is then a fault,
                // and the broadcast is suppressed.
                status.add(e.getErrorCode());
                errMsg.add(e.getMessage());
            }
            respone.setStatus(status);
            respone.setErrMsg(errMsg);
            String[] params = getParams(parameterList);
            if (status == null || status.size() == 0) {
                mContext.sendBoardCast("tr069.rpcmethod.getparametervalues", params, "", args.getId());
            }
        }

        // Set after both branches, so the local AppInfo node, the manager result or the initial
        // empty list is what the response carries.
        respone.setParameterList(parameterList);

        return respone;
    }

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args, CpeRpcMethodResponse response) {

    }

}

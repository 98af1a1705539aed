/*
 * Handles the AddObject remote procedure call. It asks the RemoteConfigManager to create a new
 * instance of the named object and replies with the new instance number and a status code. Only
 * when the status is 0 does it broadcast the object name, parameter key and request id.
 */
package com.zalverex.tm.cpe.rpcmethod;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.tr069.cperpcmethod.AddObjectArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.AddObjectResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;

public class AddObject extends CpeRpcMethodHandler {

    /**
     * Builds the reply from the request id, instance number and status.
     */
    private AddObjectResponse getAddObjectResponse(String id, int instanceNumber, int status,
            String objectName, String errMsg) {
        AddObjectResponse response = new AddObjectResponse();
        response.setId(id);
        response.setInstanceNumber(instanceNumber);
        response.setStatus(status);

        return response;
    }

    /**
     * No step runs after the request is handled.
     */
    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args,
            CpeRpcMethodResponse response) {
    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs args) {
        // These defaults shape the reply: status stays 0 until an AutoconfigManagerException sets
        // its error code, and the instance number stays -1 unless addObject returns one.
        int status = 0;
        String objectName = "";
        String errMsg = "";
        int instanceNumber = -1;
        String parameterKey = "";

        try {
            RemoteConfigManager remoteConfigManager = mContext.getManager(RemoteConfigManager.class);
            AddObjectArgs addObjectArgs = (AddObjectArgs) args;
            objectName = addObjectArgs.getObjectName();
            instanceNumber = remoteConfigManager.addObject(objectName);
            parameterKey = addObjectArgs.getParameterKey();
        } catch (AutoconfigManagerException e) {
            status = e.getErrorCode();
            errMsg = e.getMessage();
        }

        AddObjectResponse response = getAddObjectResponse(args.getId(), instanceNumber, status,
                objectName, errMsg);

        if (status == 0) {
            mContext.sendBoardCast("tr069.rpcmethod.addobject", new String[] {
                objectName
            }, parameterKey, args.getId());
        }

        return response;
    }

}

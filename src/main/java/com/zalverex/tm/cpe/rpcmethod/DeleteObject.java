/*
 * Handles DeleteObject by asking RemoteConfigManager to remove the named object; an
 * AutoconfigManagerException becomes a nonzero status and message in the response instead of
 * escaping. Only when the status stays 0 is a "tr069.rpcmethod.deleteobject" broadcast sent with
 * the object name, parameter key and request id.
 */
package com.zalverex.tm.cpe.rpcmethod;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.DeleteObjectArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.DeleteObjectResponse;

public class DeleteObject extends CpeRpcMethodHandler {
    /**
     * On success errMsg stays "" and status 0, so the response carries the same fields in both
     * outcomes.
     */
    private DeleteObjectResponse getDeleteObjectResponse(String id, int status, String objectName, String errMsg) {
        DeleteObjectResponse deleteObjectResponse = new DeleteObjectResponse();
        deleteObjectResponse.setId(id);
        deleteObjectResponse.setStatus(status);
        deleteObjectResponse.setObjectName(objectName);
        deleteObjectResponse.setErrMsg(errMsg);

        return deleteObjectResponse;
    }

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs, CpeRpcMethodResponse response) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs requestArgs) {
        // Status 0 means success; the exception's error code replaces it on failure.
        int status = 0;
        String errMsg = "";
        String objectName = "";
        String parameterKey = "";
        try {
            RemoteConfigManager remoteConfigManager = mContext.getManager(RemoteConfigManager.class);
            DeleteObjectArgs deleteObjectArgs = (DeleteObjectArgs) requestArgs;
            objectName = deleteObjectArgs.getObjectName();
            remoteConfigManager.deleteObject(objectName, deleteObjectArgs.getParameterKey());
            // Read only after deleteObject returns, so on failure parameterKey stays "".
            parameterKey = deleteObjectArgs.getParameterKey();
        } catch (AutoconfigManagerException e) {
            status = e.getErrorCode();
            errMsg = e.getMessage();
        }
        DeleteObjectResponse response = getDeleteObjectResponse(requestArgs.getId(), status, objectName, errMsg);
        if (status == 0) {
            mContext.sendBoardCast("tr069.rpcmethod.deleteobject", new String[] { objectName }, parameterKey, requestArgs.getId());
        }
        return response;
    }
}

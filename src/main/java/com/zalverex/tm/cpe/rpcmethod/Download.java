/*
 * Handles Download by replying at once with status 1 and a UTC start time, then passing every
 * request argument as a string array in a "tr069.rpcmethod.download" broadcast together with the
 * command key and request id.
 */
package com.zalverex.tm.cpe.rpcmethod;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.DownloadArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.DownloadResponse;

public class Download extends CpeRpcMethodHandler {

    /**
     * Flattens DownloadArgs into a fixed-order array of 12 strings, which is the only field
     * mapping the broadcast carries, so reordering it changes what a receiver reads at each index.
     * The numeric file size and delay become their decimal text, for example a delay of 30 becomes
     * "30". Returns null only for null args.
     */
    private String[] getParams(CpeRpcMethodRequestArgs requestArgs) {
        if (requestArgs != null) {
            DownloadArgs args = (DownloadArgs) requestArgs;
            String commandKey = args.getCommandKey();
            String fileType = args.getFileType();
            String url = args.getUrl();
            String userName = args.getUsername();
            String password = args.getPassword();
            String fileSize = String.valueOf(args.getFileSize());
            String targetFileName = args.getTargetFileName();
            String delaySeconds = String.valueOf(args.getDelaySeconds());
            String successUrl = args.getSuccessURL();
            String failureUrl = args.getFailureURL();
            String storagePath = args.getStoragePath();
            String appType = args.getAppType();

            return new String[] { commandKey, fileType, url, userName, password, fileSize, targetFileName, delaySeconds, successUrl, failureUrl, storagePath,
                    appType };
        }
        return null;
    }

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs, CpeRpcMethodResponse response) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs requestArgs) {
        DownloadResponse response = new DownloadResponse();

        response.setId(requestArgs.getId());
        // Status 1 is returned immediately: the download itself is done by whoever receives the
        // broadcast, and its outcome follows in a TransferComplete.
        response.setStatus(1);
        // The start time is the moment the request is accepted, not when any download begins.
        response.setStartTime(CommUtility.getUTCTime(System.currentTimeMillis()));

        DownloadArgs args = (DownloadArgs) requestArgs;
        String[] params = getParams(requestArgs);
        mContext.sendBoardCast("tr069.rpcmethod.download", params, args.getCommandKey(), requestArgs.getId());

        return response;
    }
}

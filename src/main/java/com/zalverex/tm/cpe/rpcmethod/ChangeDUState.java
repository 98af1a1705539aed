/*
 * Handles a ChangeDUState request by returning an empty response with the request id at once and
 * then starting one UpgradTask per install, update or uninstall operation. Each operation reports
 * its own outcome to the ACS later as a separate DUStateChangeComplete request holding a single
 * OpResultStruct, so a request with three operations produces three completion requests.
 * UpgradTask progress is posted as messages to a handler on a dedicated HandlerThread, which calls
 * the task's next step. Install and update share one path that sends an inform before the
 * completion request, while uninstall sends its completion request directly.
 */
package com.zalverex.tm.cpe.rpcmethod;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.manager.listener.OperatorListner;
import com.zalverex.tm.cpe.softwaremodule.upgrand.SoftwareModuleConstants;
import com.zalverex.tm.cpe.softwaremodule.upgrand.UpgradTask;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.DUStateChangeCompleteRequest;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.cpe.tr069.common.FaultStruct;
import com.zalverex.tm.cpe.tr069.cperpcmethod.ChangeDUStateArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.ChangeDUStateResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;

public class ChangeDUState extends CpeRpcMethodHandler {
    private static final String TAG = "ChangeDUState";

    private UpgradTask mUpgradTask;

    private HandlerThread mHandlerThread;

    /**
     * Assigned from the handler thread inside onLooperPrepared rather than from the constructing
     * thread, so it is null until that thread's looper is ready.
     */
    private Handler mHandler = null;

    /**
     * Runs on mHandlerThread's looper, so every follow-up step of every UpgradTask runs one at a
     * time on that single thread rather than on the thread that delivered the callback.
     */
    private class ChangeDUStateHandler extends Handler {
        public ChangeDUStateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message codes come from UpgradTask's callbacks, and each message carries the
            // UpgradTask that sent it. A code not listed here is only logged.
            UpgradTask task = (UpgradTask) msg.obj;
            switch (msg.what) {
            case SoftwareModuleConstants.DOWNLOAD:
                Log.i(TAG, "==handleMessage  DOWNLOAD=====");
                // A finished download starts the install step of the same task, chaining download
                // and install without going back through doOperate.
                task.executeInstall();
                break;
            case SoftwareModuleConstants.INSTALL:
                Log.i(TAG, "==handleMessage  INSTALL=====");
                task.installCallBack();
                break;
            case SoftwareModuleConstants.UNINSTALL:
                Log.i(TAG, "==handleMessage  ONUNINSTALL=====");
                task.uninstallCallBack();
                break;
            case SoftwareModuleConstants.ONCONNECTFAIL:
                Log.i(TAG, "==handleMessage  ONCONNECTFAIL=====");
                // The reconnect method is read from the message bundle under "RECONNECTMETHOD";
                // Bundle.getInt yields 0 when the key is absent.
                task.reconnectToJrm(msg.getData().getInt("RECONNECTMETHOD"));
                break;
            default:
                Log.i(TAG, "not implement method");
                break;
            }
        }
    }

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs, CpeRpcMethodResponse response) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(final CpeRpcMethodRequestArgs requestArgs) throws Exception {
        Log.d(TAG, "handleCpeRpcMethodRequest");
        ChangeDUStateResponse changeDUStateResponse = new ChangeDUStateResponse();
        changeDUStateResponse.setId(requestArgs.getId());

        ChangeDUStateArgs args = (ChangeDUStateArgs) requestArgs;
        doOperate(args);

        return changeDUStateResponse;
    }

    /**
     * Starts the handler thread and, if mHandler is still unset, sleeps once for 100 ms to give
     * onLooperPrepared time to assign it before the first request arrives.
     */
    public ChangeDUState() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("ChangeDUStateHandler") {
                @Override
                protected void onLooperPrepared() {
                    mHandler = new ChangeDUStateHandler(mHandlerThread.getLooper());
                };
            };
            mHandlerThread.start();
            if (mHandler == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

    }

    /**
     * Implements every OperatorListner callback as a no-op, so the anonymous subclasses below
     * override only the success and failure pair they need, and their super calls do nothing.
     */
    class OperatorAdapter implements OperatorListner {

        @Override
        public void onInstallSuccess(String packageName, String version, String url) {

        }

        @Override
        public void onInstallFailed(String packageName, String version, String url, int error) {

        }

        @Override
        public void onUpdateSuccess(String packageName, String version, String url) {

        }

        @Override
        public void onUpdateFailed(String packageName, String version, String url) {

        }

        @Override
        public void onUninstallSuccess(String packageName) {

        }

        @Override
        public void onUninstallFailed(String packageName) {

        }

        @Override
        public void onStartSuccess(String packageName) {

        }

        @Override
        public void onStartFailed(String packageName) {

        }

        @Override
        public void onStopSuccess(String packageName) {

        }

        @Override
        public void onStopFailed(String packageName) {

        }

    }

    /**
     * Starts the operations in array order without waiting for any to finish, so their completion
     * requests may reach the ACS in any order. A null operations array starts nothing, and an
     * operation of any other type is skipped without a report.
     */
    private void doOperate(final ChangeDUStateArgs args) {
        Log.d(TAG, "doOperate...");
        ChangeDUStateArgs.OperationStruct[] operationStructs = args.getOperations();
        if (operationStructs != null) {
            for (ChangeDUStateArgs.OperationStruct os : operationStructs) {
                if (os instanceof ChangeDUStateArgs.InstallOpStruct) {
                    ChangeDUStateArgs.InstallOpStruct tmp = (ChangeDUStateArgs.InstallOpStruct) os;
                    String downloadUrl = tmp.getURL();
                    String pkgName = tmp.getUUID();

                    // Install and update share this path; only the URL and UUID are read from the
                    // struct, and the UUID is used as the package name.
                    installOrUpgrade(args, pkgName, downloadUrl);
                } else if (os instanceof ChangeDUStateArgs.UninstallOpStruct) {
                    ChangeDUStateArgs.UninstallOpStruct tmp = (ChangeDUStateArgs.UninstallOpStruct) os;

                    final String pkgName = tmp.getUUID();

                    // The request and its result struct are final so the uninstall listener can
                    // add the complete time and any fault once the uninstall ends.
                    final DUStateChangeCompleteRequest duStateChangeCompleteRequest = new DUStateChangeCompleteRequest();
                    duStateChangeCompleteRequest.setId(args.getId());
                    duStateChangeCompleteRequest.setCommandKey(args.getCommandKey());
                    // OpResultStruct is an inner class of the request, so it is created through
                    // that request instance.
                    final DUStateChangeCompleteRequest.OpResultStruct opResultStruct = duStateChangeCompleteRequest.new OpResultStruct();
                    opResultStruct.setUUID(pkgName);
                    opResultStruct.setVersion(tmp.getVersion());
                    // Resolved is true in both outcomes; a failure is signalled only by the fault
                    // struct set in onUninstallFailed.
                    opResultStruct.setResolved(true);
                    // times are sent as seconds since the epoch
                    opResultStruct.setStartTime((int) (System.currentTimeMillis() / 1000L) + "");

                    // mUpgradTask is replaced for every operation; handler messages act on the task
                    // that sent them.
                    mUpgradTask = new UpgradTask(mContext.getAndroidContext(), mHandler);
                    mUpgradTask.uninstall(pkgName, 1, new OperatorAdapter() {
                        @Override
                        public void onUninstallSuccess(String packageName) {
                            super.onUninstallSuccess(packageName);
                            opResultStruct.setCompleteTime((int) (System.currentTimeMillis() / 1000L) + "");
                            DUStateChangeCompleteRequest.OpResultStruct[] opResultStructs = new DUStateChangeCompleteRequest.OpResultStruct[] { opResultStruct };
                            duStateChangeCompleteRequest.setResults(opResultStructs);
                            // Success sends the completion request straight to the ACS without the
                            // preceding inform that the install path sends.
                            mContext.getAcsAgent().callAcs(duStateChangeCompleteRequest, null);
                        }

                        @Override
                        public void onUninstallFailed(String packageName) {
                            super.onUninstallFailed(packageName);
                            opResultStruct.setCompleteTime((int) (System.currentTimeMillis() / 1000L) + "");
                            FaultStruct fault = new FaultStruct();
                            fault.setFaultCode(FaultStruct.FAULTCODE_UNINSTALL_FAILED);
                            fault.setFaultString(packageName + "卸载失败");
                            // The fault goes on the same struct that already holds UUID, version
                            // and start time, so the ACS sees one result with a fault rather than
                            // a separate error.
                            opResultStruct.setFault(fault);

                            DUStateChangeCompleteRequest.OpResultStruct[] opResultStructs = new DUStateChangeCompleteRequest.OpResultStruct[] { opResultStruct };
                            duStateChangeCompleteRequest.setResults(opResultStructs);
                            mContext.getAcsAgent().callAcs(duStateChangeCompleteRequest, null);
                        }

                    });
                } else if (os instanceof ChangeDUStateArgs.UpdateOpStruct) {
                    ChangeDUStateArgs.UpdateOpStruct tmp = (ChangeDUStateArgs.UpdateOpStruct) os;
                    String downloadUrl = tmp.getURL();
                    String pkgName = tmp.getUUID();

                    installOrUpgrade(args, pkgName, downloadUrl);
                }
            }
        }
    }

    /**
     * Builds the completion request with UUID and start time before the install starts; the
     * listener only adds the complete time, plus a fault on failure, before sending it.
     */
    private void installOrUpgrade(final ChangeDUStateArgs args, String pkgName, String downloadUrl) {
        // 到JRM升级服务下载文件，然后返回 信息给acs
        final InformRequest.EventStruct event = new InformRequest.EventStruct();
        // DU STATE CHANGE COMPLETE must be informed first. The DUStateChangeComplete request is sent
        // only from that inform's onResponse, and nothing is sent if the inform fails.
        event.setEventCode(InformRequest.EventStruct.CODE_DU_STATE_CHANGE_COMPLETE);

        final DUStateChangeCompleteRequest duStateChangeCompleteRequest = new DUStateChangeCompleteRequest();
        duStateChangeCompleteRequest.setId(args.getId());
        duStateChangeCompleteRequest.setCommandKey(args.getCommandKey());
        final DUStateChangeCompleteRequest.OpResultStruct opResultStruct = duStateChangeCompleteRequest.new OpResultStruct();
        opResultStruct.setUUID(pkgName);
        opResultStruct.setResolved(true);
        // Times on this path come from CommUtility.getCurrentTime rather than the
        // seconds-since-epoch arithmetic used by the uninstall path.
        opResultStruct.setStartTime(String.valueOf(CommUtility.getCurrentTime()));
        // The results array is set now around the same struct the callbacks later change, so it
        // does not need rebuilding when the install ends.
        duStateChangeCompleteRequest.setResults(new DUStateChangeCompleteRequest.OpResultStruct[] { opResultStruct });

        mUpgradTask = new UpgradTask(mContext.getAndroidContext(), mHandler);
        // The version passed is the fixed "1.0", not a value taken from the request.
        mUpgradTask.install(pkgName, "1.0", downloadUrl, 1, false, true, "X Jrm Boot App File", new OperatorAdapter() {
            @Override
            public void onInstallSuccess(String packageName, String version, String url) {

                Log.i(TAG, "install sucess,call acs now,parameterKey:" + args.getCommandKey());
                mContext.getAcsAgent().callAcsInform(event, null, new AcsRpcMethodCallback() {

                    @Override
                    public void onResponse(AcsRpcMethodResponse messageInfoResponse) {
                        opResultStruct.setCompleteTime(String.valueOf(CommUtility.getCurrentTime()));
                        // The complete time is taken when the inform's response arrives, not when
                        // the install finished.
                        mContext.getAcsAgent().callAcs(duStateChangeCompleteRequest, null, true);
                    }

                    @Override
                    public void onFailed(AcsRpcMethodResponse messageInfoFailed) {
                    }

                }, true);
            }

            @Override
            public void onInstallFailed(String packageName, String version, String url, final int faultCode) {
                Log.i(TAG, "install error");
                mContext.getAcsAgent().callAcsInform(event, null, new AcsRpcMethodCallback() {

                    @Override
                    public void onResponse(AcsRpcMethodResponse messageInfoResponse) {
                        FaultStruct faultStruct = new FaultStruct();
                        faultStruct.setFaultCode(faultCode);
                        faultStruct.setFaultString("install fault");
                        opResultStruct.setFault(faultStruct);
                        opResultStruct.setCompleteTime(String.valueOf(CommUtility.getCurrentTime()));
                        mContext.getAcsAgent().callAcs(duStateChangeCompleteRequest, null, true);
                    }

                    @Override
                    public void onFailed(AcsRpcMethodResponse messageInfoFailed) {
                    }

                }, true);
            }

        }, null);
    }

}

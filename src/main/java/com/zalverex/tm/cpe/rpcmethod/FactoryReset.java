/*
 * Handles FactoryReset by returning an empty response with the request id while posting a message
 * to a handler, which starts a thread that waits 46 seconds and then reboots the device through
 * RecoverySystem with user data wiped.
 */
package com.zalverex.tm.cpe.rpcmethod;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.softwaremodule.FactoryResetActivity;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.FactoryResetResponse;

public class FactoryReset extends CpeRpcMethodHandler {

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs,
            CpeRpcMethodResponse response) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs requestArgs) {
        LOG.debug("Factory Reset Rpc Method...");
        // Posting through the handler moves the reset off this call, so the response is returned
        // before the reset starts.
        Message msg = new Message();
        msg.what = FACTORY_RESET;
        handler.sendMessage(msg);

        FactoryResetResponse response = new FactoryResetResponse();
        response.setId(requestArgs.getId());
        return response;
    }

    private final int FACTORY_RESET = 99998;
    /**
     * A Handler built without a looper binds to the looper of the thread that creates this object,
     * so handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case FACTORY_RESET:
                doFactoryReset();
                break;
            default:
                break;
            }
        };
    };

    private void showDialog() {
        Intent intent = new Intent(mContext.getAndroidContext(), FactoryResetActivity.class);
        intent.setAction("com.zalverex.tm.cpe.softwaremodule.FactoryResetActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getAndroidContext().startActivity(intent);
    }

    private void doFactoryReset() {
        new Thread() {
            public void run() {
                try {
                    // Any Throwable, such as an interrupted sleep or a failure from
                    // rebootWipeUserData, is only printed and the reset does not happen.
                    Thread.sleep(46 * 1000);
                    RecoverySystem.rebootWipeUserData(mContext.getAndroidContext());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }
}

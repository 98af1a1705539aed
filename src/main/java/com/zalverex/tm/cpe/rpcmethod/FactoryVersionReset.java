/*
 * Handles FactoryVersionReset by returning an empty response with the request id while posting a
 * message to a handler, which starts a thread that waits 46 seconds and then reboots the device
 * into recovery through PowerManager.
 */
package com.zalverex.tm.cpe.rpcmethod;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.softwaremodule.FactoryVersionResetActivity;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.FactoryVersionResetResponse;

public class FactoryVersionReset extends CpeRpcMethodHandler {

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs,
            CpeRpcMethodResponse response) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs requestArgs) {
        LOG.debug("Factory Version Reset Rpc Method...");
        // Posting through the handler moves the reboot off this call, so the response is returned
        // before the reboot starts.
        Message msg = new Message();
        msg.what = FACTORY_VERSION_RESET;
        handler.sendMessage(msg);

        FactoryVersionResetResponse response = new FactoryVersionResetResponse();
        response.setId(requestArgs.getId());
        return response;
    }

    /**
     * The same value as in FactoryReset does not clash, since each class has its own handler and
     * only sees its own messages.
     */
    private final int FACTORY_VERSION_RESET = 99998;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case FACTORY_VERSION_RESET:
                doFactoryVersionReset();
                break;
            default:
                break;
            }
        };
    };

    private void doFactoryVersionReset() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(46 * 1000);
                    // "power" is the value of Context.POWER_SERVICE, so this returns the system
                    // PowerManager.
                    PowerManager pm = (PowerManager) mContext.getAndroidContext().getSystemService("power");
                    // PowerManager.reboot needs the REBOOT permission; a SecurityException or any
                    // other failure is caught below, printed, and no reboot happens.
                    pm.reboot("recovery");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    private void showDialog() {
        Intent intent = new Intent(mContext.getAndroidContext(), FactoryVersionResetActivity.class);
        intent.setAction("com.zalverex.tm.cpe.softwaremodule.FactoryVersionResetActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getAndroidContext().startActivity(intent);
    }
}

/*
 * Reboots the device on request. It first records in Settings that a reboot was asked for and with
 * which ParameterKey, then asks the power service to restart.
 */
package com.zalverex.tm.cpe.diagnostics.method;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.zalverex.tm.cpe.core.CpeContext;

import java.util.Map;

public class Reboot {
    private static final String TAG = "reboot";

    @SuppressLint("NewApi")
    public void execute(Map parmsAcs, final CpeContext context, final String parameterKey)
            throws Exception {
        Log.d(TAG, "execute reboot now...");
        // These values must be stored before reboot(), since that call does not return when it
        // succeeds.
        context.getSettings().setRebootValue(true);
        context.getSettings().setRebootParameterKey(parameterKey);

        PowerManager pm = (PowerManager) context.getAndroidContext().getSystemService(Context.POWER_SERVICE);
        pm.reboot(null);
    }
}

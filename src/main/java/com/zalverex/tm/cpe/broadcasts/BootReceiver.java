package com.zalverex.tm.cpe.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalverex.tm.cpe.CpeAndroidService;

/**
 * Starts the CPE service when the box has booted.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent action is not checked, so any broadcast delivered to this receiver starts the
        // service.
        context.startService(new Intent(context, CpeAndroidService.class));
    }
}

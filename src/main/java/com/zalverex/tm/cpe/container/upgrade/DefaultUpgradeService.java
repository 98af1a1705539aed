/*
 * Android Service that hosts the upgrade binder. onCreate builds one IUpgradeServiceImp, which
 * registers a package receiver as it is built. Every bind returns that same binder, and onDestroy
 * unregisters the receiver before the service is torn down.
 */
package com.zalverex.tm.cpe.container.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DefaultUpgradeService extends Service {
    private final static boolean DEBUG_TAG = true;

    private final static String LOG_TAG = "DefaultUpgradeService";

    private Context mContext;

    private IUpgradeServiceImp binder = null;

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "DefaultUpgradeService onCreate.");
        mContext = this.getApplicationContext();
        binder = new IUpgradeServiceImp(mContext);
    }

    @Override
    public final void onDestroy() {
        Log.i(LOG_TAG, "Upgrade service onDestroy.");
        // Undoes the receiver registration made in the binder's constructor; without it the
        // receiver stays registered on the application context after the service is gone.
        binder.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.i(LOG_TAG, "DefaultUpgradeService binded.");
        return binder;
    }

}

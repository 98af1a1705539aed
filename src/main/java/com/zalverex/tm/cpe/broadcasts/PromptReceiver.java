/*
 * Reacts to connectivity-change broadcasts that report no connectivity by showing a system-alert
 * dialog that asks whether to switch to one-way live TV. "Yes" checks through the package manager
 * that a fixed settings activity exists, then starts it in a new task or logs and shows a toast.
 * "No" only closes the dialog.
 */
package com.zalverex.tm.cpe.broadcasts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import java.util.List;

public class PromptReceiver extends BroadcastReceiver {

    private static final String TAG = "BootStrapReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every received action is logged before filtering, but only CONNECTIVITY_ACTION is acted
        // on.
        Log.d(TAG, "receive boot start broadcast ,start cpe service :" + intent.getAction());

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The extra defaults to false, so a connectivity broadcast without it never shows the
            // dialog.
            boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("网络中断，是否进入单向直播电视？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String packageName = "com.mstar.tv.setting";
                                String className = "com.mstar.tv.setting.ui.root.RootActivity";
                                // This intent is only used to ask the package manager whether the
                                // activity resolves; the activity is started with a separate
                                // intent.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setClassName(packageName, className);
                                intent.putExtra("com.android.settings.ApplicationPkgName",
                                        packageName);
                                List<ResolveInfo> queryIntentActivities =
                                        context.getPackageManager()
                                                .queryIntentActivities(intent, 0);
                                if (queryIntentActivities.size() > 0) {
                                    Intent targetIntent = new Intent();
                                    // The receiver's context is not an activity, so starting an
                                    // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    targetIntent.setComponent(new ComponentName(packageName,
                                            className));
                                    context.startActivity(targetIntent);
                                } else {
                                    Log.d(TAG, "packageName:" + packageName + ",className:"
                                            + className + " does not exists!");

                                    String showText = "单向直播应用不存在，请检测您的设备上是否有安装！";
                                    Toast.makeText(context, showText, showText.length()).show();
                                }
                                // Reached in both branches, so the dialog closes whether or not
                                // the activity was found.
                                dialog.dismiss();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                // A receiver has no activity window to attach the dialog to, so it uses the
                // system-alert window type, which Android only allows with the system-alert-window
                // permission.
                dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
                // Touches outside the dialog do not dismiss it, so the user has to answer through
                // one of the buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }
}

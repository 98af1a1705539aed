/*
 * Manages download-and-install upgrade tasks for apps and components over a binder service, and
 * watches package install events. A task's record is kept through one shared UpgradeTaskManager;
 * createUpgradeTask writes it, and startUpgradeTask loads it and runs it on its own UpgradeThread.
 * Running threads are tracked per task id in a static table, so restart and cancel calls can find
 * them. A broadcast receiver registered at construction routes package added and replaced events
 * to listeners, held per package name in a static map.
 */
package com.zalverex.tm.cpe.container.upgrade;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.zalverex.tm.cpe.container.JRMPath;
import com.zalverex.tm.cpe.container.upgrade.task.UpgradeTask;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class IUpgradeServiceImp extends IUpgradeService.Stub {

    private Context mContext;

    /**
     * Static and shared by every instance; only the first constructed instance creates it, and
     * later instances reuse it with the first instance's context.
     */
    private static UpgradeTaskManager mUpgrademanager;

    public static Map<String, AppInstallListener> appListenerMaps = new HashMap<String, AppInstallListener>();

    private static PackageInstallReceiver mPackageInstallReceiver;

    // UpgradeTask map
    public static Hashtable<Long, UpgradeThread> mUpgradeTaskMap = new Hashtable<Long, UpgradeThread>();

    private static final String LOG_TAG = IUpgradeServiceImp.class.getName();

    private static final boolean DEBUG_TAG = true;

    /**
     * constructor.
     */
    public IUpgradeServiceImp(Context pContext) {
        mContext = pContext;
        if (mUpgrademanager == null) {
            mUpgrademanager = new UpgradeTaskManager(mContext);
        }

        // Each construction registers a new receiver and overwrites the static field, so
        // unregisterReceiver releases only the most recently registered one.
        registerAppInstallMonitor();
    }

    @Override
    public long createUpgradeTask(String pkgName, String version, String downloadUrl, int type, String taskName)
            throws RemoteException {
        // Overwrites shared static state before the path helpers below read it; the download path
        // is built from this directory.
        JRMPath.DATA_DIR = "/data/cpe";
        Log.d(LOG_TAG, "localPath1: " + JRMPath.DATA_DIR);
        if (DEBUG_TAG)
            Log.i(LOG_TAG, "createUpgradeTask.");
        ContentValues contentValues = new ContentValues();
        String localPath = null;
        if (type == 1) {
            // The file key is the package name and version joined with no separator, e.g. "com.a"
            // and "1.2" give "com.a1.2".
            localPath = JRMPath.getAppDownloadPath(pkgName + version);
            Log.d(LOG_TAG, "localPath2: " + localPath);
        } else {
            // component path
            localPath = JRMPath.getCmpDownloadPath(pkgName + version);
        }
        contentValues.put("taskName", taskName);
        contentValues.put("status", 1);
        contentValues.put("localUrl", localPath);
        contentValues.put("packagename", pkgName);
        // 1:apk, otherwise component
        contentValues.put("type", type);
        contentValues.put("moduleVersion", version);
        contentValues.put("downloadUrl", downloadUrl);
        // initail value be -1
        contentValues.put("totalSize", -1);
        // The task id returned by the manager is the key later passed to getUpgradeTask,
        // startUpgradeTask and cancelUpgradeTask.
        return mUpgrademanager.createUpgradeTask(contentValues);
    }

    @Override
    public TaskModel getUpgradeTask(long taskId) throws RemoteException {

        if (DEBUG_TAG)
            Log.i(LOG_TAG, "getUpgradeTask.");
        return mUpgrademanager.loadUpgradeTask(taskId);
    }

    @Override
    public List<TaskModel> getAllUpgradeTask(int type) throws RemoteException {
        if (DEBUG_TAG)
            Log.i(LOG_TAG, "getAllUpgradeTask.");
        return mUpgrademanager.getAllActiveUpgradeTask(type);

    }

    @Override
    public IUpgradeTask startUpgradeTask(long taskid, boolean cancelIfExist) throws RemoteException {
        if (DEBUG_TAG)
            Log.i(LOG_TAG, "startUpgradeTask.");
        // A map hit means this task already has a thread, started earlier, and that thread gets
        // stopped and replaced below.
        UpgradeThread workThead = mUpgradeTaskMap.get(taskid);

        if (workThead == null) {
            TaskModel tm = mUpgrademanager.loadUpgradeTask(taskid);
            Log.i(LOG_TAG, "taskModel:" + tm);
            // set status downloading
            tm.setStatus(1);
            UpgradeTask ut = new UpgradeTask(mContext, tm, mUpgrademanager);
            workThead = new UpgradeThread(ut);
            mUpgradeTaskMap.put(taskid, workThead);
            workThead.start();

        } else {
            if (DEBUG_TAG) {
                Log.i(LOG_TAG, "taskId:" + taskid + " exists,will recreate it.");
            }

            if (cancelIfExist) {
                // cancelIfExist chooses between cancelling and deleting the task's data, or just
                // stopping its thread, before the task is restarted from the same model.
                workThead.getUpgradeTask().cancelAndDeleteTask();
            } else {
                workThead.getUpgradeTask().cancelThread();
            }

            TaskModel tm = workThead.getUpgradeTask().getModel();
            // Status 0 is written back through the manager, so the stored record shows the reset
            // before the new thread begins.
            tm.setStatus(0);
            mUpgrademanager.updateUpgradeTask(tm);

            workThead = new UpgradeThread(new UpgradeTask(mContext, tm, mUpgrademanager));
            workThead.start();
            mUpgradeTaskMap.put(taskid, workThead);
        }
        // The caller receives the task object of whichever thread is now registered for this id.
        return workThead.getUpgradeTask();
    }

    @Override
    public void cancelUpgradeTask(long taskid) throws RemoteException {
        if (DEBUG_TAG)
            Log.i(LOG_TAG, "cancelUpgradeTask.");
        // Unknown ids are ignored; the entry is removed only when its thread holds a task.
        if ((mUpgradeTaskMap != null) && mUpgradeTaskMap.containsKey(taskid)) {
            UpgradeThread workThead = mUpgradeTaskMap.get(taskid);
            if (workThead.getUpgradeTask() != null) {
                workThead.getUpgradeTask().cancelAndDeleteTask();
                mUpgradeTaskMap.remove(taskid);
            }
        }

    }

    @Override
    public void bathUninstallApks(String pcks) throws RemoteException {
        if (pcks != null) {
            PackageDeleteObserver observer = new PackageDeleteObserver(mContext);
            // Reaches the package manager through its binder service; deletion runs asynchronously
            // and reports back through the observer.
            IPackageManager packageManager = IPackageManager.Stub.asInterface(ServiceManager
                    .getService("package"));
            Log.d(LOG_TAG, "bathUninstallApks begin...");
            // Deletes for the calling user with no extra flags.
            packageManager.deletePackageAsUser(pcks, observer, android.os.UserHandle.myUserId(), 0);
            Log.d(LOG_TAG, "bathUninstallApks end...");
        }
    }

    /**
     * Thin wrapper so each task runs on its own thread and can be found again through the task
     * map.
     */
    private class UpgradeThread extends Thread {
        private UpgradeTask mUpgradeTask;

        public UpgradeTask getUpgradeTask() {
            return mUpgradeTask;
        }

        UpgradeThread(UpgradeTask upgradeTask) {
            mUpgradeTask = upgradeTask;
        }

        @Override
        public void run() {

            if (mUpgradeTask != null) {
                try {
                    // Catching Throwable keeps a failing task from propagating out of run; the
                    // error is only printed.
                    mUpgradeTask.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                Log.i(LOG_TAG, "mUpgradeTask is null");
            }
        }
    }

    /**
     * register listener for install events of a package.
     *
     * @param pkgName
     * @param listener listener for install status.
     */
    public static void registeAppInstallListener(String pkgName, AppInstallListener listener) {
        // One listener per package name; registering again replaces the earlier listener.
        appListenerMaps.put(pkgName, listener);
    }

    /**
     * remove listener of a package.
     *
     * @param pkgName
     */
    public static void removeAppInstallListener(String pkgName) {
        appListenerMaps.remove(pkgName);
    }

    private void registerAppInstallMonitor() {
        mPackageInstallReceiver = new PackageInstallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The package scheme is required, since package broadcasts carry a package: URI and a
        // filter without a data scheme would not match them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mContext.registerReceiver(mPackageInstallReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mPackageInstallReceiver);
    }


    public static class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        private Context mContext;

        private static final String ACTION_REMOVE_FAIL = "com.action.jrm.DELETE_FAILED";

        public PackageDeleteObserver(Context pContext) {
            mContext = pContext;
        }

        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
            if (DEBUG_TAG)
                Log.d(LOG_TAG,
                        "PackageDeleteObserver.packageDeleted::" + packageName + ":" + returnCode);
            // 1 means the delete succeeded
            if (returnCode != 1) {
                Intent intent = new Intent();
                intent.setAction(ACTION_REMOVE_FAIL);
                intent.putExtra("packagename", packageName);
                mContext.sendBroadcast(intent);
            }
        }
    }

    public static class PackageInstallReceiver extends BroadcastReceiver {

        /**
         * Length of the word package in the URI scheme; the colon after it is skipped by the extra
         * 1 below.
         */
        private static final int PACKAGE_SCHEME_LENGTH = 7;

        @Override
        public final void onReceive(Context context, Intent intent) {
            String packgeStr = intent.getDataString();
            // strip the "package:" prefix
            if ((packgeStr != null) && (packgeStr.length() > PACKAGE_SCHEME_LENGTH)) {
                // For "package:com.foo" (length 15), substring(8) leaves "com.foo", the key used
                // in appListenerMaps.
                packgeStr = packgeStr.substring(PACKAGE_SCHEME_LENGTH + 1, packgeStr.length());
            }
            // If the data string is null or too short to strip, the lookup uses it unchanged and
            // usually finds no listener.
            AppInstallListener listener = appListenerMaps.get(packgeStr);
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                Log.i(LOG_TAG, "app added:" + packgeStr);
                if (listener != null) {
                    listener.onAppAdd(intent);
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                Log.i(LOG_TAG, "app replaced:" + packgeStr);
                if (listener != null) {
                    listener.onAppReplaced(intent);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // Removal is only logged; no listener method is called for it.
                Log.i(LOG_TAG, "app removed:" + packgeStr);
            }

        }

    }

}

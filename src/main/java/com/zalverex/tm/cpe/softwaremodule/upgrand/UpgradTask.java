/*
 * Runs package install, uninstall and launch operations through an IUpgradeService agent, handing
 * each step to a Handler supplied by the caller. install and uninstall store their arguments in
 * fields, create the agent on first use, then post a Message whose what is the operation code,
 * whose obj is this task and whose data repeats that code under RECONNECTMETHOD. executeInstall
 * creates and starts a task on the agent and registers two Binder stubs. The state stub posts
 * INSTALL after a boot-app file downloads, and after a successful install it notifies the
 * OperatorListner and applies launch, launcher and appType side effects. Because every argument
 * lives in a field, a new install or uninstall overwrites pkgName and the listener that pending
 * callbacks read.
 */
package com.zalverex.tm.cpe.softwaremodule.upgrand;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.container.upgrade.IDownloadProgressListener;
import com.zalverex.tm.cpe.container.upgrade.IUpgradeService;
import com.zalverex.tm.cpe.container.upgrade.IUpgradeServiceImp;
import com.zalverex.tm.cpe.container.upgrade.IUpgradeStateListener;
import com.zalverex.tm.cpe.container.upgrade.IUpgradeTask;
import com.zalverex.tm.cpe.core.manager.listener.OperatorListner;
import com.zalverex.tm.cpe.core.settings.Settings;
import com.zalverex.tm.cpe.core.settings.SettingsFactory;
import com.zalverex.tm.cpe.monitor.activity.CoverActivity;
import com.zalverex.tm.cpe.tr069.common.FaultStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Installs, uninstalls and starts packages through the upgrade service,
 * posting the work to a handler.
 */
public class UpgradTask {

    private static final String TAG = "UpgradTask";

    /**
     * Created by connectToJrm and null until then, which is why install and uninstall check it
     * before posting.
     */
    private IUpgradeService mUpgradeAgent;

    /**
     * Task handle from startUpgradeTask in executeInstall; installCallBack and onDownloadedSuccess
     * read it, so both depend on executeInstall having run first.
     */
    private IUpgradeTask mIUpgradeTask;

    private Context mContext;

    private String pkgName;

    private String version;

    private String downloadUrl;

    /**
     * Passed to createUpgradeTask and again to installApk, so both calls use the same value.
     */
    private int installType;

    private boolean runImmediately;

    /**
     * Set from mBootStart; when true, install success calls setDefaultLauncher, which still acts
     * only if appType is DefaultLaunch.
     */
    private boolean rootStart;

    /**
     * Id returned by createUpgradeTask and passed straight to startUpgradeTask.
     */
    private long mTaskId;

    private OperatorListner operatorListener;

    private Handler mHandler;

    /**
     * A value of 1 selects the silent batch uninstall in uninstallCallBack; any other value opens
     * the system delete dialog.
     */
    private int uninstallType;

    /**
     * Checked by reconnectToJrm: only values below SoftwareModuleConstants.MAXRECONNECTTIMES let a
     * new agent be created.
     */
    private int reConnectTimes = 0;

    /**
     * install file type.
     */
    private String fileType;

    private static final long SLEEP_TIME = 500;

    /**
     * Delay in milliseconds before installApk runs in installCallBack's worker thread.
     */
    private static final long INSTALL_SLEEP_TIME = 1000;

    private String actions[] = {
            "com.valdafen.service.core.upgrade.IUpgradeService"
    };

    /**
     * Chooses what happens after download or install: LazyInstall (any case) records instead of
     * installing, SendHome and ChangeTheme (exact case) broadcast to the launcher, BootStartApp
     * records a boot-start app, and DefaultLaunch gates setDefaultLauncher.
     */
    private String appType;

    /**
     * Constructor.
     * 
     * @param context context
     * @param handler handler
     */
    public UpgradTask(Context context, Handler handler) {
        mContext = context;
        // Every message this task posts goes to this handler; sendHandler drops messages if it is
        // null.
        mHandler = handler;
    }

    /**
     * Connect to Upgrade Service.
     * 
     * @param executeMethod method
     */
    private void connectToJrm(final int executeMethod) {
        // Any existing agent is replaced; the agent is built before the message is posted, so
        // whatever handles the message finds it set.
        mUpgradeAgent = new IUpgradeServiceImp(mContext);
        sendHandler(executeMethod, executeMethod);
    }

    /**
     * reconnect Upgrade service.
     * 
     * @param executeMethod method
     */
    public void reconnectToJrm(final int executeMethod) {
        // Below the limit a new agent is built and the operation re-posted; at or above it the
        // call does nothing.
        if (reConnectTimes < SoftwareModuleConstants.MAXRECONNECTTIMES) {
            connectToJrm(executeMethod);
        }
    }

    /**
     * install.
     * 
     * @param mPackageName package name
     * @param mVersion version
     * @param mDownloadUrl download url
     * @param mInstallType install type
     * @param mRunImmediately run immediately
     * @param mBootStart boot start
     * @param mFileType file type
     * @param listener listener
     * @param appType app type
     */
    public void install(String mPackageName, String mVersion, String mDownloadUrl,
            int mInstallType, boolean mRunImmediately, boolean mBootStart, String mFileType,
            OperatorListner listener, String appType) {
        // Binder callbacks and handler-driven methods read these fields rather than parameters, so
        // they must be set before the message is posted.
        this.pkgName = mPackageName;
        this.version = mVersion;
        this.downloadUrl = mDownloadUrl;
        this.installType = mInstallType;
        this.runImmediately = mRunImmediately;
        this.rootStart = mBootStart;
        this.operatorListener = listener;
        this.fileType = mFileType;
        this.appType = appType;
        if (mUpgradeAgent == null) {
            // DOWNLOAD is the message code for install; the same value is passed as the reconnect
            // code so the handler can retry the same operation.
            connectToJrm(SoftwareModuleConstants.DOWNLOAD);
        } else {
            sendHandler(SoftwareModuleConstants.DOWNLOAD, SoftwareModuleConstants.DOWNLOAD);
        }
    }

    /**
     * uninstall.
     * 
     * @param mPackageName package name
     * @param mUninstallType uninstall type
     * @param listener listener
     */
    public void uninstall(String mPackageName, int mUninstallType, OperatorListner listener) {
        this.pkgName = mPackageName;
        this.operatorListener = listener;
        this.uninstallType = mUninstallType;
        if (mUpgradeAgent == null) {
            // UNINSTALL is the message code for uninstall, passed twice for the same reason as
            // install.
            connectToJrm(SoftwareModuleConstants.UNINSTALL);
        } else {
            sendHandler(SoftwareModuleConstants.UNINSTALL, SoftwareModuleConstants.UNINSTALL);
        }
    }

    /**
     * start apk.
     * 
     * @param mPackageName package name
     * @param listener listener
     */
    public void start(String mPackageName, OperatorListner listener) {
        this.pkgName = mPackageName;
        this.operatorListener = listener;
        // The result only says whether a launch intent existed and startActivity was called, not
        // whether the activity came up.
        boolean isStart = startApkByPkgName(pkgName);
        if (isStart) {
            if (operatorListener != null) {
                operatorListener.onStartSuccess(pkgName);
            }
        } else {
            if (operatorListener != null) {
                operatorListener.onStartFailed(pkgName);
            }
        }
    }

    /**
     * execute install.
     */
    public void executeInstall() {

        try {
            // The returned id is needed by startUpgradeTask on the next step, so the order of
            // these calls is fixed.
            mTaskId = mUpgradeAgent.createUpgradeTask(pkgName, version, downloadUrl, installType,
                    "cpe donloadTask");
            Log.i(TAG, "begin download the task of " + downloadUrl + "=====pkgName:"
                    + pkgName
                    + "===version:" + version + "====installType:" + installType);
            // mTaskId,boolean: property to start run immediately,
            // true: it can start, otherwise false.
            mIUpgradeTask = mUpgradeAgent.startUpgradeTask(mTaskId, false);

            // register the state listener to receive the callbacks
            // from Jrm.
            mIUpgradeTask.registUpgradeStateListener(mUpgradeStateListener);

            // register the download progress listener with Jrm.
            mIUpgradeTask.setDownloadSizeChangeListener(mIDownloadProgressListener, 0);
        } catch (Exception e) {
            // Any failure here, including a null agent, is only logged; the listener is not
            // called, so no install result is reported.
            Log.e(TAG, e.getMessage() + "");
        }
    }

    /**
     * install the downloaded package, or only record it for a lazy install.
     */
    public void installCallBack() {
        // Lazy install ends after download: the package name is saved in Settings and success is
        // reported without installApk, so no install state callbacks follow.
        if (appType != null && "LazyInstall".equalsIgnoreCase(appType)) { // lazy install
            Settings settings = SettingsFactory.getSettings(mContext);
            settings.setLazyInstall(pkgName);
            if (operatorListener != null) {
                operatorListener.onInstallSuccess(pkgName, version, downloadUrl);
            }
            
        } else {
            // The wait and the remote installApk run on a new thread, so the caller returns at
            // once.
            new Thread() {
                public void run() {
                    try {
                        try {
                            Thread.sleep(INSTALL_SLEEP_TIME);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        // If executeInstall never obtained a task, nothing is installed and no one
                        // is told.
                        if (mIUpgradeTask != null) {
                            mIUpgradeTask.installApk(installType);
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getMessage() + "");
                    }
    
                };
            }.start();
        }
    }

    /***
     * execute uninstall.
     */
    public void uninstallCallBack() {
        try {
            // With no agent nothing runs and the listener is not called.
            if (mUpgradeAgent != null) {
                if (uninstallType == 1) {
                    // uninstall silently
                    if (operatorListener != null) {
                        // Success is reported before bathUninstallApks runs, so the listener hears
                        // success even if that remote call throws.
                        operatorListener.onUninstallSuccess(pkgName);
                    }
                    mUpgradeAgent.bathUninstallApks(pkgName);
                } else {
                    // uninstall through the system dialog.
                    Uri packageURI = Uri.parse("package:" + pkgName);
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(packageURI);
                    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the dialog; the
                    // dialog's outcome is never reported to the listener.
                    mContext.startActivity(intent);
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }

    /**
     * download progress listener.
     * 
     */
    private IDownloadProgressListener mIDownloadProgressListener = new IDownloadProgressListener.Stub() {
        @Override
        public void onDownloadSizeChange(int taskID, int percent) throws RemoteException {
            // Progress is only logged; the percent value is not passed on to the listener.
            Log.i(TAG, "percent:" + percent);
        }
    };

    /**
     * upgrade state listener.
     * 
     */
    private IUpgradeStateListener mUpgradeStateListener = new IUpgradeStateListener.Stub() {

        @Override
        public void onResume(int taskID, String reason) throws RemoteException {
            Log.i(TAG, "onResume:" + taskID + "," + reason);
        }

        @Override
        public void onPreparedSuccess(int taskId, String args) throws RemoteException {
            Log.i(TAG, "onPreparedSuccess:" + taskId + "," + args);
        }

        @Override
        public void onPreparedFailed(int taskID, String reason) throws RemoteException {
            Log.i(TAG, "onPreparedFailed:" + taskID + "," + reason);
        }

        @Override
        public void onPause(int taskID, String reason) throws RemoteException {
            Log.i(TAG, "onPause:" + taskID + "," + reason);
        }

        @Override
        public void onInstalledSuccess(int taskID, String result) throws RemoteException {
            // Success is reported first, then side effects run in order: launch if runImmediately,
            // launcher change if rootStart, then at most one appType action.
            Log.i(TAG, "安装成功" + taskID + "," + result);
            if (operatorListener != null) {
                operatorListener.onInstallSuccess(pkgName, version, downloadUrl);
            }
            if (runImmediately) {
                startApkByPkgName(pkgName);
            }
            // set pkg as root start app
            if (rootStart) {
                setDefaultLauncher(pkgName);
            }

            // SendHome and ChangeTheme are compared case-sensitively, BootStartApp
            // case-insensitively; a null appType skips all three.
            if (appType != null && appType.equals("SendHome")) {
                Log.i(TAG, "sendBroadcast com.android.launcher.action.install_shortcut");
                Intent intent = new Intent();
                intent.setAction("com.android.launcher.action.install_shortcut");
                intent.putExtra("package", pkgName);
                mContext.sendBroadcast(intent);
            } else if(appType != null && appType.equals("ChangeTheme")){
                Intent intent = new Intent();
                intent.setAction("com.android.launcher.action.CHANGE_THEME");
                intent.putExtra("package", pkgName);
                mContext.sendBroadcast(intent);
            } else if (appType != null && "BootStartApp".equalsIgnoreCase(appType)) {
                Log.i(TAG, "set boot start normal apk:" + pkgName);
                Settings settings = SettingsFactory.getSettings(mContext);
                settings.setBootStartApk(pkgName);
            }
        }

        @Override
        public void onInstalledFailed(int taskID, String reason) throws RemoteException {
            // Install and download failures both reach onInstallFailed; only the fault code tells
            // them apart.
            int faultCode = FaultStruct.FAULTCODE_INSTALL_FAILED;
            Log.i(TAG, "安装失败");
            if (operatorListener != null) {
                operatorListener
                        .onInstallFailed(pkgName, version, downloadUrl, faultCode);
            }
        }

        @Override
        public void onDownloadedSuccess(int taskID, String fullPath) throws RemoteException {
            Log.i(TAG, "下载成功  apk大小:" + mIUpgradeTask.getModel().getTotalSize());
            // fileType must be non-null here, or this throws. Only "X Jrm Boot App File" sends
            // message INSTALL to the handler; the force-upgrade image type is only logged.
            if (fileType.equals("X Jrm Force Upgrade Image")) {
                Log.i(TAG, "fileType:     X Jrm Force Upgrade Image");
            } else if (fileType.equals("X Jrm Boot App File")) {
                // Carries this task as obj like sendHandler's messages, but without a
                // RECONNECTMETHOD extra.
                Message msg = new Message();
                msg.what = SoftwareModuleConstants.INSTALL;
                msg.obj = UpgradTask.this;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDownloadFailed(int taskID, String reason) throws RemoteException {
            int faultCode = FaultStruct.FAULTCODE_DOWNLOAD_FAILED;
            Log.i(TAG, "下载失败");
            if (operatorListener != null) {
                operatorListener
                        .onInstallFailed(pkgName, version, downloadUrl, faultCode);
            }
        }

        @Override
        public void onCleanSuccess(int taskID, String result) throws RemoteException {
            Log.i(TAG, "onCleanSuccess:");
        }

        @Override
        public void onCleanFailed(int taskID, String reason) throws RemoteException {
            Log.i(TAG, "onCleanFailed:" + taskID + "," + reason);
        }
    };

    /**
     * start an pkg by special pkg name.
     * 
     * @param packageName package name
     */
    @SuppressLint("NewApi")
    private boolean startApkByPkgName(String packageName) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity; that is the case reported as false.
        Intent mIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (mIntent != null) {
            mContext.startActivity(mIntent);
            return true;

        } else {
            return false;
        }
    }

    /**
     * send msg to the handler.
     * 
     * @param executeMethod method
     * @param reconnectMethod agent
     */
    private void sendHandler(final int executeMethod, final int reconnectMethod) {
        Message msg = new Message();
        msg.what = executeMethod;
        msg.obj = this;
        // Holds the code to rerun after reconnecting; every caller here passes the same value as
        // executeMethod.
        msg.getData().putInt("RECONNECTMETHOD", reconnectMethod);

        // A null handler gets one CommUtility.sleep(1) wait, then the check below decides whether
        // the message is sent or dropped.
        if (mHandler == null) {
            CommUtility.sleep(1);
        }
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * set package as default launcher.
     * 
     * @param mPkgName package name
     */
    private void setDefaultLauncher(String mPkgName) {
        
        // Any other appType returns without change, so rootStart alone does nothing.
        if (appType != null && "DefaultLaunch".equalsIgnoreCase(appType)) {

            PackageManager pm = mContext.getPackageManager();
            ArrayList<IntentFilter> intentList = new ArrayList<IntentFilter>();
            ArrayList<ComponentName> cnList = new ArrayList<ComponentName>();
            mContext.getPackageManager().getPreferredActivities(intentList, cnList, null);
            // getPreferredActivities fills the two lists in parallel, index i of one matching
            // index i of the other; each package preferred for MAIN with HOME is cleared so no
            // earlier home preference competes with the one added below.
            for (int i = 0; i < cnList.size(); i++) {
                IntentFilter dhIF = intentList.get(i);
                if (dhIF.hasAction(Intent.ACTION_MAIN) && dhIF.hasCategory(Intent.CATEGORY_HOME)) {
                    mContext.getPackageManager().clearPackagePreferredActivities(
                            cnList.get(i).getPackageName());
                }
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            if (resolveInfoList != null) {
                // Set the newly installed launcher to the default one
                ComponentName[] set = new ComponentName[resolveInfoList.size()];

                int defaultMatch = 0;
                ComponentName defaultLauncher = null;
                // set collects every HOME activity as the candidate set for addPreferredActivity,
                // while the match level and chosen component come from mPkgName; with three
                // launchers and the new package at index 1, set has three entries and
                // defaultLauncher is set[1]. If the package has several HOME activities, the last
                // one found wins.
                for (int i = 0; i < resolveInfoList.size(); ++i) {
                    ResolveInfo resolveInfo = resolveInfoList.get(i);
                    Log.d(TAG, resolveInfo.toString());
                    set[i] = new ComponentName(resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name);
                    if (mPkgName.equals(resolveInfo.activityInfo.packageName)) {
                        defaultMatch = resolveInfo.match;
                        defaultLauncher = set[i];
                    }
                }
                Log.d(TAG, "defaultMatch=" + Integer.toHexString(defaultMatch));
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_HOME);
                filter.addCategory(Intent.CATEGORY_DEFAULT);

                // When the package has no HOME activity no preference is added, yet earlier home
                // preferences were already cleared above.
                if (defaultLauncher != null) {
                    pm.addPreferredActivity(filter, defaultMatch, set, defaultLauncher);
                    Log.i(TAG, "set default launcher success!");
                }

            }
            // CoverActivity is disabled whether or not a launcher was set; DONT_KILL_APP keeps
            // this app's process running.
            ComponentName name = new ComponentName(mContext, CoverActivity.class);
            pm.setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        }

    }

}

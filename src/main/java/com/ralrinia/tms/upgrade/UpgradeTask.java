/*
 * Drives an in-app upgrade as a process-wide singleton. init fills the shared UpgradeBean, reads
 * the running app's package info, picks a download directory, deletes an earlier downloaded
 * package and starts a background HandlerThread. start runs the IUpgrade version check on its own
 * thread and posts the result to that thread's handler, which shows the update prompt, progress
 * dialog and error dialogs and starts the download. Download progress and failure return through
 * downloadListener, and reaching 100 percent calls install, whose outcome returns through
 * installListener. init must run before start, because start uses the IUpgrade and handler that
 * init sets up.
 */
package com.ralrinia.tms.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralrinia.tms.Version;
import com.ralrinia.tms.feedback.tool.CommonUtil;
import com.ralrinia.tms.upgrade.intface.DefaultUpgradeImp;
import com.ralrinia.tms.upgrade.intface.IUpgrade;
import com.ralrinia.tms.upgrade.listener.IDownloadListener;
import com.ralrinia.tms.upgrade.listener.IInstallListener;
import com.ralrinia.tms.upgrade.listener.IUpgradeListener;
import com.ralrinia.tms.upgrade.tool.UpgradeTaskConstants;

import java.io.File;

/**
 * 升级任务
 */
public class UpgradeTask {

    /**
     * Created lazily under the class lock in getInstance; its bean, handler thread and dialog
     * persist across repeated init calls.
     */
    private static UpgradeTask upgradeTask;

    private static String TAG;

    private UpgradeBean upgradeBean = new UpgradeBean();

    /**
     * Stays null until the first showProgressBar, then is reused for every later download attempt.
     */
    private ProgressDialog progressDialog;

    private Activity mContext;

    private HandlerThread mHandlerThread;

    /**
     * Assigned on the handler thread once its looper is prepared, not inside init itself.
     */
    private Handler mHandler = null;

    private IUpgrade upgrade;

    private IUpgradeListener upgradeListener;

    static {
        // Runs once when the class is loaded, before any instance exists.
        Version.showVersion();
        TAG = "UpgradeTask";
    }


    private UpgradeTask() {

    }

    public synchronized static UpgradeTask getInstance() {
        if (upgradeTask == null) {
            upgradeTask = new UpgradeTask();
        }
        return upgradeTask;
    }


    public void init(String bbNo, String specialNo, int installType, String dowloadPath,
                     Activity context, IUpgrade upgrade) {
        // Passes null as the service URL, so the bean's current server URL is kept.
        init(bbNo, specialNo, installType, dowloadPath, context, upgrade, null);
    }

    public void init(String bbNo, String specialNo, int installType, String dowloadPath,
                     Activity context, IUpgrade upgrade, String serviceUrl) {
        upgradeBean.setBbNO(bbNo);
        upgradeBean.setDeviceCode(specialNo);
        upgradeBean.setInstallTyle(installType);
        // A null service URL keeps the current server URL, which is the bean default on first use
        // or whatever an earlier init set.
        upgradeBean.setServerUrl(serviceUrl != null ? serviceUrl : upgradeBean.getServerUrl());

        // The IUpgrade is initialised with the bean before the package, app name, download path
        // and OS version are filled in below.
        upgrade.init(context, upgradeBean);
        this.mContext = context;
        this.upgrade = upgrade;
        // mContext must already be set here because setCurrentAppInfo reads the package manager
        // through it.
        this.setCurrentAppInfo(upgradeBean);

        // Runs after setCurrentAppInfo because the fallback needs the package name; a null or
        // empty path for package com.example.app gives the directory /data/data/com.example.app.
        if (dowloadPath != null && !dowloadPath.equals("")) {
            upgradeBean.setDownLoadPath(dowloadPath);
        } else {
            upgradeBean.setDownLoadPath("/data/data/" + upgradeBean.getPkgName());
        }

        // The bean starts at 0, so the first init reads the OS version; later inits on the
        // singleton keep the stored value.
        if (upgradeBean.getSysVersion() <= 0) {
            upgradeBean.setSysVersion(CommonUtil.getOsVersionInt());
        }

        // The thread is created and started only once; later init calls reuse it and its handler.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("SoftwareModuleComponent") {
                @Override
                protected void onLooperPrepared() {
                    // Runs on the new thread, so every message sent to mHandler is handled there,
                    // one at a time in send order.
                    mHandler = new UpgradeTaskHandler(mHandlerThread.getLooper());
                }
            };
            mHandlerThread.start();
        }
        // Must follow the download path choice, since the file to delete is built from it; the
        // boolean result is not used.
        this.cleanDownloadCache();
    }

    public void init(String bbNo, String specialNo, int installType, Activity
            context, String serviceUrl) {
        // Passes a null download path, so the package-name directory is chosen.
        init(bbNo, specialNo, installType, null, context, serviceUrl);
    }

    public void init(String bbNo, String specialNo, int installType, Activity
            context) {

        // Uses DefaultUpgradeImp and keeps the current server URL.
        IUpgrade upgrade = new DefaultUpgradeImp();

        init(bbNo, specialNo, installType, null, context, upgrade);
    }

    public void init(String bbNo, String specialNo, int installType, String dowloadPath,
                     Activity context, String serviceUrl) {

        // Supplies the default IUpgrade implementation for callers that choose only a server URL
        // and path.
        IUpgrade upgrade = new DefaultUpgradeImp();

        init(bbNo, specialNo, installType, dowloadPath, context, upgrade, serviceUrl);
    }

    public void start(IUpgradeListener upgradeListener) {
        // Stored before the thread starts so the handler can report either check result to it.
        this.upgradeListener = upgradeListener;
        new Thread() {
            @Override
            public void run() {

                Log.i(TAG, "=======TMSC upgrade task check soft version from " +
                        "server========");

                // The blocking check runs off the caller's thread; true posts SHOW_NEW_VERSION,
                // false posts NO_NEW_VERSION_FOUND.
                boolean isNeedUp = upgrade.checkUpgrade();
                if (isNeedUp) {
                    mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_NEW_VERSION);
                } else {
                    mHandler.sendEmptyMessage(UpgradeTaskConstants.NO_NEW_VERSION_FOUND);
                }
            }
        }.start();
    }

    /**
     * On NameNotFoundException only a log line is written and the bean keeps its earlier package
     * name, version code and app name.
     */
    private void setCurrentAppInfo(UpgradeBean upgradeBean) {
        try {
            String pkgName = mContext.getPackageName();
            PackageInfo packInfo = mContext.getPackageManager()
                    .getPackageInfo(pkgName, 0);
            upgradeBean.setPkgName(pkgName);
            upgradeBean.setCurrVersionCode(packInfo.versionCode);
            upgradeBean.setAppName(mContext.getPackageManager()
                    .getApplicationLabel(packInfo.applicationInfo).toString());
        } catch (PackageManager.NameNotFoundException e) {
            // Appending an empty string turns a null exception message into the text null for the
            // log call.
            Log.e(TAG, e.getMessage() + "" );
        }
    }

    private void showNewVersionTip() {

        // The message combines the bean's app name and new version name; touching outside the
        // dialog does not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("版本升级");
        builder.setMessage(upgradeBean.getAppName() + "检测到新版本" + upgradeBean.getNewVersionName() + "，是否立即更新?")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Both messages go to the same handler queue, so the progress dialog is
                        // shown before the download starts.
                        mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_PROGRESS);
                        mHandler.sendEmptyMessage(UpgradeTaskConstants.START_DOWNLOAD);
                    }
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    private void showDownloadError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("下载失败");
        builder.setMessage("升级包下载失败，是否重新下载?").setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Retry repeats the prompt's two messages; showProgressBar reuses the existing
                // dialog instead of creating another.
                mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_PROGRESS);
                mHandler.sendEmptyMessage(UpgradeTaskConstants.START_DOWNLOAD);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    private void showInstallError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Unlike the download error dialog, this one offers only a cancel button.
        builder.setMessage("升级包安装失败").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }


    /**
     * Passed to upgrade.install once the download reaches 100 percent; on failure it closes the
     * progress dialog and posts SHOW_INSTALL_ERROR so the error dialog is built by the handler.
     */
    private final IInstallListener installListener = new IInstallListener() {
        @Override
        public void onSuccess() {
            Log.i(TAG, upgradeBean.getAppName() + "安装成功=================");
        }

        @Override
        public void onFailed() {
            Log.i(TAG, upgradeBean.getAppName() + "安装失败================");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_INSTALL_ERROR);
        }
    };


    private void showProgressBar() {
        // Creates a horizontal, cancelable dialog on first use and shows it only when not already
        // showing, so repeated SHOW_PROGRESS messages do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("版本升级");
            progressDialog.setMessage("正在升级，请稍候。。。");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    private class UpgradeTaskHandler extends Handler {

        public UpgradeTaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UpgradeTaskConstants.SHOW_NEW_VERSION:
                    if (upgradeListener != null)
                        upgradeListener.newVersionFound();
                    showNewVersionTip();
                    break;
                case UpgradeTaskConstants.START_DOWNLOAD:
                    Log.i(TAG, "=======TMSC upgrade task begin dowload new version package========");
                    // The stop flag is set on the IUpgrade before each download, including retries
                    // started from the error dialog.
                    if (upgrade != null)
                        upgrade.isStopTask(true);
                    upgrade.startDownLoadTask(downloadListener);
                    break;
                case UpgradeTaskConstants.SHOW_DOWNLOAD_ERROR:
                    showDownloadError();
                    break;
                case UpgradeTaskConstants.SHOW_INSTALL_ERROR:
                    showInstallError();
                    break;
                case UpgradeTaskConstants.SHOW_PROGRESS:
                    showProgressBar();
                    break;
                case UpgradeTaskConstants.NO_NEW_VERSION_FOUND:
                    if (upgradeListener != null)
                        upgradeListener.noNewversionOnserver();
                    break;
                default:
                    // Unknown message codes are only logged.
                    Log.i(TAG, "not implement method");
            }
        }
    }

    /**
     * Given to startDownLoadTask; the reported percent is used directly as the progress dialog's
     * value.
     */
    private IDownloadListener downloadListener = new IDownloadListener() {
        @Override
        public void onDownloadSizeChange(int percent) {
            Log.i(TAG, "download percent:" + percent);
            // The null check covers progress arriving before showProgressBar has created the
            // dialog.
            if (progressDialog != null)
                progressDialog.setProgress(percent);
            // Only an exact 100 starts the install; with install type 2 the dialog closes first,
            // while with type 0 it stays open as install runs.
            if (percent == 100) {
                if (upgradeBean.getInstallTyle() == 2) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                upgrade.install(installListener, upgradeBean.getInstallTyle());
            }
        }

        @Override
        public void onDownloadException(int errorCode) {
            Log.e(TAG, "download error:" + errorCode);
            // Progress is closed before SHOW_DOWNLOAD_ERROR is posted, whose dialog offers a
            // retry.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_DOWNLOAD_ERROR);

        }
    };


    private boolean cleanDownloadCache() {
        // With the default path and package com.example.app this is
        // /data/data/com.example.app/com.example.app.apk; delete returns false when no such file
        // exists or it cannot be removed.
        File file = new File(upgradeBean.getDownLoadPath() + "/" + upgradeBean.getPkgName() + ".apk");
        return file.delete();
    }

}

package com.zalverex.tm.cpe.container.upgrade.task;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.RemoteException;
import android.util.Log;

import com.zalverex.tm.cpe.container.upgrade.DefaultAppInstallListener;
import com.zalverex.tm.cpe.container.upgrade.IUpgradeServiceImp;
import com.zalverex.tm.cpe.container.upgrade.TaskModel;
import com.zalverex.tm.cpe.container.upgrade.UpgradeTaskManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a task's file over HTTP (resuming from the downloaded size), installs it through the
 * platform's package installer and deletes it.
 */
public class UpgradeTask extends BaseUpgradeTask {
    private static final String TAG = "UpgradeTask";

    private static final String ACTION_INSTALL_COMMIT = "com.zalverex.tm.cpe.action.INSTALL_COMMIT";

    private static final int BUFFER_SIZE = 8192;

    private static final int TIMEOUT = 30 * 1000;

    /* the base class keeps its manager private **/
    private UpgradeTaskManager mUpgradeTaskManager;

    /* last percent given to the progress listener **/
    private int mLastPercent = 0;

    private int mSessionId;

    /* set when the installer reports a failed commit **/
    private boolean mCommitFailed = false;

    /* result of the session commit, sent by the installer **/
    private BroadcastReceiver mCommitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result broadcasts for other sessions, or without a session id, are skipped.
            if (intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != mSessionId) {
                return;
            }
            // only a failure ends the wait here; success is confirmed by the package broadcast
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
            Log.i(TAG, "install commit status:" + status + ","
                    + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            if (status != PackageInstaller.STATUS_SUCCESS) {
                // This is the same monitor as the wait loop in onInstall.
                synchronized (UpgradeTask.this) {
                    mCommitFailed = true;
                    UpgradeTask.this.notify();
                }
            }
        }
    };

    public UpgradeTask(Context context, TaskModel task, UpgradeTaskManager upgradeDatamanager) {
        super(context, task, upgradeDatamanager);
        mUpgradeTaskManager = upgradeDatamanager;
    }

    @Override
    protected boolean onPrepared() {
        File dir = new File(mTask.getLocalUrl()).getParentFile();
        // True when the parent directory already exists or could be created.
        return dir.isDirectory() || dir.mkdirs();
    }

    @Override
    protected boolean onDownload() {
        try {
            // after a pause and resume, connect again from the downloaded size
            do {
                mIsReDownload = false;
                if (!fetch()) {
                    return false;
                }
            } while (mIsReDownload);
        } catch (Exception e) {
            Log.e(TAG, "download " + mTask.getDownloadUrl() + " failed: " + e);
            return false;
        }
        // held in onInstall until installApk() clears it
        mIsWait = true;
        return true;
    }

    /**
     * One HTTP GET from the downloaded size. A pause ends it; once resumed it returns with
     * mIsReDownload set.
     */
    private boolean fetch() throws IOException, InterruptedException {
        long start = mTask.getDownloadSize();
        HttpURLConnection conn = (HttpURLConnection) new URL(mTask.getDownloadUrl()).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        try {
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // the server sends the whole file
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                Log.e(TAG, "download " + mTask.getDownloadUrl() + " answered " + code);
                return false;
            }
            long length = conn.getContentLengthLong();
            // Resuming at 1000 with a 206 reply of length 4000 gives a total of 5000. An unknown
            // length stores -1, and no progress is reported until the end.
            mTask.setTotalSize(length < 0 ? -1 : start + length);
            mTask.setDownloadSize(start);
            mUpgradeTaskManager.updateUpgradeTask(mTask);

            InputStream in = conn.getInputStream();
            // This appends only for a partial reply. A 200 reply resets start to 0, so the file is
            // written again from the first byte.
            OutputStream out = new FileOutputStream(mTask.getLocalUrl(), start > 0);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    mTask.setDownloadSize(mTask.getDownloadSize() + len);
                    if (mTask.getTotalSize() > 0) {
                        // 2500 of 5000 bytes gives 50; the product is taken as a long before
                        // dividing.
                        notifyProgress((int) (mTask.getDownloadSize() * 100 / mTask.getTotalSize()));
                    }
                    if (isCancel) {
                        return false;
                    }
                    // The status is checked after each buffer is written, so the stored size
                    // matches the file and the next Range starts right after it.
                    if (getStatus() == TaskModel.STATUS_INPAUSE) {
                        // wait for resume() or a cancel, then connect again
                        synchronized (this) {
                            mIsWait = true;
                            while (getStatus() == TaskModel.STATUS_INPAUSE && !isCancel) {
                                wait();
                            }
                            mIsWait = false;
                        }
                        // onDownload loops on this flag and calls fetch() again. A cancel during
                        // the pause ends with false.
                        mIsReDownload = true;
                        return !isCancel;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        // The total becomes the bytes actually received, which also fills in a length the server
        // didn't send.
        mTask.setTotalSize(mTask.getDownloadSize());
        notifyProgress(100);
        return true;
    }

    /**
     * Stores the percent and hands it to the listener every mNotifyRate percent, and at 100.
     */
    private void notifyProgress(int percent) {
        // With mNotifyRate 5 and a last percent of 10, 13 is dropped and 15 is sent. 100 is always
        // sent unless it was already the last one. mLastPercent is kept across resumed fetches.
        if (percent == mLastPercent || (percent - mLastPercent < mNotifyRate && percent != 100)) {
            return;
        }
        mLastPercent = percent;
        mTask.setPercent(percent);
        mUpgradeTaskManager.updateUpgradeTask(mTask);
        if (mDownloadSizeChangeListener != null) {
            try {
                mDownloadSizeChangeListener.onDownloadSizeChange(mTask.getTaskId(), percent);
            } catch (RemoteException e) {
                Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
            }
        }
    }

    @Override
    protected boolean onInstall() {
        String pkgName = mTask.getPackageName();
        try {
            // UpgradTask calls installApk() once it has heard onDownloadedSuccess
            synchronized (this) {
                while (mIsWait && !isCancel) {
                    wait();
                }
            }
            if (isCancel) {
                return false;
            }
            Log.i(TAG, "install " + mTask.getLocalUrl() + ", installType:" + installType);
            // These are cleared before each install so a flag from an earlier attempt can't end
            // the wait.
            installSuccess = false;
            mCommitFailed = false;
            // PACKAGE_ADDED for pkgName reaches notifyInstallSuccess() through this listener
            IUpgradeServiceImp.registeAppInstallListener(pkgName, new DefaultAppInstallListener(this));
            // Registered before commitSession(), so a result for this session can't arrive before
            // anyone listens. It is not exported, and the intent is sent only to this package.
            mContext.registerReceiver(mCommitReceiver, new IntentFilter(ACTION_INSTALL_COMMIT),
                    Context.RECEIVER_NOT_EXPORTED);
            try {
                commitSession();
                synchronized (this) {
                    while (!installSuccess && !mCommitFailed && !isCancel) {
                        wait();
                    }
                }
            } finally {
                mContext.unregisterReceiver(mCommitReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "install " + mTask.getLocalUrl() + " failed: " + e);
        }
        // The listener stays registered only after a successful install.
        if (!installSuccess) {
            IUpgradeServiceImp.removeAppInstallListener(pkgName);
        }
        return installSuccess;
    }

    /**
     * Writes the APK into a new installer session and commits it; the result comes back as
     * ACTION_INSTALL_COMMIT.
     */
    private void commitSession() throws IOException {
        PackageInstaller installer = mContext.getPackageManager().getPackageInstaller();
        mSessionId = installer.createSession(new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        PackageInstaller.Session session = installer.openSession(mSessionId);
        try {
            File apk = new File(mTask.getLocalUrl());
            InputStream in = new FileInputStream(apk);
            OutputStream out = session.openWrite("base.apk", 0, apk.length());
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The data is flushed to disk before close and commit, so the installer reads the
                // whole APK.
                session.fsync(out);
            } finally {
                out.close();
                in.close();
            }
            Intent intent = new Intent(ACTION_INSTALL_COMMIT);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra(PackageInstaller.EXTRA_SESSION_ID, mSessionId);
            // The session id as request code keeps each session's PendingIntent separate.
            // FLAG_MUTABLE lets the installer add its status extras to the broadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mSessionId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pendingIntent.getIntentSender());
        } finally {
            session.close();
        }
    }

    /**
     * Nothing to do here; fetch() watches the status and waits itself.
     */
    @Override
    protected boolean onPause() {
        return true;
    }

    @Override
    protected boolean onResume() {
        return true;
    }

    @Override
    protected boolean onClean() {
        File file = new File(mTask.getLocalUrl());
        // A file that is already gone counts as cleaned.
        return !file.exists() || file.delete();
    }

    @Override
    protected boolean onFailed(int error) {
        Log.e(TAG, "task " + mTask.getTaskId() + " failed, status " + error + ": " + mTask);
        return true;
    }
}

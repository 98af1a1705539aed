/*
 * Drives one upgrade task through a fixed pipeline of prepare, download, install and clean,
 * exposed across processes through the IUpgradeTask binder stub and run on a thread as a Runnable.
 * The status stored in the shared TaskModel picks the step where run() starts, so a task reloaded
 * from the database carries on where it stopped. Each step saves the status through
 * UpgradeTaskManager before calling its abstract hook, then tells every registered listener
 * whether the hook succeeded. Cancel, resume, installApk and notifyInstallSuccess set flags and
 * then notify this object's monitor.
 */
package com.zalverex.tm.cpe.container.upgrade.task;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.zalverex.tm.cpe.container.upgrade.IDownloadProgressListener;
import com.zalverex.tm.cpe.container.upgrade.IUpgradeStateListener;
import com.zalverex.tm.cpe.container.upgrade.IUpgradeTask;
import com.zalverex.tm.cpe.container.upgrade.TaskModel;
import com.zalverex.tm.cpe.container.upgrade.UpgradeTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseUpgradeTask extends IUpgradeTask.Stub implements
        Runnable {

    /**
     * Gates the info-level logs in resume, pause and installApk; error logs are written
     * regardless.
     */
    private static final boolean DEBUGG_TAG = true;
    private static final String TAG = "BaseUpgradeTask";

    /* wait flag **/
    protected boolean mIsWait = false;

    /* set when resumed while waiting **/
    protected boolean mIsReDownload = false;

    protected Context mContext;

    /* result listener */
    protected List<IUpgradeStateListener> mStatusChangeListeners
    = new ArrayList<IUpgradeStateListener>();
    /**
     * Holds a single listener, so a second call to setDownloadSizeChangeListener replaces the
     * first.
     */
    protected IDownloadProgressListener mDownloadSizeChangeListener = null;

    /**
     * Saves status changes and deletes the task row; every step writes through it before running
     * its hook.
     */
    private UpgradeTaskManager mUpgradeDatamanager;

    protected int mError;

    /**
     * Stored as given, with no range check, next to mDownloadSizeChangeListener.
     */
    protected int mNotifyRate;

    public BaseUpgradeTask(Context context, TaskModel task,
            UpgradeTaskManager upgradeDatamanager) {
        // The task is held by reference; status changes made here modify this object and are
        // written back with updateUpgradeTask.
        mTask = task;
        mUpgradeDatamanager = upgradeDatamanager;
        mContext = context;
    }

    protected TaskModel mTask;

    /* is cancel flag **/
    protected boolean isCancel = false;

    /* is success flag **/
    protected boolean installSuccess = false;

    /**
     * cancel and delete task.
     */
    public final void cancelAndDeleteTask() {

        // The flag is set before cancelTask so the step methods, which check it on entry, stop
        // instead of moving on; cancelTask then deletes the local file and the task row.
        isCancel = true;
        cancelTask();
        // notify wakes at most one thread waiting on this object.
        synchronized (BaseUpgradeTask.this) {
            BaseUpgradeTask.this.notify();
        }
    }

    /**
     * cancel current task, just cancel thread, not update database.
     */
    public final void cancelThread() {
        // Unlike cancelAndDeleteTask, the file and database row are kept, so the task can be run
        // again later from its stored status.
        isCancel = true;
        synchronized (BaseUpgradeTask.this) {
            BaseUpgradeTask.this.notify();
        }
    }

    @Override
    public final TaskModel getModel() {

        return mTask;
    }

    /**
     * Status 0 is treated like STATUS_PREPARED, so a new task starts at prepare. Each failed
     * status restarts its own step, which then falls through to the later steps. STATUS_INPAUSE
     * calls pause(), which changes nothing unless the status is DOWNLOADING, so a paused task
     * returns without downloading. Any other status makes run() return without doing anything.
     */
    @Override
    public final void run() {
        // continue from the step matching the stored status
        if (getStatus() == 0
                || getStatus() == TaskModel.STATUS_PREPARED) {
            prepare();
        } else if (getStatus() == TaskModel.STATUS_DOWNLOADING) {
            download();
        } else if (getStatus() == TaskModel.STATUS_INPAUSE) {
            pause();
        } else if (getStatus() == TaskModel.STATUS_PREINSTALL) {
            install();
        } else if (getStatus() == TaskModel.STATUS_INSTALLED) {
            clean();
        } else if (getStatus() == TaskModel.STATUS_PREPARED_FAILED) {
            prepare();
        } else if (getStatus() == TaskModel.STATUS_DOWNLOAD_FAILED) {
            download();
        } else if (getStatus() == TaskModel.STATUS_INSTALL_FAILED) {
            install();
        }

    }

    @Override
    public final boolean resume() {
        // Only a paused or download-failed task resumes; for any other status true is returned
        // with nothing changed.
        if (getStatus() == TaskModel.STATUS_INPAUSE
                || getStatus() == TaskModel.STATUS_DOWNLOAD_FAILED) {
            if (DEBUGG_TAG) {
                Log.i(TAG, "resumeTask inpause|| download_failed.");
            }
            // The status is set to DOWNLOADING and saved before any waiting thread is woken.
            setStatus(TaskModel.STATUS_DOWNLOADING);

            mUpgradeDatamanager.updateUpgradeTask(mTask);

            // Records that the task was waiting when it was resumed; this method only sets the
            // flag and never clears it.
            if (mIsWait) {
                mIsReDownload = true;
            }

            mIsWait = false;

            synchronized (BaseUpgradeTask.this) {
                // notifyAll, unlike the notify used elsewhere, wakes every thread waiting on this
                // object.
                BaseUpgradeTask.this.notifyAll();
            }

            if (onResume()) {
                for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                    if (mStatuslistener != null) {
                        try {
                            mStatuslistener.onResume(mTask.getTaskId(), "");
                        } catch (RemoteException e) {
                            Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                        }
                    }
                }
            } else {
                // On a failed hook the DOWNLOADING status just saved is overwritten with
                // STATUS_RESUME_FAILED and onFailed runs; listeners get no resume call.
                failed(TaskModel.STATUS_RESUME_FAILED);
            }
        }
        // Returns true in every case, including when nothing was resumed or the hook failed.
        return true;

    }

    @Override
    public final boolean pause() {
        if (DEBUGG_TAG) {
            Log.i(TAG, "pause:" + getStatus());
        }


        // Only a downloading task pauses; if onPause returns false the status stays saved as
        // INPAUSE, but no listener is called.
        if (getStatus() == TaskModel.STATUS_DOWNLOADING) {
            setStatus(TaskModel.STATUS_INPAUSE);
            mUpgradeDatamanager.updateUpgradeTask(mTask);

            if (onPause()) {
                for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                    if (mStatuslistener != null) {
                        try {
                            mStatuslistener.onPause(mTask.getTaskId(), "");
                        } catch (RemoteException e) {
                            Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * prepare step, then download.
     */
    private void prepare() {
        if (isCancel) {
            return;
        }
        // STATUS_PREPARED is written and saved before onPrepared, so a task stopped during the
        // hook prepares again on the next run().
        if (getStatus() == 0
                || getStatus() == TaskModel.STATUS_PREPARED
                || getStatus() == TaskModel.STATUS_PREPARED_FAILED) {
            setStatus(TaskModel.STATUS_PREPARED);
            mUpgradeDatamanager.updateUpgradeTask(mTask);
            if (!onPrepared()) {
                // failed saves STATUS_PREPARED_FAILED and runs onFailed before the listeners hear
                // of it.
                failed(TaskModel.STATUS_PREPARED_FAILED);
                for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                    if (mStatuslistener != null) {
                        try {
                            mStatuslistener.onPreparedFailed(mTask
                                    .getTaskId(), "");
                        } catch (RemoteException e) {
                            Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                        }
                    }
                }
                return;
            }
            // DOWNLOADING is set only in memory here; download() saves it when it starts.
            setStatus(TaskModel.STATUS_DOWNLOADING);
            for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                if (mStatuslistener != null) {
                    try {
                        mStatuslistener.onPreparedSuccess(mTask
                                .getTaskId(), "");
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                    }
                }
            }

        }
        // download returns at once if the task was cancelled in the meantime.
        download();
    }

    /**
     * download step, then install.
     */
    private void download() {

        if (isCancel) {
            return;
        }
        if (getStatus() == TaskModel.STATUS_DOWNLOADING
                || getStatus() == TaskModel.STATUS_DOWNLOAD_FAILED) {
            setStatus(TaskModel.STATUS_DOWNLOADING);
            mUpgradeDatamanager.updateUpgradeTask(mTask);
            if (!onDownload()) {
                // A false result after a cancel is not treated as a failure, so a cancelled task
                // gets neither STATUS_DOWNLOAD_FAILED nor failure callbacks.
                if (isCancel) {
                    return;
                }
                failed(TaskModel.STATUS_DOWNLOAD_FAILED);
                for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                    if (mStatuslistener != null) {
                        try {
                            mStatuslistener.onDownloadFailed(mTask
                                    .getTaskId(), "");
                        } catch (RemoteException e) {
                            Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                        }
                    }
                }
                return;
            }
            // PREINSTALL is set only in memory and install() saves it; the success callback passes
            // the model's local file path.
            setStatus(TaskModel.STATUS_PREINSTALL);
            for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                if (mStatuslistener != null) {
                    try {
                        mStatuslistener.onDownloadedSuccess(mTask
                                .getTaskId(), mTask.getLocalUrl());
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                    }
                }
            }
        }


        install();


    }

    /**
     * install step, then clean.
     */
    private void install() {
        if (isCancel) {
            return;
        }


        if (getStatus() == TaskModel.STATUS_PREINSTALL
                || getStatus() == TaskModel.STATUS_INSTALL_FAILED) {
            setStatus(TaskModel.STATUS_PREINSTALL);
            mUpgradeDatamanager.updateUpgradeTask(mTask);
            if (!onInstall()) {
                failed(TaskModel.STATUS_INSTALL_FAILED);
                for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                    if (mStatuslistener != null) {
                        try {
                            mStatuslistener.onInstalledFailed(mTask
                                    .getTaskId(), "");
                        } catch (RemoteException e) {
                            Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                        }
                    }
                }
                return;
            }
            // INSTALLED is set only in memory; clean() saves it before calling onClean.
            setStatus(TaskModel.STATUS_INSTALLED);
            for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                if (mStatuslistener != null) {
                    try {
                        mStatuslistener.onInstalledSuccess(mTask
                                .getTaskId(), "");
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                    }
                }
            }
        }

        clean();

    }

    /**
     * clean step.
     */
    protected final void clean() {
        // clean has no cancel check and acts only on STATUS_INSTALLED; for any other status it
        // returns without doing anything.
        if (getStatus() == TaskModel.STATUS_INSTALLED) {
            mUpgradeDatamanager.updateUpgradeTask(mTask);
            if (onClean()) {
                // The row is deleted only when onClean succeeds; otherwise it stays with
                // STATUS_INSTALLED, so a later run() goes straight to clean again.
                mUpgradeDatamanager.deleteUpgradeTask(mTask.getTaskId());
                for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                    if (mStatuslistener != null) {
                        try {
                            mStatuslistener.onCleanSuccess(mTask.getTaskId(),
                                    "");
                        } catch (RemoteException e) {
                            Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                        }
                    }
                }
            } else {
                for (IUpgradeStateListener mStatuslistener : mStatusChangeListeners) {
                    if (mStatuslistener != null) {
                        try {
                            mStatuslistener.onCleanFailed(mTask.getTaskId(), "");
                        } catch (RemoteException e) {
                            Log.e(TAG, e.getClass().getName() + "," + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Each hook returns true on success; a false result from the first three sends the task to
     * that step's failed status, while a false onClean only notifies listeners.
     */
    protected abstract boolean onPrepared();

    protected abstract boolean onDownload();

    protected abstract boolean onInstall();

    protected abstract boolean onPause();

    protected abstract boolean onResume();

    protected abstract boolean onClean();

    /**
     * Called by failed() after the error status has been saved; its return value is ignored.
     */
    protected abstract boolean onFailed(int error);

    protected final void cancelTask() {

        // Cancelling removes the downloaded file and the task row instead of saving a new status.
        upgradeSuccessJudgement();

    }


    @Override
    public final void setDownloadSizeChangeListener(IDownloadProgressListener listener,
             int notifyRate) throws RemoteException {
        mNotifyRate = notifyRate;
        mDownloadSizeChangeListener = listener;

    }

    @Override
    public final void registUpgradeStateListener(IUpgradeStateListener listener)
            throws RemoteException {
        // No duplicate check is made, so a listener registered twice gets every callback twice;
        // null entries are skipped when notifying.
        mStatusChangeListeners.add(listener);
    }

    /* installType flag **/
    protected int installType = 1;

    @Override
    public final boolean installApk(int type) throws RemoteException {
        if (DEBUGG_TAG) {
            Log.i(TAG, "installType:" + type);
        }
        // Both the install type and the cleared wait flag are set before notify is called.
        installType = type;

        mIsWait = false;


        synchronized (BaseUpgradeTask.this) {
            BaseUpgradeTask.this.notify();
        }

        // Always returns true.
        return true;
    }

    protected final int getStatus() {
        return this.mTask.getStatus();
    }

    private void setStatus(int status) {
        this.mTask.setStatus(status);
    }

    /**
     * The error status is saved before onFailed runs, so the hook sees it in the model.
     */
    protected final void failed(int errorId) {
        this.setStatus(errorId);
        this.mUpgradeDatamanager.updateUpgradeTask(mTask);
        onFailed(errorId);
    }

    protected final void upgradeSuccessJudgement() {
        try {
            // Deletes the local file if it exists; if the delete fails or anything throws, status
            // 7 is saved instead.
            File file = new File(mTask.getLocalUrl());
            if (file.exists()) {
                if (!file.delete()) {
                    this.mTask.setStatus(7);
                    this.mUpgradeDatamanager.updateUpgradeTask(mTask);
                }
            }
            // Also runs after a failed file delete, so the status 7 written just above is followed
            // by removal of the row; only an exception skips this.
            this.mUpgradeDatamanager.deleteUpgradeTask(this.mTask.getTaskId());
        } catch (Exception e) {
            this.mTask.setStatus(7);
            this.mUpgradeDatamanager.updateUpgradeTask(mTask);
            Log.e(TAG, "ExceptionMSG::::::" + e.getMessage());
        }
    }

    public final void notifyInstallSuccess() {
        // The flag is set before one waiting thread is woken.
        installSuccess = true;
        synchronized (BaseUpgradeTask.this) {
            BaseUpgradeTask.this.notify();
        }
    }
}

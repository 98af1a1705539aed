package com.zalverex.tm.cpe.container.upgrade;

/** Step results of an upgrade task; arg is the local path for onDownloadedSuccess. */
interface IUpgradeStateListener {
    void onResume(int taskId, String arg);

    void onPause(int taskId, String arg);

    void onPreparedSuccess(int taskId, String arg);

    void onPreparedFailed(int taskId, String arg);

    void onDownloadedSuccess(int taskId, String arg);

    void onDownloadFailed(int taskId, String arg);

    void onInstalledSuccess(int taskId, String arg);

    void onInstalledFailed(int taskId, String arg);

    void onCleanSuccess(int taskId, String arg);

    void onCleanFailed(int taskId, String arg);
}

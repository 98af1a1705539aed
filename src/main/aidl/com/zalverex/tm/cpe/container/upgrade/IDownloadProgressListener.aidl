package com.zalverex.tm.cpe.container.upgrade;

/** Download progress of an upgrade task, in percent. */
interface IDownloadProgressListener {
    void onDownloadSizeChange(int taskID, int percent);
}

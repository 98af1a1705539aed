package com.zalverex.tm.cpe.container.upgrade;

import com.zalverex.tm.cpe.container.upgrade.IDownloadProgressListener;
import com.zalverex.tm.cpe.container.upgrade.IUpgradeStateListener;
import com.zalverex.tm.cpe.container.upgrade.TaskModel;

/** One running upgrade task: download, install, clean. */
interface IUpgradeTask {
    TaskModel getModel();

    boolean resume();

    boolean pause();

    void setDownloadSizeChangeListener(IDownloadProgressListener listener, int notifyRate);

    void registUpgradeStateListener(IUpgradeStateListener listener);

    boolean installApk(int type);
}

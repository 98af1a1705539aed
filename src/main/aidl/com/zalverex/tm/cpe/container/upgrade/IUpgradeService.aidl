package com.zalverex.tm.cpe.container.upgrade;

import com.zalverex.tm.cpe.container.upgrade.IUpgradeTask;
import com.zalverex.tm.cpe.container.upgrade.TaskModel;

/** Creates, starts and cancels upgrade tasks; uninstalls packages. */
interface IUpgradeService {
    long createUpgradeTask(String pkgName, String version, String downloadUrl, int type, String taskName);

    TaskModel getUpgradeTask(long taskId);

    List<TaskModel> getAllUpgradeTask(int type);

    IUpgradeTask startUpgradeTask(long taskid, boolean cancelIfExist);

    void cancelUpgradeTask(long taskid);

    void bathUninstallApks(String pcks);
}

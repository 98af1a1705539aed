/*
 * Ties a package-added broadcast back to one upgrade task. On add it reports install success to
 * that task, then removes its own entry from the shared listener map, so later adds of the same
 * package are not routed here. Replace and failure events are ignored.
 */
package com.zalverex.tm.cpe.container.upgrade;

import android.content.Intent;

import com.zalverex.tm.cpe.container.upgrade.task.UpgradeTask;

public class DefaultAppInstallListener implements AppInstallListener {
    private UpgradeTask mUpgradeTask;

    public DefaultAppInstallListener(UpgradeTask upgradeTask) {
        this.mUpgradeTask = upgradeTask;
    }

    public void onAppAdd(Intent intent) {
        mUpgradeTask.notifyInstallSuccess();
        IUpgradeServiceImp.removeAppInstallListener(mUpgradeTask.getModel().getPackageName());
    }

    public void onAppReplaced(Intent intent) {

    }

    public void onAppInstallFailed(Intent intent) {

    }

}

/*
 * Declares the persisted state of the CPE client: bootstrap, reboot, restart and init-success
 * flags, a reboot parameter key, the USB storage path, a lock flag, the boot-start package and a
 * pending lazy-install string. It also offers generic keyed config reads and writes. Callers get
 * an instance through SettingsFactory.getSettings, and the implementation in this package keeps
 * every value as a string property.
 */
package com.zalverex.tm.cpe.core.settings;

import android.content.Context;

public abstract interface Settings {

    public abstract Context getContext();

    public abstract boolean isBootstrap();

    public abstract boolean isCpeInitSuccess();

    public abstract void setCpeInitSuccess(boolean isCpeInitSuccess);

    public abstract void completeBootstrap();

    public abstract void reSetBootstrap();

    public abstract boolean isReboot();

    public abstract void setRebootValue(boolean isReboot);

    public abstract void setRebootParameterKey(String rebootParameterKey);

    public abstract String getCpeFilePath();

    public abstract int getConfigIntValue(String key, int defaultValue);

    public abstract String getConfigStringValue(String key, String defaultValue);

    public abstract void setConfigStringValue(String key, String value);

    public abstract String getRebootParameterKey();

    public abstract boolean isReStartCpe();

    public abstract void setReStartCpe(boolean isReStartCpe);

    public abstract void factoryReset();

    public abstract void setUsbStoragePath(String usbStoragePath);

    public abstract String getUsbStoragePath();

    public abstract void setLockValue(boolean lockFlag);

    public abstract boolean isLocked();

    public abstract void setBootStartApk(String apkPkg);

    public abstract String getBootStartApk();

    /**
     * The lazy-install value is a single string slot: set overwrites it, remove deletes the key,
     * and get reads it back.
     */
    public abstract String getLazyInstall();

    public abstract void removeLazyInstall();

    public abstract void setLazyInstall(String configStr);

}

/*
 * Implements Settings by storing each value as a string property in a DataConfig, writing booleans
 * with String.valueOf and reading them with Boolean.parseBoolean, with a per-key default when a
 * property is absent. The Context is used only to locate the app's files directory. Each flag's
 * getter and setter share one key constant, and factoryReset is built from two of the setters.
 */
package com.zalverex.tm.cpe.core.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.zalverex.tm.cpe.autoconfig.DataConfig;

/**
 * @ClassName: SettingsImpl
 */
public class SettingsImpl implements Settings {
    private static final String TAG = SettingsImpl.class.getSimpleName();

    private static final String IS_BOOTSTRAP_TAG = "is_bootstrap";

    private static final String IS_REBOOT_TAG = "is_reboot";

    private static final String IS_RESTART_CPE = "is_restart_cpe";

    private static final String IS_CPE_INIT_SUCCESS = "is_cpe_init_success";

    private static final String REBOOT_PARAMETERKEY = "reboot_parameterkey";

    private static final String USB_STORAGE_PATH = "usb_storage_path";

    private static final String IS_LOCK_TAG = "is_locked";

    private static final String BOOT_START_APK = "boot_start_apk";

    private static final String LAZY_INSTALL = "lazy_install";

    /**
     * Backing store for every fixed key below and for the generic config methods, which share the
     * same key space, so passing "is_locked" to setConfigStringValue changes what isLocked
     * returns.
     */
    protected DataConfig dataConfig = new DataConfig();

    protected Context mContext;

    public SettingsImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public Context getContext() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#isReboot()
     */
    @Override
    public boolean isReboot() {
        // An absent key defaults to "true". Boolean.parseBoolean yields true only for "true" in
        // any letter case, so a stored value such as "yes" reads as false.
        return Boolean.parseBoolean(dataConfig.getProperty(IS_REBOOT_TAG, "true"));
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#setRebootValue(boolean)
     */
    @SuppressLint("NewApi")
    @Override
    public void setRebootValue(boolean isReboot) {
        dataConfig.setProperty(IS_REBOOT_TAG, String.valueOf(isReboot));
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#setReStartCpe(boolean)
     */
    @SuppressLint("NewApi")
    @Override
    public void setReStartCpe(boolean isReStartCpe) {
        dataConfig.setProperty(IS_RESTART_CPE, String.valueOf(isReStartCpe));
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#isReStartCpe()
     */
    @Override
    public boolean isReStartCpe() {
        // Defaults to false until setReStartCpe(true) stores "true".
        return Boolean.parseBoolean(dataConfig.getProperty(IS_RESTART_CPE, "false"));
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#getCpeFilePath()
     */
    @Override
    public String getCpeFilePath() {
        // Absolute path of the app-private files directory of the Context passed to the
        // constructor.
        return mContext.getFilesDir().getAbsolutePath();
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#isBootstrap()
     */
    @Override
    public boolean isBootstrap() {
        // Reads true until completeBootstrap stores "false"; reSetBootstrap and factoryReset set
        // it back to "true".
        return Boolean.parseBoolean(dataConfig.getProperty(IS_BOOTSTRAP_TAG, "true"));
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#completeBootstrap()
     */
    @SuppressLint("NewApi")
    @Override
    public void completeBootstrap() {
        dataConfig.setProperty(IS_BOOTSTRAP_TAG, "false");
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#getConfigIntValue(java.lang .String, int)
     */
    @Override
    public int getConfigIntValue(String configName, int defaultValue) {
        // The default is turned into text and parsed back, so 30 gives "30" and then 30; a stored
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(dataConfig.getProperty(configName, String.valueOf(defaultValue)));
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#getConfigStringValue(java .lang.String,
     * java.lang.String)
     */
    @Override
    public String getConfigStringValue(String configName, String defaultValue) {
        return dataConfig.getProperty(configName, defaultValue);
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#isCpeInitSuccess()
     */
    @Override
    public boolean isCpeInitSuccess() {
        return Boolean.parseBoolean(dataConfig.getProperty(IS_CPE_INIT_SUCCESS, "false"));
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#setCpeInitSuccess(boolean)
     */
    @SuppressLint("NewApi")
    @Override
    public void setCpeInitSuccess(boolean isInitSuccess) {
        Log.d(TAG, "init cpe: " + String.valueOf(isInitSuccess));
        // Logged before storing, so each call, including the one made from factoryReset, shows up
        // in the log.
        dataConfig.setProperty(IS_CPE_INIT_SUCCESS, String.valueOf(isInitSuccess));
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#reSetBootstrap()
     */
    @SuppressLint("NewApi")
    @Override
    public void reSetBootstrap() {
        dataConfig.setProperty(IS_BOOTSTRAP_TAG, "true");
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#setRebootParameterKey(java .lang.String)
     */
    @SuppressLint("NewApi")
    @Override
    public void setRebootParameterKey(String parameterKey) {
        dataConfig.setProperty(REBOOT_PARAMETERKEY, parameterKey);
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.settings.Settings#getRebootParameterKey()
     */
    @Override
    public String getRebootParameterKey() {
        // Returns an empty string, not null, when no key has been stored.
        return dataConfig.getProperty(REBOOT_PARAMETERKEY, "");
    }

    @Override
    public void factoryReset() {
        // Only the bootstrap and init-success flags are reset; the reboot, restart, lock, USB
        // path, boot-start package and lazy-install values keep what was stored.
        reSetBootstrap();
        setCpeInitSuccess(false);
    }

    @Override
    public void setUsbStoragePath(String usbStoragePath) {
        dataConfig.setProperty(USB_STORAGE_PATH, usbStoragePath);

    }

    @Override
    public String getUsbStoragePath() {
        // Empty string when no USB path has been stored.
        return dataConfig.getProperty(USB_STORAGE_PATH, "");
    }

    @Override
    public void setLockValue(boolean lockFlag) {
        dataConfig.setProperty(IS_LOCK_TAG, String.valueOf(lockFlag));

    }

    @Override
    public boolean isLocked() {
        // Reads as unlocked until setLockValue(true) stores "true".
        return Boolean.parseBoolean(dataConfig.getProperty(IS_LOCK_TAG, "false"));
    }

    @Override
    public void setBootStartApk(String apkPkg) {
        dataConfig.setProperty(BOOT_START_APK, apkPkg);
    }

    @Override
    public String getBootStartApk() {
        return dataConfig.getProperty(BOOT_START_APK, "");
    }

    @Override
    public void setConfigStringValue(String key, String value) {
        dataConfig.setProperty(key, value);

    }

    @Override
    public String getLazyInstall() {
        return dataConfig.getProperty(LAZY_INSTALL, "");
    }

    @Override
    public void removeLazyInstall() {
        // Deletes the key rather than storing an empty string, so getLazyInstall then returns ""
        // from its default.
        dataConfig.removeProperty(LAZY_INSTALL);

    }

    @Override
    public void setLazyInstall(String configStr) {
        dataConfig.setProperty(LAZY_INSTALL, configStr);

    }

}

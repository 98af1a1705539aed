/*
 * Mutable holder for one upgrade session's settings and results: server address, device and app
 * identity, current and offered version details, install type and download directory. UpgradeTask
 * keeps a single instance, fills the device, app and path fields in init, and passes the same
 * object to the IUpgrade implementation. It later reads the app name and new version name back to
 * build the update prompt.
 */
package com.ralrinia.tms.upgrade;

/**
 * 升级对象
 */
public class UpgradeBean {

    /**
     * Default server address; UpgradeTask.init replaces it only when given a non-null service URL,
     * so a later init with null keeps whatever was last set.
     */
    private String serverUrl = "http://upgrade.example/interface/clientService.jsp";

    private String deviceCode;

    /**
     * Starts at 0 and is passed unchanged to IUpgrade.install; UpgradeTask closes its progress
     * dialog before installing only when this equals 2.
     */
    private int installTyle = 0;

    private String bbNO;

    private String upgradeUrl;

    private String pkgName;

    /**
     * Filled from the running package's versionCode by UpgradeTask; it keeps its old value if the
     * package lookup fails.
     */
    private int currVersionCode;

    private String newVersionCode;

    private String newVersionDesc;

    private String newVersionFileSize;

    private String newVersionName;

    /**
     * Zero means not yet known; UpgradeTask.init fills it from the OS version only while it is
     * zero or negative.
     */
    private int sysVersion;

    /**
     * UpgradeTask.init always overwrites this default, with the caller's path or with /data/data/
     * plus the package name.
     */
    private String downLoadPath = "/data/tmp";

    private String appName;

    public int getInstallTyle() {
        return installTyle;
    }

    public void setInstallTyle(int installTyle) {
        this.installTyle = installTyle;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }

    public String getBbNO() {
        return bbNO;
    }

    public void setBbNO(String bbNO) {
        this.bbNO = bbNO;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getCurrVersionCode() {
        return currVersionCode;
    }

    public void setCurrVersionCode(int currVersionCode) {
        this.currVersionCode = currVersionCode;
    }

    public int getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(int sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }


    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public String getNewVersionDesc() {
        return newVersionDesc;
    }

    public void setNewVersionDesc(String newVersionDesc) {
        this.newVersionDesc = newVersionDesc;
    }

    public String getNewVersionFileSize() {
        return newVersionFileSize;
    }

    public void setNewVersionFileSize(String newVersionFileSize) {
        this.newVersionFileSize = newVersionFileSize;
    }

    public String getNewVersionCode() {
        return newVersionCode;
    }

    public void setNewVersionCode(String newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

}

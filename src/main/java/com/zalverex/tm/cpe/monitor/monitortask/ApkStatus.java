package com.zalverex.tm.cpe.monitor.monitortask;

import java.io.Serializable;

/**
 * Serializable usage record for one app. All fields are Strings, so counts and times are kept as
 * text with no format enforced here.
 */
public class ApkStatus implements Serializable {
    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 4162783501734914688L;

    private String apkPkgName;

    private String usageCount;

    private String usageTime;

    private String appName;

    /**
     * Field names are part of the default serialized form, so renaming breaks older data.
     */
    private String appVsersion;

    /**
     * @return the apkPkgName
     */
    public String getApkPkgName() {
        return apkPkgName;
    }

    /**
     * @param apkPkgName the apkPkgName to set
     */
    public void setApkPkgName(String apkPkgName) {
        this.apkPkgName = apkPkgName;
    }

    /**
     * @return the usageCount
     */
    public String getUsageCount() {
        return usageCount;
    }

    /**
     * @param usageCount the usageCount to set
     */
    public void setUsageCount(String usageCount) {
        this.usageCount = usageCount;
    }

    /**
     * @return the usageTime
     */
    public String getUsageTime() {
        return usageTime;
    }

    /**
     * @param usageTime the usageTime to set
     */
    public void setUsageTime(String usageTime) {
        this.usageTime = usageTime;
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * @return the appVsersion
     */
    public String getAppVsersion() {
        return appVsersion;
    }

    /**
     * @param appVsersion the appVsersion to set
     */
    public void setAppVsersion(String appVsersion) {
        this.appVsersion = appVsersion;
    }

}

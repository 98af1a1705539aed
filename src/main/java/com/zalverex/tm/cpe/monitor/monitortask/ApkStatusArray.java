/*
 * Serializable wrapper holding one list of ApkStatus entries, so the whole list can be saved to a
 * file and read back as a single object.
 */
package com.zalverex.tm.cpe.monitor.monitortask;

import java.io.Serializable;
import java.util.List;

public class ApkStatusArray implements Serializable {
    private static final long serialVersionUID = 74016632784679727L;
    private List<ApkStatus> apkStatusList;

    /**
     * @return the apkStatusList
     */
    public List<ApkStatus> getApkStatusList() {
        return apkStatusList;
    }

    /**
     * @param apkStatusList the apkStatusList to set
     */
    public void setApkStatusList(List<ApkStatus> apkStatusList) {
        this.apkStatusList = apkStatusList;
    }

}

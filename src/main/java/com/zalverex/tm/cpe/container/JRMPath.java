/*
 * Builds component and app ".apk" file paths by joining a name to the mutable directories in
 * JRMContants, so each result reflects any earlier init call.
 */
package com.zalverex.tm.cpe.container;

import java.io.File;

public class JRMPath extends JRMContants {

    public static final String getCmpDownloadPath(String cmpName) {
        return DOWNLOAD_LOCAL_PATH + cmpName + COMPONENT;
    }
    public static final String getAppDownloadPath(String cmpName) {
        return APP_DOWNLOAD_PATH + cmpName + COMPONENT;
    }
    public static final String getCmpPath(String cmpName) {
        return CMP_CACHE_PATH + File.separator + cmpName + COMPONENT;
    }

    /**
     * Hardcoded under /data/data, so init does not affect it.
     */
    public static final String getSoPath(String pkgName) {
        return "/data/data/"+pkgName+"/lib/";
    }



}

package com.zalverex.tm.cpe.core;

/**
 * Remote addresses used by the cpe.
 */
public class CpeAddress {

    /**
     * {0} is a placeholder for a value substituted with MessageFormat-style formatting.
     */
    public static final String HOME_URL = "http://home.example:8013/TMS/tmsupload/{0}.json";
    
    public static final String CHECK_URL="http://upgrade.example:8013/TMS/tmsupload/upgrade/xn/com.valdafen.tm.cpe.json";

}

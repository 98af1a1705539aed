/*
 * Shared constants for the monitor tasks: file names for saved app status and shown message ids,
 * intent action strings, and numeric timing and retry values.
 */
package com.zalverex.tm.cpe.monitor.monitortask;

public class MonitorConstants {
    public final static String APK_STATUS_FILE_NAME = "apkStatus.txt";
    public final static String SHOWN_MESSAGE_ID = "shown_messages_id.txt";
    public final static long SAVE_APP_STATUS_TIME = 20000;
    public static final String KEEPALIVE_INTENT_ACTION =
            "com.valdafen.tm.keepalive";
    public static final String NETDESKMONITOR_INTENT_ACTION =
            "com.valdafen.tm.netdeskmonitor";
    public static final String SAVE_APP_STATUS_ACTION =
            "com.valdafen.tm.saveappstatus";
    public static final String HEALTHY_CYCLE_ACTION =
            "com.valdafen.tm.healthycycle";
    public static final String LOCK_SCREEN_ACTION =
            "com.valdafen.tm.lockscreen";
    /**
     * 60 * 60 = 3600; multiplied by SLEEP_UNIT it gives 3,600,000.
     */
    public final static long SLEEP_TIME = 60 * 60;

    public final static long SLEEP_UNIT = 1000;

    public final static long CHECK_TIMES = 5; // 5 times

    /**
     * 3 * 1000 = 3000.
     */
    public final static long LOCK_SCREEN = 3 * 1000;
}

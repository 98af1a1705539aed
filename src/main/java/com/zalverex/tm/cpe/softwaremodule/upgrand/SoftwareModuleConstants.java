package com.zalverex.tm.cpe.softwaremodule.upgrand;

/**
 * constant class for the software module.
 */
public class SoftwareModuleConstants {
    /** download action **/
    public static final int DOWNLOAD = 0x10001;

    /** uninstall action **/
    public static final int UNINSTALL = 0x10002;

    /** start action **/
    public static final int START = 0x10003;

    /** stop action **/
    public static final int STOP = 0x10004;
    
    /**
     * Action and event codes continue the 0x10001 sequence, and every value must stay distinct.
     */
    public static final int INSTALL = 0x10005;

    /**
     * Event codes for connection success, connection failure and wallpaper change.
     */
    public static final int ONCONNECTSUCCESS = 0x10006;
    public static final int ONCONNECTFAIL = 0x10007;
    public static final int ONCHANGEWALLPAPER = 0x10008;
    
    
    /** the max reconnect times **/
    public static final int MAXRECONNECTTIMES = 10;

    /** the key for encoding value **/
    public static final String KEY = "JCheeXN0ZW1fc2VydmVyanJt";

    /** code of downloading operation **/
    public static final String DOWNLOAD_IMAGE = "X Jrm Force Upgrade Image";
    
    /** code of downloading operation **/
    public static final String DOWNLOAD_IMAGE_WITH_NOTYFY = "1 Firmware Upgrade Image";

    
    /**
     * File type strings for logo, app, wallpaper and boot sound downloads, written in the same
     * form as DOWNLOAD_IMAGE.
     */
    public static final String DOWNLOAD_LOGO = "X Jrm Boot Logo File";
    public static final String DOWNLOAD_APP = "X Jrm Boot App File";
    public static final String DOWNLOAD_WALLPAPER_FILE = "X Jrm Wallpaper File";
    public static final String DOWNLOAD_BOOT_SOUND_FILE = "X Jrm Boot Sound File";

    /** download new version failed code **/
    public static final int NET_EXCEPTION = 1;

    /** download new version failed code **/
    public static final int IO_EXCEPTION = 2;

    /** download new version failed code **/
    public static final int DOWNLOAD_EXCEPTION = 3;

    /** default download path **/
    public static final String DOWNLOAD_DEFAULT_PATH = "/data/tmp";

    /** full percent **/
    public static final int FULL_PERCENT = 100;
    
    /**
     * 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
     */
    public static final long DEFAULT_WALLPAPER_INTERVAL = 10 * 60 * 1000;

    /** boot_start_apk define **/
    public static final String BOOT_START_APK = "boot_start_apk";
    /**
     * A bare directory name with no path separator.
     */
    public static final String WALLPAPER_DIR = "wallpaper";
    
    /** app type **/
    public static final String APP_TYPE_SENDHOME = "SendHome";

    /**
     * App type names that sit alongside APP_TYPE_SENDHOME.
     */
    public static final String APP_TYPE_CHANGETHEME = "ChangeTheme";

    public static final String APP_TYPE_DEFAULTLAUNCH = "DefaultLaunch";

    public static final String APP_TYPE_BOOTSTARTAPP = "BootStartApp";

    public static final String APP_TYPE_UNINSTALL = "AppUninstall";
}

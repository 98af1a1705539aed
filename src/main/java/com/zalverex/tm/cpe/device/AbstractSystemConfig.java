/*
 * Exposes device identity values (manufacturer, OUI, product class, serial number, hardware
 * version, boot-start app) by key. Each key is looked up first in a local map and otherwise
 * through the abstract getConfig. The shared instance returned by getSystemConfig is an anonymous
 * subclass whose getConfig delegates to a new SystemConfigImpl, which reads a config file loaded
 * once per class. The software version skips this path and comes from the build properties.
 */
package com.zalverex.tm.cpe.device;

import android.content.Context;
import android.util.Log;

import com.zalverex.tm.cpe.device.impl.SystemConfigImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: AbstractSystemConfig
 * @Description: get device info from system config.
 */

public abstract class AbstractSystemConfig {

    protected static enum ConfigType {
        FILE, ENV
    }

    private static final String TAG = AbstractSystemConfig.class.getName();

    /**
     * Empty, so every key below equals its literal name, for example "CUC_CPE_MAC" for the serial
     * number.
     */
    protected static final String PREFIX = "";

    private static final String MANUFACTURER = PREFIX + "CUC_CPE_MANUFACTURER";

    private static final String MANUFACTUREROUI = PREFIX + "CUC_CPE_OUI";

    private static final String PRODUCTCLASS = PREFIX + "CUC_CPE_PRODUCTCLASS";

    private static final String SERIALNUMBER = PREFIX + "CUC_CPE_MAC";

    private static final String HARDWAREVERSION = PREFIX + "CUC_CPE_HARDWAREVER";

    private static final String CUC_CPE_BOOTSTARTAPP = PREFIX + "CUC_CPE_BOOTSTARTAPP";

    protected static final String VERSIONRELEASE = PREFIX + "ro.build.version.incremental";

    private static final String DEXFILENAME = "deviceInfo.dex";

    private static final String CLASSNAME = "com.valdafen.tm.device.impl.DynamicImpl";

    private Map<String, String> deviceInfo = new HashMap<String, String>();

    private static volatile AbstractSystemConfig mInstance = new AbstractSystemConfig() {
        public String getConfig(String key) {
            return new SystemConfigImpl().getConfig(key);
        }
    };

    /**
     * The context argument is not read; every caller gets the same static instance.
     */
    public static AbstractSystemConfig getSystemConfig(Context context) {
        return mInstance;
    }

    public String getManufacturer() {
        return getInfo(MANUFACTURER);
    }

    public String getManufacturerOUI() {
        return getInfo(MANUFACTUREROUI);
    }

    public String getProductClass() {
        return getInfo(PRODUCTCLASS);
    }

    public String getSerialNumber() {
        return getInfo(SERIALNUMBER);
    }

    public String getHardwareVersion() {
        return getInfo(HARDWAREVERSION);
    }

    public String getSoftwareVersion() {
        Log.d(TAG, "---getSoftwareVersion");
        return new SystemConfigImpl().getBuildConfig(VERSIONRELEASE);
    }

    public String getBootStartAPK() {
        return getInfo(CUC_CPE_BOOTSTARTAPP);
    }

    /*
     * Uses the cached device info if present, otherwise falls back to getConfig.
     */
    private String getInfo(String key) {
        String value = deviceInfo.get(key);
        // Null and empty map values both fall through to getConfig, so the map never supplies an
        // empty string.
        if (!StringUtils.isNotEmpty(value)) {
            return getConfig(key);
        }
        return value;
    }

    public abstract String getConfig(String key);
}

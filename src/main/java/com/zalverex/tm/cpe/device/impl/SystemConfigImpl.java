/*
 * Reads key-value properties from a device config file and from the system build properties,
 * loading both once in a static initializer when the class is first used. Each file's ConfigType
 * records whether it was loaded, and getConfig and getBuildConfig return the file value only when
 * it is FILE, otherwise null. Instances hold no state, so creating one per lookup reuses the same
 * static Properties.
 */
package com.zalverex.tm.cpe.device.impl;

import android.util.Log;

import com.zalverex.tm.cpe.device.AbstractSystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class SystemConfigImpl extends AbstractSystemConfig {

    private static final String CONFIGPATH = "/system/etc/cpe_init.cfg";

    private static final String BUILDPATH = "/system/build.prop";

    private static Properties mProperties = null;

    private static Properties mBuildProperties = null;

    private static ConfigType configType;

    private static ConfigType buildType;

    static {
        // If the file exists but loading throws, the exception is printed and configType stays
        // null, so getConfig returns null just as in the ENV case.
        File cfgFile = new File(CONFIGPATH);
        if (cfgFile.exists()) {
            mProperties = new Properties();
            try {
                mProperties.load(new FileInputStream(cfgFile));
                configType = ConfigType.FILE;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            configType = ConfigType.ENV;
        }

        File buildfile = new File(BUILDPATH);
        if (buildfile.exists()) {
            mBuildProperties = new Properties();
            try {
                mBuildProperties.load(new FileInputStream(buildfile));
                buildType = ConfigType.FILE;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            buildType = ConfigType.ENV;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.device.AbstractSystemConfig#getConfig(java.lang.String)
     */
    @Override
    public String getConfig(String key) {
        if (configType == ConfigType.FILE) {
            // Properties.getProperty returns null for a key the file does not define.
            return mProperties.getProperty(key);
        }
        return null;
    }

    public String getBuildConfig(String key) {
        Log.d("SystemConfigImpl", "getBuildConfig");
        if (buildType == ConfigType.FILE) {
            Log.d("system version is: ",
                    String.valueOf(mBuildProperties.getProperty(key)) + "property name : " + key);
            return mBuildProperties.getProperty(key);
        }
        return null;
    }
}

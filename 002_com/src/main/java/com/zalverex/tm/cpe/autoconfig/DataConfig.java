/*
 * Stores key/value settings in one properties file under /data/cpe/files, shared by every instance
 * through a static table. When the class loads, it creates the file with default entries if the
 * file is absent, then loads it into memory. getProperty reads only from memory. setProperty
 * updates memory and then rewrites the whole file from the table. An existing file is loaded as it
 * is, so defaults added to the list later never reach it.
 */
package com.zalverex.tm.cpe.autoconfig;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class DataConfig {
    private static final String TAG = DataConfig.class.getSimpleName();
    private static final String CONFIGPATH = "/data/cpe/files/cpe_data.cfg";
    /**
     * Each constant is a complete "key=value" line written to a new file; entries with nothing
     * after "=" default to an empty string.
     */
    private final static String MODEFORLOCKSCREENFLAG = "com.valdafen.biaoqi.iappstore.lockscreen.lockflag" + "=0";
    private static final String sslKey = "com.mstar.iptv.jetty.pref_ssl" + "=false";
    private static final String nioKey = "com.mstar.iptv.jetty.pref_nio" + "=true";
    private static final String portKey = "com.mstar.iptv.jetty.pref.port" + "=8080";
    private static final String sslPortKey = "com.mstar.iptv.jetty.pref.sslport" + "=8843";
    private static final String keystorePwdKey = "com.mstar.iptv.jetty.pref.keystore.pwd" + "=OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4";
    private static final String keymgrPwdKey = "com.mstar.iptv.jetty.pref.keymgr.pwd" + "=OBF:1u2u1wml1z7s1z7a1wnl1u2g";
    private static final String truststorePwdKey = "com.mstar.iptv.jetty.pref.truststore.pwd" + "=OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4";
    private static final String keystoreFileKey = "com.mstar.iptv.jetty.pref.keystore.file" + "=Keystore Filename";
    private static final String truststoreFileKey = "com.mstar.iptv.jetty.pref.truststore.file" + "=Truststore Filename";
    private static final String pwdKey = "com.mstar.iptv.jetty.pref.pwd" + "=PASSWORD_PLACEHOLDER";
    /**
     * 105075 is the value callers treat as "no bbno yet".
     */
    private static final String BBNO ="bbno" + "=" + "105075";
    private static final String PRODUCT_CLASS="product_class" + "=" + "";
    private static final String IS_BOOTSTRAP_TAG = "is_bootstrap" + "=true";
    private static final String IS_REBOOT_TAG = "is_reboot" + "=true";
    private static final String IS_RESTART_CPE = "is_restart_cpe" + "=false";
    private static final String IS_CPE_INIT_SUCCESS = "is_cpe_init_success" + "=false";
    private static final String REBOOT_PARAMETERKEY = "reboot_parameterkey" + "=";
    private static final String USB_STORAGE_PATH = "usb_storage_path" + "=";
    private static final String IS_LOCK_TAG = "is_locked" + "=false";
    private static final String BOOT_START_APK = "boot_start_apk" + "=";
    private static final String LAZY_INSTALL = "lazy_install" + "=";
    /**
     * Sets the order in which lines are written to a new file.
     */
    private static final String[] STRING_ARRAY = { MODEFORLOCKSCREENFLAG, IS_BOOTSTRAP_TAG, IS_REBOOT_TAG, IS_RESTART_CPE, IS_CPE_INIT_SUCCESS, REBOOT_PARAMETERKEY, USB_STORAGE_PATH,
            IS_LOCK_TAG, BOOT_START_APK, LAZY_INSTALL, sslKey, nioKey, portKey, sslPortKey, keystorePwdKey, keymgrPwdKey, truststorePwdKey, keystoreFileKey, truststoreFileKey, pwdKey, BBNO, PRODUCT_CLASS};
    /**
     * Stays null if the file neither existed nor could be created; a failed load leaves it empty
     * but non-null.
     */
    private static Properties mProperties = null;
    

    static {
        // Runs once per class load, before any instance method can read the table.
        File configFile = new File(CONFIGPATH);

        // 当配置文件不存在时，创建配置文件，并将默认的BOOTSTRAP TAG写人文件中。
        if (!configFile.exists()) {
            // Defaults are written only to a file created here, never to an existing one.
            if (createFile(CONFIGPATH)) {
                writeDefaults(CONFIGPATH);
            }
        }
        if (configFile.exists()) {
            mProperties = new Properties();

            try {
                mProperties.load(new FileInputStream(configFile));
            } catch (FileNotFoundException e) {
                Log.d(TAG, e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns false for a path ending in a separator, for an existing file, or when the parent
     * folder or the file cannot be created; true only if createNewFile made it.
     */
    private static boolean createFile(String destFileName) {
        if (destFileName.endsWith(File.separator)) {
            Log.d(TAG, "创建单个文件" + destFileName + "失败，目标文件不能为目录！");

            return false;
        }

        File file = new File(destFileName);

        if (file.exists()) {
            Log.d(TAG, "创建单个文件" + destFileName + "失败，目标文件已存在！");

            return false;
        }

        // Missing parent folders are made first, because createNewFile does not make them.
        if (!file.getParentFile().exists()) {
            Log.d(TAG, "目标文件所在目录不存在，准备创建它！");

            if (!file.getParentFile().mkdirs()) {
                Log.d(TAG, "创建目标文件所在目录失败！");

                return false;
            }
        }

        try {
            if (file.createNewFile()) {
                Log.d(TAG, "创建单个文件" + destFileName + "成功！");

                return true;
            } else {
                Log.d(TAG, "创建单个文件" + destFileName + "失败！");

                return false;
            }
        } catch (IOException e) {
            Log.d(TAG, "创建单个文件" + destFileName + "失败！" + e.getMessage());

            return false;
        }
    }

    /**
     * Write errors are only logged, so a partly written file can remain and will be loaded as it
     * is.
     */
    private static void writeDefaults(String filePath) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            fos = new FileOutputStream(new File(filePath));
            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            // Lines end in CRLF; Properties.load accepts either line ending.
            for (String line : STRING_ARRAY) {
                bw.write(line + "\r\n");
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());

        } finally {
            try {
                if (bw != null)
                        bw.close();
                if (osw != null)
                        osw.close();
                if (fos != null)
                        fos.close();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * The default is returned when the key is absent; a key present with an empty value returns
     * the empty string.
     */
    public String getProperty(String name, String defualtValue) {
        return mProperties.getProperty(name, defualtValue);
    }

    public synchronized void setProperty(String name, String value) {
        Log.d(TAG, "setProperty name:" + name + ",value:" + value);

        OutputStream os = null;
        try {
            // Opening the stream truncates the file at once, and store then writes every entry in
            // the table, not only the changed one.
            os = new FileOutputStream(CONFIGPATH);
            mProperties.setProperty(name, value);
            mProperties.store(os, null);

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());

        } finally {
            try {
                if (os != null) {
                    os.flush();
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Changes only the in-memory table; the file loses the key only when a later setProperty
     * stores the table.
     */
    public void removeProperty(String name) {
        mProperties.remove(name);
    }
}

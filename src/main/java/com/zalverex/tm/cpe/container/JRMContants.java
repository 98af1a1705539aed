/*
 * Holds the container's settings as static fields: storage paths derived from DATA_DIR, file
 * suffixes, component type names, service action names, JSON request templates and service URLs.
 * The path fields are mutable and are computed from the default DATA_DIR when the class loads.
 * init(data_dir) rewrites them together with the three File fields, so code that reads paths
 * should run after init. JRMPath builds file names from these fields.
 */
package com.zalverex.tm.cpe.container;

import android.util.Log;

import java.io.File;

public class JRMContants {
    /**
     * Every derived path below starts with this prefix followed by "/", which is what init
     * searches for when it rebases them.
     */
    public static String DATA_DIR = "/data/data/com.valdafen.container";
    public static String CMP_CACHE_PATH = JRMContants.DATA_DIR + "/cmps";
    /**
     * facturer and specialNumber start as null, and nothing in this class assigns them.
     */
    public static  String facturer = null;
    public static String specialNumber = null;
    public static String CMP_CONFIG_CACHE_PATH = JRMContants.DATA_DIR +  "/cmp_config";

    public static String CORE_CONFIG_CACHE_PATH = JRMContants.DATA_DIR + "/core";
    public static final String COMPONENTS = "components";
    public static final String JRM_VERSION = "version";
    public static String CER_DIR = JRMContants.DATA_DIR + "/author";
    public static String CER_BAK = JRMContants.DATA_DIR + "/cerbak";
    /**
     * This path and the ones after it end with "/", so callers append a name directly;
     * CMP_CACHE_PATH has no trailing slash, so getCmpPath inserts a separator.
     */
    public static String DOWNLOAD_LOCAL_PATH = JRMContants.DATA_DIR + "/jrmcmptemp/";
    public static String APP_DOWNLOAD_PATH = JRMContants.DATA_DIR + "/appStoretemp";
    public static String CMP_OPT_TEMP = JRMContants.DATA_DIR + "/cmpopt_temp/";
    public static String CMP_APK_UNZIP_DIR = JRMContants.DATA_DIR + "/cmp_unzipdir/";

    /**
     * This path is final and does not use DATA_DIR, so init leaves it as it is.
     */
    public static final String CMPPATH = "/data/data/com.valdafen.cmp/cmp/";

    public static final String NETCER_DOT = ".cer";
    public static final String FACTORYCER_DOT = ".cerp";
    public static final String COMPONENT = ".apk";
    public static final String COMPONENT_CONFIG = ".xml";
    public static final String IS_AUTO_COPY = "copy";
    public static final String IS_COMPONENT_APK_COPY = "copy_apk";
    public static final String IS_UPGRADE_VERSION = "version";
    /**
     * These File objects hold the path as it was at class load, and init replaces them with new
     * objects; a File reference taken before init keeps the old path.
     */
    public static File CMP_CONFIG_DIR = new File(CMP_CONFIG_CACHE_PATH);
    public static File CORE_CMP_CONFIG_DIR = new File(CORE_CONFIG_CACHE_PATH);
    public static File CMP_FILE_DIR = new File(CMP_CACHE_PATH);

    public static final String JRMCOMPONET_BUILT_IN_TYPE = "built-in";
    public static final String JRMCOMPONET_APP_TYPE = "app";

    public static final String PRODUCT = "03";

    public static final String ISTARTUPAD_ACTION = "com.valdafen.startupad.IStartupADService";
    public static final String IVVOIPSERVICE_ACTION = "com.valdafen.vvoip.IVVoipService";
    public static final String IAUTHSERVICE_ACTION = "com.valdafen.service.core.authorize.IAuthService";
    public static final String ITVDEVICEINFO_ACTION = "com.valdafen.service.core.authorize.ITvDeviceInfo";
    public static final String ILOGSERVICE_ACTION = "com.valdafen.service.core.statistics.ILogService";
    public static final String IMOUSECONTROLSERVICE_ACTION = "com.valdafen.service.core.mouse.IMouseService";
    public static final String ISAMBASERVICE_ACTION = "com.valdafen.samba.ISambaService";
    /**
     * The #em#, #pw#, #cid#, #id# and #tk# tokens are literal placeholders in the template, and
     * this class does no substitution.
     */
    public static final String REGUSERLOGIN_REQUEST_JSON = "{\"ns\":\"UserManage\",\"nm\":\"RegUserLogin\",\"op\":1,\"bd\":{\"em\":\"#em#\",\"pw\":\"#pw#\",\"cid\":\"#cid#\"}}";
    public static final String GETAPPAUTH_REQUEST_JSON = "{\"ns\":\"AppStore\",\"nm\":\"GetComAuth\",\"op\":0,\"bd\":{\"id\":\"#id#\",\"tk\":\"#tk#\"}}";

    /**
     * URL is not final, unlike the other service URLs, so any code can reassign it.
     */
    public static String URL ="http://voip.example/interface/voipService.jsp";
    public static final String APPSTOREURL = "http://appstore.example/interface/clientService.jsp";
    public static final String MATION_CER_PATH = "/data/data/ServiceContainer";

    public static final String UMSERVICE_URL = "http://um.example:8012/um/services/UMService?wsdl";
    public static final String UMSERVICE_URL_BEAN = "http://bean.um.bq.com/xsd";
    public static final String UMSERVICE_URL_SERVICE = "http://service.bq.com/xsd";

    /**
     * LOGINE_TOKEN starts empty and is mutable shared state.
     */
    public static String LOGINE_TOKEN = "";
    public static String LIC_NAME = ".lic";
    public static String HAIER_SPECIALNUM = "HR00A3000000TV00";
    /**
     * Rebases each path from the current DATA_DIR onto data_dir, e.g.
     * "/data/data/com.valdafen.container/cmps" becomes data_dir + "/cmps". DATA_DIR has to be updated
     * last, because each replace searches for the old prefix. A second call rebases from the
     * previous data_dir. The CMPPATH constant is left unchanged.
     */
    public static void init(String data_dir) {
        CMP_CONFIG_CACHE_PATH = CMP_CONFIG_CACHE_PATH.replace(DATA_DIR + "/", data_dir + "/");
        CORE_CONFIG_CACHE_PATH = CORE_CONFIG_CACHE_PATH.replace(DATA_DIR + "/", data_dir + "/");
        CER_DIR = CER_DIR.replace(DATA_DIR + "/", data_dir + "/");
        CER_BAK = CER_BAK.replace(DATA_DIR + "/", data_dir + "/");
        CMP_CACHE_PATH = CMP_CACHE_PATH.replace(DATA_DIR + "/", data_dir + "/");
        DOWNLOAD_LOCAL_PATH = DOWNLOAD_LOCAL_PATH.replace(DATA_DIR + "/", data_dir + "/");
        APP_DOWNLOAD_PATH = APP_DOWNLOAD_PATH.replace(DATA_DIR + "/", data_dir + "/");
        CMP_OPT_TEMP = CMP_OPT_TEMP.replace(DATA_DIR + "/", data_dir + "/");
        CMP_APK_UNZIP_DIR = CMP_APK_UNZIP_DIR.replace(DATA_DIR + "/", data_dir + "/");
        DATA_DIR = data_dir;

        // Only seven paths are logged; CMP_OPT_TEMP and CMP_APK_UNZIP_DIR are rebased but not
        // printed.
        Log.d("JRMContants", "CMP_CONFIG_CACHE_PATH:" + CMP_CONFIG_CACHE_PATH);
        Log.d("JRMContants", "CORE_CONFIG_CACHE_PATH:" + CORE_CONFIG_CACHE_PATH);
        Log.d("JRMContants", "CER_DIR:" + CER_DIR);
        Log.d("JRMContants", "CER_BAK:" + CER_BAK);
        Log.d("JRMContants", "CMP_CACHE_PATH:" + CMP_CACHE_PATH);
        Log.d("JRMContants", "DOWNLOADLOCALPATH:" + DOWNLOAD_LOCAL_PATH);
        Log.d("JRMContants", "APPDOWNLOADPATH:" + APP_DOWNLOAD_PATH);

        // Rebuilt from the rebased strings. A data_dir ending in "/" gives doubled separators,
        // e.g. "/x/" turns the cmps path into "/x//cmps".
        CMP_CONFIG_DIR = new File(CMP_CONFIG_CACHE_PATH);
        CORE_CMP_CONFIG_DIR = new File(CORE_CONFIG_CACHE_PATH);
        CMP_FILE_DIR = new File(CMP_CACHE_PATH);

    }
}

/*
 * Gathers per-app launch counts and usage times from the system usage statistics service into
 * ApkStatus entries, then saves or exports them. getApkStatus reaches the hidden service by
 * reflection and fills an ApkStatusArray. serializableToFile and deSerializableFromFile save and
 * reload that array as one object in a fixed file under the external path. parseToJsonArray turns
 * an array into JSON objects keyed by the ApkStatus field names.
 */
package com.zalverex.tm.cpe.monitor.monitortask;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.zalverex.tm.common.StorageUtil;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.softwaremodule.upgrand.FileUtil;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBehavioMonitorTask {
    private static final JrmLogger LOG = JrmLoggerFactory
            .getInstance(UserBehavioMonitorTask.class);

    /**
     * Never returns null. Records of packages that are no longer installed are skipped. Any other
     * failure, such as a missing hidden class, method or field, is logged and ends the walk,
     * leaving only the entries added so far.
     */
    public static ApkStatusArray getApkStatus(Context context) {

        PackageManager packageManager = context.getPackageManager();
        ApkStatusArray apkStatusArray = new ApkStatusArray();
        List<ApkStatus> apkStatusList = new ArrayList<ApkStatus>();
        // The list is attached before it is filled, so entries added before an exception stay in
        // the returned array.
        apkStatusArray.setApkStatusList(apkStatusList);
        try {
            // get ServiceManager Class.
            Class<?> cServiceManager = Class.forName("android.os.ServiceManager");

            // get ServiceManager Method.
            // public static IBinder getService(String name)
            Method mGetService = cServiceManager.getMethod("getService",
                    String.class);
            // This is a static method, so the receiver is null; the binder it returns is wrapped
            // by asInterface before use.
            Object oRemoteService = mGetService.invoke(null, "usagestats");

            // get IusageStats$Stub Class.
            Class<?> cStub = Class
                    .forName("com.android.internal.app.IUsageStats$Stub");
            // reflect asInterface method and get iUsageStats.
            Method mUsageStatsService = cStub.getMethod("asInterface",
                    IBinder.class);
            Object oIUsageStats = mUsageStatsService.invoke(null,
                    oRemoteService);

            // get IUsageStats Class.
            Class<?> cIUsageStatus = Class
                    .forName("com.android.internal.app.IUsageStats");
            // get getAllPkgUsageStats method.
            // public abstract PkgUsageStats[] getAllPkgUsageStats() throws RemoteException;
            Method mGetAllPkgUsageStats = cIUsageStatus.getMethod(
                    "getAllPkgUsageStats", new Class[] {});
            // A null result makes the loop below throw, which the outer catch turns into an empty
            // list.
            Object[] oPkgUsageStatsArray = (Object[]) mGetAllPkgUsageStats
                    .invoke(oIUsageStats, new Object[] {});

            Class<?> cPkgUsageStats = Class
                    .forName("com.android.internal.os.PkgUsageStats");
            for (Object pkgUsageStats : oPkgUsageStatsArray) {
                // Each field is looked up by name for every record; if one is absent,
                // NoSuchFieldException stops the walk at the first record.
                String packageName = (String) cPkgUsageStats.getDeclaredField(
                        "packageName").get(pkgUsageStats);
                int launchCount = cPkgUsageStats.getDeclaredField("launchCount")
                        .getInt(pkgUsageStats);
                long usageTime = cPkgUsageStats.getDeclaredField("usageTime")
                        .getLong(pkgUsageStats);
                // cap usage time at two days
                if (usageTime > 2 * 24 * 60 * 60 * 1000) {
                    // 2 * 24 * 60 * 60 * 1000 = 172,800,000, which fits in an int; a raw value of
                    // 200,000,000 is stored as 172,800,000.
                    usageTime = 2 * 24 * 60 * 60 * 1000;
                }
                LOG.info(packageName + ":" + launchCount + ":" + usageTime);

                PackageInfo pkgInfo;
                try {
                    pkgInfo = packageManager.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // uninstalled since its usage was recorded
                    continue;
                }
                ApkStatus apkStatus = new ApkStatus();
                apkStatus.setApkPkgName(packageName);
                apkStatus.setUsageCount(String.valueOf(launchCount));
                apkStatus.setUsageTime(String.valueOf(usageTime));
                apkStatus.setAppName(pkgInfo.applicationInfo.loadLabel(
                        context.getPackageManager()).toString());
                apkStatus.setAppVsersion(String.valueOf(pkgInfo.versionCode));
                apkStatusList.add(apkStatus);
            }
            apkStatusArray.setApkStatusList(apkStatusList);
            return apkStatusArray;
        } catch (Exception e) {
            LOG.error(e.getMessage() + "");
        }
        return apkStatusArray;
    }

    /**
     * Deletes any existing apkStatus.txt under the external path, then has FileUtil write the
     * whole array as one serialized object; the success flag is only logged, not returned.
     */
    public static void serializableToFile(ApkStatusArray apkStatusArray,
            CpeContext mContext) {

        File file = new File(StorageUtil.getExternalPath(mContext),
                MonitorConstants.APK_STATUS_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
        boolean isSuccess = FileUtil.serializableToFile(apkStatusArray,
                StorageUtil.getExternalPath(mContext),
                MonitorConstants.APK_STATUS_FILE_NAME);
        LOG.info("serializableToFile " + isSuccess);
    }

    /**
     * Reloads from the same directory and file name that serializableToFile writes; a stored
     * object of another type makes the cast throw ClassCastException.
     */
    public static ApkStatusArray deSerializableFromFile(CpeContext mContext) {

        return (ApkStatusArray) FileUtil
                .deSerialization(StorageUtil.getExternalPath(mContext),
                        MonitorConstants.APK_STATUS_FILE_NAME);
    }

    /**
     * Returns null when the array or its list is null, and an empty JSONArray for an empty list;
     * otherwise it builds one object per entry, in list order.
     */
    public static JSONArray parseToJsonArray(ApkStatusArray apkStatusArray) {
        if (apkStatusArray == null || apkStatusArray.getApkStatusList() == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        try {
            List<ApkStatus> apkStatusList = apkStatusArray.getApkStatusList();
            for (ApkStatus apkStatus : apkStatusList) {
                JSONObject jsonobj = new JSONObject();
                // Under org.json a null value removes the key, so unset ApkStatus fields are left
                // out of the object.
                jsonobj.put("apkPkgName", apkStatus.getApkPkgName());
                jsonobj.put("appName", apkStatus.getAppName());
                jsonobj.put("appVsersion", apkStatus.getAppVsersion());
                jsonobj.put("usageCount", apkStatus.getUsageCount());
                jsonobj.put("usageTime", apkStatus.getUsageTime());
                jsonArray.put(jsonobj);
                LOG.info("apkPkgName:" + apkStatus.getApkPkgName() + "==="
                        + "appName:" + apkStatus.getAppName() + "===" + "appVsersion:"
                        + apkStatus.getAppVsersion() + "===" + "usageCount:"
                        + apkStatus.getUsageCount() + "===" + "usageTime:"
                        + apkStatus.getUsageTime());
            }
            return jsonArray;
        } catch (Exception e) {
            // On an exception, the objects added before the failing entry are returned.
            LOG.error(e.getMessage() + "");
        }
        return jsonArray;
    }

}

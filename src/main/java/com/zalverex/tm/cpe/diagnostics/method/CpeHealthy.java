/*
 * Gathers device health snapshots as flat key/value maps. health() merges one CPU sample, one
 * memory sample and a ping diagnostic. instant() merges RAM and storage sizes with a JSON list of
 * running apps. The class is a lazily created singleton that holds one DiagnosticsComponent, used
 * for the ping. health() blocks for at least two seconds, because each sampler sleeps one second
 * after its single sample.
 */
package com.zalverex.tm.cpe.diagnostics.method;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalverex.tm.common.StorageUtil;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.DiagnosticsManager;
import com.zalverex.tm.cpe.diagnostics.DiagnosticsComponent;
import com.zalverex.tm.cpe.diagnostics.IDiagnosticsComponentImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Cpe healthy.
 */
@SuppressLint("NewApi")
public class CpeHealthy {

    private static CpeHealthy cpeHealthy = null;

    /**
     * Used only by ping(), so every health() call goes through this one shared component.
     */
    private DiagnosticsManager mDiagnosticsManager;

    private CpeHealthy() {
        mDiagnosticsManager = new DiagnosticsComponent();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized CpeHealthy getInstance() {
        // The synchronized method makes concurrent first calls create a single instance.
        if (cpeHealthy == null) {
            cpeHealthy = new CpeHealthy();
        }
        return cpeHealthy;
    }

    /**
     * Health map.
     *
     * @param context the context
     * @return the map
     */
    public Map<String, String> health(CpeContext context) {
        Map<String, String> informHealth = new HashMap<String, String>();
        Map<String, String> cpu = cpu();
        // cpu(), memory() and ping() always return a map, so these checks never skip; parts are
        // merged with putAll, and a later part would overwrite an equal key.
        if (cpu != null) {
            informHealth.putAll(cpu);
        }
        Map<String, String> memory = memory();
        if (memory != null) {
            informHealth.putAll(memory);
        }
        Map<String, String> ping = ping(context);
        if (ping != null) {
            informHealth.putAll(ping);
        }
        return informHealth;
    }

    /**
     * Instant map.
     *
     * @param context the context
     * @return the map
     */
    public Map<String, String> instant(CpeContext context) {
        Map<String, String> informHealth = new HashMap<String, String>();
        // disk() returns null when StorageUtil throws, so the result then holds only the process
        // list.
        Map<String, String> disk = disk();
        if (disk != null) {
            informHealth.putAll(disk);
        }
        Map<String, String> processCount = processCount(context);
        if (processCount != null) {
            informHealth.putAll(processCount);
        }
        return informHealth;
    }

    private Map<String, String> cpu() {
        Map<String, String> parmsAcs = new HashMap<String, String>();
        // Count "1" and interval "0" give one sample and a 1 s sleep, because a zero interval
        // falls back to 1.
        CPUMemeryInfo.startCPUDiag(parmsAcs, "1", "0");
        return parmsAcs;
    }

    private Map<String, String> memory() {
        Map<String, String> parmsAcs = new HashMap<String, String>();
        // One memory sample only; the "0" interval becomes a 1 s sleep.
        CPUMemeryInfo.startMemeryDiag(parmsAcs, "1", "0");
        return parmsAcs;
    }

    private Map<String, String> disk() {
        try {
            // The same two keys as Disk writes; if either lookup throws, the partly filled map is
            // dropped and null is returned.
            Map<String, String> parmsAcs = new HashMap<String, String>();
            long ramSize = StorageUtil.getTotalRAM();

            parmsAcs.put("Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize",
                    String.valueOf(ramSize));

            long taltolMemorySize = StorageUtil.getTotalInternalMemorySize();
            parmsAcs.put("Device.X_JRM_TMC.CheckDiskDiagnostics.StorageSize",
                    String.valueOf(taltolMemorySize));
            return parmsAcs;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Map<String, String> ping(CpeContext context) {
        IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(
                context);
        Map<String, String> parmsAcs = new HashMap<String, String>();
        // Whatever entries nativeDiagnostics writes for "IPPingCommand" are returned unchanged.
        mDiagnosticsManager.nativeDiagnostics(parmsAcs, "IPPingCommand");
        return parmsAcs;
    }

    private Map<String, String> processCount(CpeContext context) {
        Map<String, String> result = new HashMap<String, String>();
        // On any failure the map is returned empty, without the ProgressCounter key, because that
        // key is put only after the whole list is built.
        try {
            List<RunningAppInfo> runningAppInfos = queryAllRunningAppInfo(context
                    .getAndroidContext());
            JSONArray jsonArray = new JSONArray();
            for (RunningAppInfo runningAppInfo : runningAppInfos) {
                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("appLabel", runningAppInfo.getAppLabel());
                    jsonobj.put("appIcon", runningAppInfo.getAppIcon());
                    jsonobj.put("pkgName", runningAppInfo.getPkgName());
                    jsonobj.put("pid", runningAppInfo.getPid());
                    jsonobj.put("processName",
                            runningAppInfo.getProcessName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonobj);
            }
            // The whole list is serialized into one JSON array string under a single key.
            result.put("Device.X_JRM_TMC.CPUMemoryDiagnostics.ProgressCounter",
                    jsonArray.toString());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private List<RunningAppInfo> queryAllRunningAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        // The GET_UNINSTALLED_PACKAGES flag also lists packages that are uninstalled but whose
        // data was kept.
        List<ApplicationInfo> listAppcations = pm
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        // 包名到其所在运行进程的映射
        Map<String, ActivityManager.RunningAppProcessInfo> pgkProcessAppMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            String[] pkgNameList = appProcess.pkgList;
            for (int i = 0; i < pkgNameList.length; i++) {
                String pkgName = pkgNameList[i];
                // A package that appears in several processes keeps the last one listed, so each
                // app is reported with one pid and process name.
                pgkProcessAppMap.put(pkgName, appProcess);
            }
        }
        List<RunningAppInfo> runningAppInfos = new ArrayList<RunningAppInfo>();
        // Output follows installed-application order, and it includes only packages found in a
        // running process.
        for (ApplicationInfo app : listAppcations) {

            if (pgkProcessAppMap.containsKey(app.packageName)) {
                int pid = pgkProcessAppMap.get(app.packageName).pid;
                String processName = pgkProcessAppMap.get(app.packageName).processName;
                runningAppInfos.add(getAppInfo(app, pid, processName, pm));
            }
        }
        return runningAppInfos;
    }

    private RunningAppInfo getAppInfo(ApplicationInfo app, int pid,
            String processName, PackageManager pm) {
        RunningAppInfo appInfo = new RunningAppInfo();
        appInfo.setAppLabel((String) app.loadLabel(pm));

        appInfo.setAppIcon(app.loadIcon(pm));
        appInfo.setPkgName(app.packageName);
        appInfo.setPid(pid);
        appInfo.setProcessName(processName);
        return appInfo;
    }
}

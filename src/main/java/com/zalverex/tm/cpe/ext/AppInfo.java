/*
 * Builds a JSON text listing every installed application, through a lazily created shared
 * instance. getAppList asks the PackageManager for installed applications, looks up each one's
 * PackageInfo, and appends its fields by hand into one string of the form {"apps":[...]};
 * getAppLevel turns the application flags into the numeric isSystemApp field.
 */
package com.zalverex.tm.cpe.ext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.json.JSONObject;

public class AppInfo {
    private static AppInfo instance;

    private AppInfo(){};

    /**
     * synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized AppInfo getInstance(){
        if(instance==null){
            instance = new AppInfo();
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public String getAppList(Context context){
        StringBuilder jsonApp = new StringBuilder();
        jsonApp.append("{");
        jsonApp.append("\"apps\":[");

        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> appList = pm.getInstalledApplications(0);

        int len = appList.size();

        for (int i=0;i<len;i++){
            // The comma goes before every entry but the first, keeping the array valid.
            if(i > 0){
                jsonApp.append(",");
            }
            ApplicationInfo appInfo = appList.get(i);
            jsonApp.append("{");

            try {
                // The lookup runs before any field is appended, so a package that cannot be found
                // is written as an empty object {}.
                PackageInfo pInfo = pm.getPackageInfo(appInfo.packageName, 0);

                // Package names need no JSON escaping; labels are quoted and escaped.
                jsonApp.append("\"packageName\":\"").append(appInfo.packageName).append("\",");
            jsonApp.append("\"appName\":").append(JSONObject.quote(pInfo.applicationInfo.loadLabel(pm).toString())).append(",");
            // times in seconds, cast to int
            jsonApp.append("\"firstInstallTime\":").append( (int)(pInfo.firstInstallTime/1000) ).append(",");
            // Same conversion as above: 1,500,000,000,123 ms becomes 1500000000.
            jsonApp.append("\"lastUpdateTime\":").append( (int)(pInfo.lastUpdateTime/1000)).append(",");
            jsonApp.append("\"version\":").append(pInfo.versionCode).append(",");
            jsonApp.append("\"isSystemApp\":").append( getAppLevel(pInfo));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonApp.append("}");
        }

        jsonApp.append("]}");

        return jsonApp.toString();
    }


    /**
     * FLAG_SYSTEM is tested first, so an app with both flags gets 2; 3 needs
     * FLAG_UPDATED_SYSTEM_APP alone, and 1 means neither flag is set.
     */
    private int getAppLevel(PackageInfo pInfo){
        if(isSystemApp(pInfo)){
            return 2;
        } else if(isSystemUpdateApp(pInfo)){
            return 3;
        } else if(isUserApp(pInfo)){
            return 1;
        } else {
            return 0;
        }
    }

    // 是否是系统软件或者是系统软件的更新软件
    private boolean isSystemApp(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    // 是否是系统的更新软件
    private boolean isSystemUpdateApp(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0;
    }

    // user app
    private boolean isUserApp(PackageInfo pInfo){
        return ! (isSystemApp(pInfo) || isSystemUpdateApp(pInfo));
    }

}

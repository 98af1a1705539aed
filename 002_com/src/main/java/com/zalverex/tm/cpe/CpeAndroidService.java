/*
 * Runs the CPE server and keeps its box identity, the bbno and product class, in a shared
 * DataConfig property file. builderCpeServer must be called first: it builds and starts the server
 * held in the static field, which getCpeManager and onBind then read. It also starts a background
 * thread that calls the authorisation library until a bbno other than the default 105075 has been
 * stored. The success callback stores new values through DataConfig.setProperty. The polling
 * thread re-reads the bbno after each wait, and getBbNo and getProductClass read from the same
 * table.
 */
package com.zalverex.tm.cpe;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Log;

import com.zalverex.tm.cpe.autoconfig.DataConfig;
import com.zalverex.tm.cpe.container.JRMContants;
import com.zalverex.tm.cpe.core.manager.CpeManager;
import com.zalverex.tm.cpe.device.AbstractSystemConfig;
import com.zalverex.tm.cpe.server.CpeServer;
import com.zalverex.tm.cpe.server.CpeServerBuilder;
import com.zalverex.tm.cpe.server.SimpleCpeServerBuilderImpl;
import com.zalverex.tm.cpe.service.impl.LocalProviderService;
import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.AuthTask;
import com.ralrinia.tms.authorize.listener.AuthListener;
import com.ralrinia.tms.authorize.tool.AuthorizeTool;

public class CpeAndroidService {
    private static final String LOCAL_PROVIDER = "com.valdafen.tm.localprovider";

    private static final String TAG = "CpeAndroidService";

    /**
     * Static so getCpeManager can reach the server; stays null until builderCpeServer runs.
     */
    private static CpeServer sCpeServer;
    
    public static int FIRST_CALL_ACS = 0;

    protected DataConfig dataConfig = new DataConfig();

    /**
     * Binds only the local-provider action, wrapping the shared server; any other action gets
     * null.
     */
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();

        if (LOCAL_PROVIDER.equals(action)) {
            return new LocalProviderService(sCpeServer);
        }
        return null;
    }

    public void stopCpeServer() {
        try {
            sCpeServer.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop CpeServer failed:" + e.getMessage());
        }
    }

    /**
     * Returns null when the server has not been built yet.
     */
    public static <T extends CpeManager> T getCpeManager(Class<T> interfaceClazz) {
        if (sCpeServer != null) {
            return sCpeServer.getManager(interfaceClazz);
        } else {
            return null;
        }
    }

    /**
     * The builder must be set before buildCpeServer so that build uses the simple implementation.
     */
    public void builderCpeServer(Context context) {
        FIRST_CALL_ACS=0;
        JRMContants.init("/data/cpe");
        CpeServerBuilder.setCpeServerBuilder(new SimpleCpeServerBuilderImpl());
        sCpeServer = CpeServerBuilder.buildCpeServer(context);
        // A failed start is only logged, and the bbno request below still runs.
        try {
            sCpeServer.start();
        } catch (Exception e) {
            Log.e(TAG, "start CpeServer failed:" + e.getMessage());
        }
        Log.d(TAG, "get bbno first time...");
        // Returns at once; the request loop runs on its own thread.
        initBbno(context);
        Log.d(TAG, "start CpeServer success.");
    }

    public String getBbNo(Context context) {

        String bbno = dataConfig.getProperty("bbno", "105075");
        Log.d(TAG, "cpe get bbno: " + bbno);

        return bbno;
    }

    private void requestBbNo(final Context context) {
        AuthTask authtask = AuthTask.getInstance();

        // Only these two boards call init, picking the WiFi or Ethernet MAC type; other boards go
        // straight to loadAuthObj.
        String board = SystemProperties.get("ro.board.platform");
        if ("rk3066".equals(board)) {
            authtask.init(context, AuthorizeTool.MacType.WIFI, "/data/cpe/files/");
        } else if ("madison".equals(board)) {
            authtask.init(context, AuthorizeTool.MacType.ETHO, "/data/cpe/files/");
        }

        authtask.loadAuthObj(new AuthListener() {
            @Override
            public void onAuthSuccess(AuthObject object) {
                Log.d(TAG, "get bbno auth success");

                String bbno = object.getBbNO();
                String productClass = object.getSpecialNumber();

                Log.d(TAG, "bbno:::" + bbno);
                Log.d(TAG, "product_class:::" + productClass);

                // Only non-empty values are stored, so a blank reply never overwrites a stored
                // bbno or resets it to empty.
                if (!"".equals(bbno) && (null != bbno)) {
                    dataConfig.setProperty("bbno", object.getBbNO());
                }

                if (!"".equals(productClass) && (null != productClass)) {
                    dataConfig.setProperty("product_class", object.getSpecialNumber());
                }
            }

            @Override
            public void onAuthFailed() {
                Log.d(TAG, "get bbno auth failed");
            }

        });

    }

    /**
     * The thread stops only when the stored bbno is non-blank and not 105075; failed attempts are
     * logged and the loop goes on.
     */
    public void initBbno(final Context context) {
        new Thread() {
            @Override
            public void run() {
                int num = 1;
                String property = dataConfig.getProperty("bbno", "105075");
                Log.d(TAG, " dataConfig.getProperty bbno: " + property);
                // keep requesting until a real bbno replaces the default, backing off between attempts
                while (property == null || property.trim().equals("")
                        || property.trim().equals("105075")) {

                    try {
                        requestBbNo(context);

                        Log.d(TAG, "sleep start..." + num);
                        // The wait grows by 30 seconds per attempt: 30 s, 60 s, up to 210 s on the
                        // seventh attempt.
                        Thread.sleep(num * 30 * 1000);
                        Log.d(TAG, "sleep end...");
                        // When num reaches 7 it goes back to 1, so the eighth wait is 30 s again.
                        num = (num > 6) ? 1 : num + 1;

                        property = dataConfig.getProperty("bbno", "105075");
                        Log.d(TAG, " dataConfig.getProperty bbno: " + property);
                    } catch (Exception e) {
                        Log.e(TAG, "sleep start..." + num, e);
                    }
                }
            };

        }.start();
    }

    public String getProductClass(Context context) {

        // The default file writes product_class with an empty value, so a fresh install uses the
        // system config fallback.
        String productClass = dataConfig.getProperty("product_class", "");

        if ("".equals(productClass) || (null == productClass)) {
            Log.d(TAG, "cpe get product class from cpe_init.cfg");
            AbstractSystemConfig sysCfg = AbstractSystemConfig.getSystemConfig(context);
            productClass = sysCfg.getProductClass();
        }

        Log.d(TAG, "cpe get product class: " + productClass);
        return productClass;
    }
    
}

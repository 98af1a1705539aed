/*
 * Hosts the CPE server as a static singleton and exposes it to Android clients and helper callers.
 * builderCpeServer initialises the /data/cpe root, installs the simple builder, builds and starts
 * the server, then launches a background thread that keeps asking the authorization service for a
 * bbno until a non-default one is stored. onBind and getCpeManager both read the same static
 * server, so they only see it after builderCpeServer has run. The getters read values from a
 * shared DataConfig and fall back to the system config, the device serial or the TR-069 connection
 * status.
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
import com.zalverex.tm.cpe.tr069.connection.Tr069Connection;
import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.AuthTask;
import com.ralrinia.tms.authorize.listener.AuthListener;
import com.ralrinia.tms.authorize.tool.AuthorizeTool;

import sylelor.device.Device;

public class CpeAndroidService {

    private static final String TAG = "CpeAndroidService";
    
    private static final String LOCAL_PROVIDER = "com.valdafen.tm.localprovider";

    /**
     * Static so that the static getCpeManager can reach it; it stays null until builderCpeServer
     * assigns it.
     */
    private static CpeServer sCpeServer;

    /**
     * Reset to 0 each time builderCpeServer runs.
     */
    public static int FIRST_CALL_ACS = 0;

    /**
     * Shared store for bbno, product_class and serial_number, written by the auth listener and
     * getSerialNumber and read by the getters and the retry thread.
     */
    protected DataConfig dataConfig = new DataConfig();

    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Only the local provider action gets a binder, which wraps the static server; any other
        // action gets null.
        if (LOCAL_PROVIDER.equals(action)) {
            return new LocalProviderService(sCpeServer);
        } 
        else {
            return null;
        }
    }
    
    public void stopCpeServer() {
        try {
            sCpeServer.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop CpeServer failed:" + e.getMessage());
        }
    }
    
    public static <T extends CpeManager> T getCpeManager(Class<T> interfaceClazz) {
        // Returns null rather than throwing while the server has not been built yet.
        if (sCpeServer != null) {
            return sCpeServer.getManager(interfaceClazz);
        }
        return null;
    }

    public void builderCpeServer(Context context) {
        FIRST_CALL_ACS = 0;
        JRMContants.init("/data/cpe");
        // The builder must be installed before buildCpeServer is called on the next line, which
        // builds through it.
        com.zalverex.tm.cpe.server.CpeServerBuilder.setCpeServerBuilder(new SimpleCpeServerBuilderImpl());
        sCpeServer = CpeServerBuilder.buildCpeServer(context);

        // A start failure is only logged, so the bbno thread below is still launched.
        try {
            sCpeServer.start();
        } catch (Exception e) {
            Log.e(TAG, "start CpeServer failed:" + e.getMessage());
        }
        Log.d(TAG, "get bbno first time...");
        initBbno(context);

        Log.d(TAG, "start CpeServer success.");
    }

    /**
     * Returns the stored bbno, or the default one if none is stored.
     */
    public String getBbNo(Context mContext) {
        String defaultBbno = "105075";
        String bbno = dataConfig.getProperty("bbno", defaultBbno);
        Log.d(TAG, "cpe get bbno: " + bbno);
        return bbno;
    }

    /**
     * Requests the bbno and product class through the authorization service
     * and stores them.
     * 
     * @param context
     */
    private void requestBbNo(Context context) {
        
        AuthTask authtask = AuthTask.getInstance();
        String board = SystemProperties.get("ro.board.platform");
        
        // Auth is initialised with the WIFI MAC on rk3066 and the ETHO MAC on madison; on any
        // other board init is not called here.
        if("rk3066".equals(board)){
            authtask.init(context, AuthorizeTool.MacType.WIFI, "/data/cpe/files/");
        } else if ("madison".equals(board)) {
            authtask.init(context, AuthorizeTool.MacType.ETHO, "/data/cpe/files/");
        }

        authtask.loadAuthObj(new AuthListener() {
            @Override
            public void onAuthSuccess(AuthObject result) {
                Log.d(TAG, "get bbno auth success");
                String bbno = result.getBbNO();
                String product_class = result.getSpecialNumber();
                Log.d(TAG, "bbno:::" + bbno);
                Log.d(TAG, "product_class:::" + product_class);
                // Empty or null values are not written, so a value stored earlier is kept.
                if (!"".equals(bbno) && bbno != null) {
                    dataConfig.setProperty("bbno", result.getBbNO());
                }
                if (!"".equals(product_class) && product_class != null) {
                    dataConfig.setProperty("product_class", result.getSpecialNumber());
                }

            }

            @Override
            public void onAuthFailed() {
                Log.d(TAG, "get bbno auth failed");
            }
        });

    }

    /**
     * this is to get bbno at the beginning
     */
    public void initBbno(final Context context) {
        Thread thread = new Thread() {
            public void run() {
                int sleep_n = 1;
                String sbbno = "105075";
                String bbno = dataConfig.getProperty("bbno", sbbno);
                Log.d(TAG, " dataConfig.getProperty bbno: " + bbno);
                // Retry until a real bbno replaces the default one
                while (bbno == null || bbno.trim().equals("") || bbno.trim().equals(sbbno)) {
                    try {
                        requestBbNo(context);
                        Log.d(TAG, "sleep start..." + sleep_n);
                        // Waits sleep_n times 30 seconds, which gives 30 s on the first pass and
                        // up to 210 s when sleep_n is 7.
                        sleep(sleep_n * 30 * 1000);
                        Log.d(TAG, "sleep end...");
                        // Cycles sleep_n through 1 to 7 and then back to 1, because 7 > 6 resets
                        // it.
                        sleep_n = sleep_n > 6 ? 1 : sleep_n + 1;
                        // Re-reads the store, so a bbno written by the auth listener during the
                        // wait ends the loop on the next check.
                        bbno = dataConfig.getProperty("bbno", sbbno);
                        Log.d(TAG, " dataConfig.getProperty bbno: " + bbno);
                    } catch (Exception e) {
                        Log.e(TAG, "sleep start..." + sleep_n, e);
                    }
                }
            }
        };
        thread.start();
    }

    public String getProductClass(Context context) {
        String product_class = dataConfig.getProperty("product_class", "");
        // Falls back to the system config value without storing it, so the lookup repeats on each
        // call until product_class is set.
        if ("".equals(product_class) || product_class == null) {
            Log.d(TAG, "cpe get product class from cpe_init.cfg");
            AbstractSystemConfig config = AbstractSystemConfig.getSystemConfig(context);
            product_class = config.getProductClass();
        }
        Log.d(TAG, "cpe get product class: " + product_class);
        return product_class;
    }

    public String getSerialNumber(Context context) {
        String sn = dataConfig.getProperty("serial_number", "");
        if ("".equals(sn) || sn == null) {
            Log.d(TAG, "cpe get product class from Device");
            sn = Device.getDeviceSN();
            // Caches the device serial so later calls skip the Device lookup.
            dataConfig.setProperty("serial_number", sn);
        }

        Log.d(TAG, "cpe get serial number: " + sn);
        return sn;
    }

    public String getCpeStatus(Context context) {
        String status = Tr069Connection.status;
        // Tr069Connection.status stays empty or null until the connection sets it, and "0" is
        // returned in that case.
        if ("".equals(status) || status == null) {
            Log.d(TAG, "CPE didn't start");
            status = "0";
        }
        Log.d(TAG, "cpe status: " + status);
        return status;
    }

}

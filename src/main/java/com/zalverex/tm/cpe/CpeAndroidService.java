/*
 * Android service that owns one CpeServer, held in a static field, and hands out its managers and
 * a local provider binder. Creating the service builds and starts the server, then starts a
 * background thread that keeps asking the authorization library for a bbno until a usable one is
 * stored in DataConfig. The getters read bbno, product class, serial number and status from
 * DataConfig or fall back to system sources, so their results depend on what the authorization
 * thread has stored so far.
 */
package com.zalverex.tm.cpe;

import android.app.Service;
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

public class CpeAndroidService extends Service {

    private static final String TAG = "CpeAndroidService";
    
    /**
     * onBind matches this intent action; a bind with any other action gets null.
     */
    private static final String LOCAL_PROVIDER = "com.valdafen.tm.localprovider";
    /**
     * The CpeServer variable to save the CpeServer instance.
     */
    private static CpeServer sCpeServer;
    /**
     * Holds the stored bbno, product_class and serial_number values; the auth callback writes them
     * and the getters read them.
     */
    protected DataConfig dataConfig = new DataConfig();
    
    /**
     * Each server build resets this to 0; nothing else in this class reads or changes it.
     */
    public static int FIRST_CALL_ACS = 0;

    /**
     * The box starts this service once it has booted; its creation builds and starts the server
     * on the main looper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // sCpeServer is static, so a recreated service replaces the server that an earlier
        // instance built.
        builderCpeServer(this);
    }

    @Override
    public IBinder onBind(Intent in) {        
        String action = in.getAction();
        if (LOCAL_PROVIDER.equals(action)) {
            // Each bind gets a new LocalProviderService over the current server, which is null if
            // no build has run.
            return new LocalProviderService(sCpeServer);
        }
        return null;
    }

    public void stopCpeServer() {
        try {
            // If no build has run, sCpeServer is null and the resulting exception is caught and
            // only logged.
            sCpeServer.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop CpeServer failed:" + e.getMessage());
        }
    }

    public static <T extends CpeManager> T getCpeManager(Class<T> interfaceClazz) {
        // Returns null until builderCpeServer assigns the server, so callers during startup must
        // handle null.
        if (sCpeServer != null) {
            return sCpeServer.getManager(interfaceClazz);
        }
        return null;
    }

    /**
     * Builds and starts the CpeServer, then begins fetching the bbno.
     */
    public void builderCpeServer(Context context) {
        Log.d(TAG, "Cpe_Peel_20150312");
        FIRST_CALL_ACS = 0;
        JRMContants.init("/data/cpe");
        CpeServerBuilder.setCpeServerBuilder(new SimpleCpeServerBuilderImpl());
        sCpeServer = CpeServerBuilder.buildCpeServer(context);
        // A failed start is only logged, and the bbno thread starts anyway.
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
     * Get bbno from cpe db.
     * @return String
     */
    public String getBbNo(Context context) {
        // When nothing is stored, this returns "105075", the same value initBbno treats as not yet
        // set.
        String bbno = dataConfig.getProperty("bbno", "105075");
        Log.d(TAG, "cpe get bbno: " + bbno);
        return bbno;
    }
    
    /**
     * Request bbno from auth server.
     */
    private void requestBbNo(Context context) {
        AuthTask authtask =  AuthTask.getInstance();
        // 初始化
        String board = SystemProperties.get("ro.board.platform");
        Log.d(TAG, "ro.board.platform = " + board);
        // The board property picks which MAC type the authorization library gets; any other board
        // skips init and goes straight to loadAuthObj.
        if("rk3066".equals(board)){
            authtask.init(context, AuthorizeTool.MacType.WIFI, "/data/cpe/files/");
        }else if("madison".equals(board)){
            authtask.init(context, AuthorizeTool.MacType.ETHO, "/data/cpe/files/");
        }else if("meson8".equals(board)){
            authtask.init(context, AuthorizeTool.MacType.WIFI, "/data/cpe/files/");
        }else if("muji".equals(board)){
            authtask.init(context, AuthorizeTool.MacType.ETHO, "/data/cpe/files/");
        }

        authtask.loadAuthObj(new AuthListener() {

            @Override
            public void onAuthSuccess(AuthObject obj) {
                Log.d(TAG, "get bbno auth success");
                String bbno = obj.getBbNO();
                String productClass = obj.getSpecialNumber();
                Log.d(TAG, "bbno:::" + bbno);
                Log.d(TAG, "product_class:::" + productClass);
                // A bbno is stored only if it is non-empty and not "105075", so that value keeps
                // initBbno polling. A product class is stored whenever it is non-empty.
                if (!"".equals(bbno) && bbno != null && !"105075".equals(bbno)) {
                    dataConfig.setProperty("bbno", bbno);
                }

                if (!"".equals(productClass) && productClass != null) {
                    dataConfig.setProperty("product_class", productClass);
                }

            }

            @Override
            public void onAuthFailed() {
                Log.d(TAG, "get bbno auth failed");
            }

        });
    }

    /**
     * Request bbno from auth server.
     */
    public void initBbno(final Context context) {
        new Thread() {
            public void run() {
                // The empty default makes an unset key count as missing.
                String oldBbno = dataConfig.getProperty("bbno", "");
                Log.d(TAG, " dataConfig.getProperty bbno: " + oldBbno);
                int i = 1;
                // The loop ends only once a non-blank bbno other than "105075" is stored, so while
                // authorization keeps failing the thread runs for the life of the process.
                while (oldBbno == null || oldBbno.trim().equals("") || oldBbno.trim().equals("105075")) {
                    try {
                        requestBbNo(context);
                        ++i;
                        Log.d(TAG, "sleep start..." + i);
                        // i is 2 on the first pass. Passes with i from 2 to 19 wait 10 s each, 18
                        // passes or three minutes in all, and later passes wait 60 s.
                        if (i < 20) {
                            Thread.sleep(10000);
                        } else {
                            Thread.sleep(60000);
                        }
                       
                        Log.d(TAG, "sleep end..." + i);
                        // The current value is the fallback, so a missing key leaves the loop
                        // condition unchanged.
                        oldBbno = dataConfig.getProperty("bbno", oldBbno);
                        Log.d(TAG, " dataConfig.getProperty bbno: " + oldBbno);
                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep, is logged and the loop
                        // tries again at once.
                        Log.e(TAG, "sleep start...", e);
                    }
                }
            };
        }.start();

    }

    /**
     * Get product class from cpe db.
     * @return String
     */
    public String getProductClass(Context context) {
        String productClass = dataConfig.getProperty("product_class", "");
        // The fallback value is not written back, so every call with nothing stored reads the
        // system config again.
        if ("".equals(productClass) || productClass == null) {
            Log.d(TAG, "cpe get product class from cpe_init.cfg");
            AbstractSystemConfig sysCfg = AbstractSystemConfig
                    .getSystemConfig(context);
            productClass = sysCfg.getProductClass();
        }
        Log.d(TAG, "cpe get product class: " + productClass);
        return productClass;
    }

    /**
     * Get serial number from cpe db.
     * @return String
     */
    public String getSerialNumber(Context context) {
        String sn = dataConfig.getProperty("serial_number", "");
        // The Device serial number is stored, so later calls read it from DataConfig.
        if ("".equals(sn) || sn == null) {
            Log.d(TAG, "cpe get product class from Device");
            sn = Device.getDeviceSN();
            dataConfig.setProperty("serial_number", sn);
        }
        Log.d(TAG, "cpe get serial number: " + sn);
        return sn;
    }
    
    public String getCpeStatus(Context context){
        // This reads the static status field; an empty or null value is reported as "0".
        String status = Tr069Connection.status;
        if ("".equals(status) || status == null) {
            Log.d(TAG, "CPE didn't start");
            status = "0";
        }
        Log.d(TAG, "cpe status: " + status);
        return status;
    }
}

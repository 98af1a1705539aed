/*
 * Runs the monitoring side of a TR-069 device agent. At start it writes device identity into local
 * config, registers one broadcast receiver for several actions, watches four ACS-set parameters
 * and sends a boot Inform with account, device and app-status parameters. Only after the ACS
 * accepts that Inform are the alarms built and armed for periodic Inform, app-status saving and
 * health sampling, and each alarm fires a broadcast back into the shared receiver. Health samples
 * collect in informHealth and instantHealth, are averaged into the next periodic Inform, then
 * cleared. A separate path queues pushed messages, shows them one by one in a dialog, records
 * shown IDs in a file and reports each one over HTTP.
 */
package com.zalverex.tm.cpe.monitor;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.zalverex.tm.common.AesCbcUtil;
import com.zalverex.tm.common.ByteArrayHEXStringUtil;
import com.zalverex.tm.cpe.CpeAndroidService;
import com.zalverex.tm.cpe.autoconfig.ModifiableParameterNode;
import com.zalverex.tm.cpe.core.CpeComonent;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.CpeRpcMethodListener;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.MonitorManager;
import com.zalverex.tm.cpe.core.manager.SoftwaremoduleManager;
import com.zalverex.tm.cpe.core.manager.listener.DialogOperatorListener;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.DeviceInfo;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Node;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.device.AbstractSystemConfig;
import com.zalverex.tm.cpe.diagnostics.method.CpeHealthy;
import com.zalverex.tm.cpe.ext.GoHome;
import com.zalverex.tm.cpe.ext.ShownMessages;
import com.zalverex.tm.cpe.monitor.activity.Command;
import com.zalverex.tm.cpe.monitor.activity.CoverScreenExecuteAble;
import com.zalverex.tm.cpe.monitor.monitortask.ApkStatusArray;
import com.zalverex.tm.cpe.monitor.monitortask.DeskMonitorTask;
import com.zalverex.tm.cpe.monitor.monitortask.NetWorkUtil;
import com.zalverex.tm.cpe.monitor.monitortask.UserBehavioMonitorTask;
import com.zalverex.tm.cpe.rpcmethod.MessageAlertDialog;
import com.zalverex.tm.cpe.softwaremodule.upgrand.FileUtil;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.cpe.tr069.common.FaultStruct;
import com.zalverex.tm.cpe.tr069.cperpcmethod.MessageNotifyArgs;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

import sylelor.device.Device;
import sylelor.provider.SylelorStore;

public class MonitorComonent extends CpeComonent implements MonitorManager {

    private static final String TAG = "MonitorComonent";

    /**
     * log object for log.
     */
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(MonitorComonent.class);

    /**
     * Keep-alive broadcast for the periodic Inform. It is created lazily by startAlarmManager and
     * reused by startKeeyAlive, adjustKeeyAliveInterval and stopAlarmManager. It stays null until
     * the boot Inform succeeds or reSetAliveCycle runs.
     */
    private PendingIntent mKeeyAlivePendingIntent = null;
    
    /**
     * Each alarm keeps its own AlarmManager reference, although every one resolves to the same
     * system service. This lets each start/stop pair null-check only its own manager and
     * PendingIntent.
     */
    private AlarmManager mAlarmManager;

    /**
     * Set only by startNetDeskAlarmManager, which startNetAndDeskMonitor calls itself, so the
     * net/desk alarm does not wait for the boot Inform.
     */
    private AlarmManager mNetDeskAlarmManager;

    private PendingIntent mNetDeskPendingIntent = null;

    /**
     * App-status broadcast. startAppStatusMonitor does nothing while this or mAppAlarmManager is
     * null, which lasts until the boot Inform succeeds.
     */
    private PendingIntent mAppStatusPendingIntent ;

    private AlarmManager mAppAlarmManager;
    /**
     * Health-cycle broadcast and its manager, both created in startHealthyManager from the boot
     * Inform success callback.
     */
    private PendingIntent mHealthyPendingIntent;
    private AlarmManager mHealthyAlarmManager;
   
    private CpeContext mContext;

    /**
     * Keep-alive period in milliseconds. The default is 60*60*1000 = 3,600,000 (one hour), and
     * startKeeyAlive and adjustKeeyAliveInterval overwrite it before each schedule.
     */
    private long mInterval = 60 * 60 * 1000;

    private LocalConfigManager mLocalConfigManager;

    /**
     * Guards unRegisterBroadcaseRceiver. Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered, so the flag also makes a second onStop
     * harmless.
     */
    private boolean isRegisterReceiver = false;

    /**
     * Created on first use by lockScreen or unlockScreen. onStop and screenLockAction stop its
     * lock-screen alarm only once it exists.
     */
    private CoverScreenExecuteAble mCoverScreenExecuteAble;
    
    /**
     * Health sampling period in milliseconds. The default is 10*60*1000 = 600,000; onStart
     * replaces it from config when that value parses.
     */
    long healthyInterval = 10*60*1000;

    /**
     * One map per health tick, appended on the common handler. getParameters averages these maps
     * into the next periodic Inform, and both outcomes of that Inform clear the list. It is null
     * until the first tick.
     */
    private List<Map<String, String>> informHealth;

    /**
     * Latest instant health snapshot, replaced on every tick. getParameters copies its entries
     * verbatim into the periodic Inform.
     */
    private Map<String, String> instantHealth;
    
    @Override
    public void setContext(CpeContext context) {
        mContext = context;
        mLocalConfigManager = context.getManager(LocalConfigManager.class);
    }

    /**
     * One receiver serves every action added in registerBroadcastReceiver. It branches on the
     * action string, and any other action falls through with no effect.
     */
    private BroadcastReceiver mKeepAliveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "mKeepAliveBroadcastReceiver " + action);

            if (action.equals("com.valdafen.tm.keepalive")) {
                keepAliveAction();

            } else if (action.equals("com.valdafen.tm.netdeskmonitor")) {
                deskAction();
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                netAction();
            } else if (action.equals("com.valdafen.tm.lockscreen")) {
                screenLockAction();
            }else if(action.equals("com.valdafen.tm.saveappstatus")){
              // App-status saving is posted to the common handler, so the snapshot and file write
              // run on that handler's thread rather than inside onReceive.
              mContext.getCommonHandler().post(new Runnable(){
                    @Override
                    public void run(){
                      saveAppStatusAction();    
                    }                
                });                      
            }else if(action.equals("com.valdafen.tm.healthycycle")){
              // Health ticks also run on the common handler. Each tick appends a full health
              // sample and swaps in a fresh instant map; the old map is emptied before it is
              // replaced.
              mContext.getCommonHandler().post(new Runnable(){
                      public void run(){
                          if(informHealth == null){
                              informHealth = new ArrayList<Map<String,String>>();
                          }
                          informHealth.add(CpeHealthy.getInstance().health(mContext));
                          if(instantHealth != null){
                              instantHealth.clear();
                          }
                          instantHealth = CpeHealthy.getInstance().instant(mContext);
                            }
              });
            }

        }
    };
    
protected void onStart() throws Exception {
        // Order matters here. Device info is written first so local config holds the serial and
        // versions. The receiver is registered before the boot Inform, whose success callback arms
        // alarms that broadcast to it. The params list is filled before callAcsWhenBoot sends it.
        super.onStart();
        // read device information
        readDeviceInfo();
        // register broadcast receivers
        registerBroadcastReceiver();

        // set ip address to local config
        setLocalIp();

        // Reacts when the ACS sets any of the four listed parameters. changedMaps holds only the
        // changed names, so a missing key reads as null.
        mContext.registerTr069Listener(new CpeRpcMethodListener(
                "tr069.rpcmethod.setparametervalues", new String[] { //
                        "Device.ManagementServer.URL", //
                        "Device.ManagementServer.PeriodicInformInterval", //
                        "Device.X_XN_RT.AD_Bottom",
                        "Device.X_XN_RT.AD_Left"
                }) {

            @Override
            public void onReceive(Map<String, String> changedMaps, String parameterKey, String taskId) {
                LOG.info("======" + "Device.ManagementServer.URL"
                        + "========== changed");
                // A new ACS URL resets bootstrap state and restarts the agent. The return then
                // skips the interval and ad handling for the same change set.
                if (changedMaps.get("Device.ManagementServer.URL") != null) {
                    mContext.getSettings().reSetBootstrap();
                    mContext.restartCpe();
                    return;
                } else if (changedMaps.get("Device.ManagementServer.PeriodicInformInterval") != null) {
                    // Re-arms the keep-alive alarm from now with the newly stored
                    // PeriodicInformInterval.
                    reSetAliveCycle();
                }
                // A non-empty bottom ad value is forwarded to the launcher broadcast with location
                // "Bottom". An empty or absent value sends nothing.
                if (changedMaps.get("Device.X_XN_RT.AD_Bottom") != null && !changedMaps.get("Device.X_XN_RT.AD_Bottom").equals("")) {
                    Log.i(TAG, "sendBroadcast com.android.launcher.action.CHANGE_AD");
                      final Intent intent = new Intent();
                      intent.setAction("com.android.launcher.action.CHANGE_AD");
                      intent.putExtra("Device.X_XN_RT.AD_Bottom", changedMaps.get("Device.X_XN_RT.AD_Bottom"));
                      intent.putExtra("location","Bottom");
                      mContext.getAndroidContext().sendBroadcast(intent);

                }
                // Checked independently of the bottom value, so one change set carrying both ad
                // parameters produces two broadcasts.
                if (changedMaps.get("Device.X_XN_RT.AD_Left") != null && !changedMaps.get("Device.X_XN_RT.AD_Left").equals("")) {
                    Log.i(TAG, "sendBroadcast com.android.launcher.action.CHANGE_AD");
                      final Intent intent = new Intent();
                      intent.setAction("com.android.launcher.action.CHANGE_AD");
                      intent.putExtra("Device.X_XN_RT.AD_Left", changedMaps.get("Device.X_XN_RT.AD_Left"));
                      intent.putExtra("location","Left");
                      mContext.getAndroidContext().sendBroadcast(intent);
                }
            }
        });
        Log.d(TAG, "Read Business Account");
        // read business account
        List<ParameterNode> params = new ArrayList<ParameterNode>();
        // The declared AutoconfigManagerException propagates out of onStart, which would then skip
        // the app-status read and the boot Inform.
        getUserMessageFromConfig(params);
        Log.d(TAG, "get apk status");
        getApkStatusOfJson(params);

        // inform the acs on boot
        callAcsWhenBoot(params);
       
        try{
         // getValue returns "" when the parameter is absent, and Long.parseLong("") throws, so the
         // catch restores 600,000 ms. A stored "300000" gives a five-minute health cycle.
         healthyInterval = Long.parseLong(getValue("Device.X_JRM_TMC.STATISTIC.HealthyInterval"));
         }catch(Exception e){
         healthyInterval = 10*60*1000;
        }
    }

    /**
     * Collects manufacturer, OUI, product class, MAC-derived serial and versions, and writes the
     * non-empty ones into local config. It also fills mMacAddr, mSoftwareVersion and encryptKey
     * for later use.
     */
    private void readDeviceInfo() {
        AbstractSystemConfig sysCfg = AbstractSystemConfig.getSystemConfig(mContext.getAndroidContext());
        String sManuFacturer = sysCfg.getManufacturer();
        String sManuFacturerOUI = sysCfg.getManufacturerOUI();
        String sProductClass = new CpeAndroidService().getProductClass(mContext.getAndroidContext());
        // get hardware address
        String sSerialNumber = Device.getHardwareAddress(mContext.getAndroidContext());
        // Colons are stripped, so "00:11:22:33:44:55" becomes "001122334455". That string serves
        // as the serial number and mMacAddr, and after a fixed prefix it forms encryptKey. With no
        // hardware address both fields stay null.
        if(StringUtils.isNotEmpty(sSerialNumber)){
            sSerialNumber = sSerialNumber.replaceAll(":", "");
            this.mMacAddr = sSerialNumber;
            encryptKey = "liek"+sSerialNumber;
        }
        String sHardwareVersion = sysCfg.getHardwareVersion();
        String sSoftwareVersion = sysCfg.getSoftwareVersion();
        this.mSoftwareVersion = sSoftwareVersion;
        
        LOG.debug("sManuFacturer:" + sManuFacturer);
        LOG.debug("sManuFacturerOUI:" + sManuFacturerOUI);
        LOG.debug("sProductClass:" + sProductClass);
        LOG.debug("sSerialNumber:" + sSerialNumber);
        LOG.debug("sHardwareVersion:" + sHardwareVersion);
        LOG.debug("sSoftwareVersion:" + sSoftwareVersion);
        // Only non-empty values are written, so a blank value never overwrites what local config
        // already holds for that parameter.
        Map<String, String> params = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(sManuFacturer)) {
            params.put("Device.DeviceInfo.Manufacturer", sManuFacturer);
        }
        if (StringUtils.isNotEmpty(sManuFacturerOUI)) {
            params.put("Device.DeviceInfo.ManufacturerOUI", sManuFacturerOUI);
        }
        if (StringUtils.isNotEmpty(sProductClass)) {
            params.put("Device.DeviceInfo.ProductClass", sProductClass);
        }
        if (StringUtils.isNotEmpty(sSerialNumber)) {
            params.put("Device.DeviceInfo.SerialNumber", sSerialNumber);
        }
        if (StringUtils.isNotEmpty(sHardwareVersion)) {
            params.put("Device.DeviceInfo.HardwareVersion", sHardwareVersion);
        }
        if (StringUtils.isNotEmpty(sSoftwareVersion)) {
            params.put("Device.DeviceInfo.SoftwareVersion", sSoftwareVersion);
        }
        // A missing manager skips the write. A failed write is printed and start-up continues.
        LocalConfigManager manager = mContext.getManager(LocalConfigManager.class);
        if (manager != null) {
            try {
                manager.setLocalParameterValues(params);
            } catch (AutoconfigManagerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void callAcsWhenBoot(List<ParameterNode> params) {
        List<InformRequest.EventStruct> events = new ArrayList<InformRequest.EventStruct>();
        if (mContext.getSettings().isBootstrap()) {
            InformRequest.EventStruct event = new InformRequest.EventStruct();
            event.setEventCode("0 BOOTSTRAP");
            events.add(event);
        } else if (mContext.getSettings().isReboot()) {
            InformRequest.EventStruct event = new InformRequest.EventStruct();
            event.setEventCode("M Reboot");
            events.add(event);

            final InformRequest.EventStruct event1 = new InformRequest.EventStruct();
            event1.setEventCode("1 BOOT");
            events.add(event1);

            // The key saved before the reboot is reported as Device.ManagementServer.ParameterKey
            // in this Inform. The success callback then clears it.
            String parameterKey = mContext.getSettings().getRebootParameterKey();

            final ModifiableParameterNode pk = new ModifiableParameterNode();
            pk.setName("Device.ManagementServer.ParameterKey");
            pk.setValue(parameterKey);
            params.add(pk);
        } else {

            final InformRequest.EventStruct event = new InformRequest.EventStruct();
            event.setEventCode("1 BOOT");
            events.add(event);
        }
        
        // While the lock flag is set, the cover screen goes up before the Inform. Only an accepted
        // Inform, here or in keepAliveAction, takes it down and clears the flag.
        boolean lockFlag  = mContext.getSettings().isLocked();
        if(lockFlag){
            lockScreen(null);
        }

        mContext.getAcsAgent().callAcsInform(events, params, 60, new AcsRpcMethodCallback() {
            @Override
            public void onResponse(AcsRpcMethodResponse resopnse) {
                Log.d(TAG, "callAcsInform.onResponse.");
                // Unlocking happens only on a successful response.
                if(mContext.getSettings().isLocked()){
                    unlockScreen();
                    mContext.getSettings().setLockValue(false);
                }
                // Bootstrap completion and the reboot flag are cleared only after the ACS accepts
                // the Inform. On failure they stay set, so the next boot sends the same events
                // again.
                for (InformRequest.EventStruct event : events) {
                    if ("0 BOOTSTRAP".equals(event.getEventCode())) {
                        mContext.getSettings().completeBootstrap();
                    } else if ("M Reboot".equals(event.getEventCode())) {
                        mContext.getSettings().setRebootValue(false);
                        mContext.getSettings().setRebootParameterKey("");
                    }
                }

                // Persists the account and device fields just reported, taken from the same params
                // list.
                saveBusinessMessage(params);

                // The managers and PendingIntents must exist before the start*Monitor and
                // startKeeyAlive calls, since those calls skip scheduling while either is null.
                startAlarmManager();

                startAppAlarmManager();
                startHealthyManager();
                // PeriodicInformInterval is passed straight to setRepeating as milliseconds. A
                // value of 3,600,000 fires first one hour from now and hourly after that.
                startKeeyAlive(SystemClock.elapsedRealtime() + mLocalConfigManager.getManagementServer().getPeriodicInformInterval().intValue(),
                        mLocalConfigManager.getManagementServer().getPeriodicInformInterval().intValue());
                                
                long saveAppStatusInterval;
                try {
                    // An absent SaveAppStatusInterval reads as "", which raises
                    // NumberFormatException and falls back to 3,600,000 ms. The first save comes
                    // one interval from now, while health sampling below starts immediately.
                    saveAppStatusInterval = Long.parseLong(getValue("Device.X_JRM_TMC.STATISTIC.SaveAppStatusInterval"));
                } catch (NumberFormatException e) {
                    saveAppStatusInterval = 60 * 60 * 1000;
                }
                startAppStatusMonitor(SystemClock.elapsedRealtime() + saveAppStatusInterval, saveAppStatusInterval);
                startHealthyMonitor(SystemClock.elapsedRealtime(),healthyInterval);
                Log.i(TAG, "Boot onResponse:" + resopnse.toString());
                
                    if (CpeAndroidService.FIRST_CALL_ACS == 0) {
                        try {
                            Log.d(TAG, "no need goHome");
                        } catch (Exception e) {
                            Log.e(TAG, "goHome:" + e.getMessage());
                        }
                    }
                
                // The flag is set to 1 on both success and failure, so it marks that the boot
                // Inform has been answered either way.
                CpeAndroidService.FIRST_CALL_ACS = 1;
            }

            @Override
            public void onFailed(AcsRpcMethodResponse response) {
                // Unlike onResponse, this path arms no alarms and leaves the bootstrap, reboot and
                // lock flags as they were.
                callAcsFaultResopnse(response);
                Log.d(TAG, "Boot onFailed:" + (response == null ? "resopnse is null" : response.toString()));
                CpeAndroidService.FIRST_CALL_ACS = 1;
            }
        }, true);

    }

    /**
     * Only prepares the manager and PendingIntent; scheduling happens in startKeeyAlive. All four
     * helpers pass request code 0, but their actions differ. Because PendingIntent matching
     * compares the action, FLAG_CANCEL_CURRENT here cannot cancel another helper's broadcast.
     */
    private void startAlarmManager() {
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) mContext.getAndroidContext().getSystemService(Context.ALARM_SERVICE);
        }

        Intent mKeeyAliveIntent = new Intent("com.valdafen.tm.keepalive");
        if (mKeeyAlivePendingIntent == null) {
            mKeeyAlivePendingIntent = PendingIntent.getBroadcast(mContext.getAndroidContext(), 0, mKeeyAliveIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

    }

    /**
     * Five custom actions come from this component's alarms, and CONNECTIVITY_CHANGE comes from
     * the system. All of them go to mKeepAliveBroadcastReceiver.
     */
    private void registerBroadcastReceiver() {
        IntentFilter keeyAliveIntentFilter = new IntentFilter();
        keeyAliveIntentFilter.addAction("com.valdafen.tm.keepalive");
        keeyAliveIntentFilter.addAction("com.valdafen.tm.netdeskmonitor");
        keeyAliveIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        keeyAliveIntentFilter.addAction("com.valdafen.tm.saveappstatus");
        keeyAliveIntentFilter.addAction("com.valdafen.tm.healthycycle");
        keeyAliveIntentFilter.addAction("com.valdafen.tm.lockscreen");

        mContext.getAndroidContext().registerReceiver(mKeepAliveBroadcastReceiver, keeyAliveIntentFilter);
        isRegisterReceiver = true;
    }

    /**
     * Called from onStop after the alarms are cancelled, so no scheduled broadcast is left aimed
     * at a receiver that is gone.
     */
    private void unRegisterBroadcaseRceiver() {
        if (isRegisterReceiver) {
            mContext.getAndroidContext().unregisterReceiver(mKeepAliveBroadcastReceiver);
            isRegisterReceiver = false;
        }
    }

    /**
     * The same lazy pattern as startAlarmManager, but for the net/desk broadcast. It runs each
     * time startNetAndDeskMonitor is called.
     */
    private void startNetDeskAlarmManager() {
        if (mNetDeskAlarmManager == null) {
            mNetDeskAlarmManager = (AlarmManager) mContext.getAndroidContext().getSystemService(Context.ALARM_SERVICE);
        }
        Intent mNetDeskIntent = new Intent("com.valdafen.tm.netdeskmonitor");
        if (mNetDeskPendingIntent == null) {
            mNetDeskPendingIntent = PendingIntent.getBroadcast(mContext.getAndroidContext(), 0, mNetDeskIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    /**
     * Prepares the app-status alarm. It is called only from the boot Inform success callback.
     */
    private void startAppAlarmManager() {
        if (mAppAlarmManager == null) {
            mAppAlarmManager = (AlarmManager) mContext.getAndroidContext().getSystemService(Context.ALARM_SERVICE);
        }

        Intent mAppIntent = new Intent("com.valdafen.tm.saveappstatus");
        if (mAppStatusPendingIntent == null) {
            mAppStatusPendingIntent = PendingIntent.getBroadcast(mContext.getAndroidContext(), 0, mAppIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }
    
    /**
     * Prepares the health-cycle alarm. It is also called only from the boot Inform success
     * callback.
     */
    private void startHealthyManager() {
        if (mHealthyAlarmManager == null) {
            mHealthyAlarmManager = (AlarmManager) mContext.getAndroidContext().getSystemService(Context.ALARM_SERVICE);
        }

        Intent mHealthyIntent = new Intent("com.valdafen.tm.healthycycle");
        if (mHealthyPendingIntent == null) {
            mHealthyPendingIntent = PendingIntent.getBroadcast(mContext.getAndroidContext(), 0, mHealthyIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }
    
    /**
     * Each stop helper cancels its alarm only when both the manager and the PendingIntent exist.
     * The PendingIntent field is kept, so a later start reuses it.
     */
    protected void stopAlarmManager(){
    if(mKeeyAlivePendingIntent != null && mAlarmManager != null){
    mAlarmManager.cancel(mKeeyAlivePendingIntent);
    }
    }
    protected void stopHealthyAlarmManager(){
    if(mHealthyPendingIntent != null && mHealthyAlarmManager != null){
    mHealthyAlarmManager.cancel(mHealthyPendingIntent);
    }
    }
    protected void stopNetDeskAlarmManager(){
    if(mNetDeskPendingIntent != null && mNetDeskAlarmManager != null){
    mNetDeskAlarmManager.cancel(mNetDeskPendingIntent);
    }
    }
    protected void stopAppAlarmManager(){
    if(mAppStatusPendingIntent != null && mAppAlarmManager != null){
    mAppAlarmManager.cancel(mAppStatusPendingIntent);
    }
    }

    @Override
    protected void onStop() throws Exception {
        // Cancels the app, net/desk and keep-alive alarms and the cover screen's lock alarm, then
        // unregisters the receiver.
        super.onStop();
        

        stopAppAlarmManager();
        stopNetDeskAlarmManager();

        stopAlarmManager();
        
        if (mCoverScreenExecuteAble != null) {
            mCoverScreenExecuteAble.stopLockScreenAlarmManager();
        }
        unRegisterBroadcaseRceiver();
    }

    @Override
    public void startKeeyAlive(long triggerAtTime, long interval) {
        mInterval = interval;
        if (mAlarmManager != null) {

            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mInterval, mKeeyAlivePendingIntent);
        }
    }

    @Override
    public void startNetAndDeskMonitor(long triggerAtTime, long interval) {
        startNetDeskAlarmManager();
        if (mNetDeskAlarmManager != null) {
            mNetDeskAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, mNetDeskPendingIntent);
        }

    }

    @Override
    public void startAppStatusMonitor(long triggerAtTime, long interval) {

        if (mAppAlarmManager != null && mAppStatusPendingIntent != null) {
            mAppAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, interval, mAppStatusPendingIntent);
        }

    }
    /**
     * The boot path passes the current time, so the first health sample is taken right away.
     */
    public void startHealthyMonitor(long triggerAtTime, long interval){
        if (mHealthyAlarmManager != null && mHealthyPendingIntent != null) {
            mHealthyAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, interval, mHealthyPendingIntent);
        }
    }

    @Override
    public void adjustKeeyAliveInterval(long triggerAtTime, long interval) {
        mInterval = interval;
        if (mKeeyAlivePendingIntent != null && mAlarmManager != null) {
            mAlarmManager.cancel(mKeeyAlivePendingIntent);
        }
        if (mAlarmManager != null) {
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mInterval, mKeeyAlivePendingIntent);
        }

    }

    /**
     * Records whether an active, available network exists, then refreshes Device.LAN.IPAddress.
     * setLocalIp keeps the old value when no address is found.
     */
    private void netAction() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getAndroidContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            Log.i(TAG, "the network is available");
            mContext.getCpeState().setNetworkConnected(true);
        } else {
            Log.i(TAG, "the network is not available");
            mContext.getCpeState().setNetworkConnected(false);
        }
        setLocalIp();
    }

    /**
     * Locks the screen unless the foreground task's top activity belongs to the settings package.
     * An empty task list or a missing top activity also locks. After locking, the cover screen's
     * lock alarm is stopped.
     */
    private void screenLockAction() {

        Context androidContext = mContext.getAndroidContext();
        mContext.getAndroidContext();
        ActivityManager am = (ActivityManager) androidContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);
        ComponentName cn = null;
        if ((tasks.size() == 0) || (tasks.get(0).topActivity == null) || (!(tasks.get(0).topActivity.getPackageName().equals("com.android.settings")))) {
            LOG.info("top activity is not settings,lock the screen now");
            lockScreen(null);
            if (mCoverScreenExecuteAble != null) {
                mCoverScreenExecuteAble.stopLockScreenAlarmManager();
            }
        }
    }

    /**
     * Takes the current app status and serializes it to a file. getApkStatusOfJson reads that file
     * back at the next start.
     */
    private void saveAppStatusAction() {
        ApkStatusArray apkStatusArray = UserBehavioMonitorTask.getApkStatus(mContext.getAndroidContext());
        UserBehavioMonitorTask.serializableToFile(apkStatusArray,mContext);
    }

    /**
     * Sends a "2 PERIODIC" Inform carrying the aggregated health and network figures. Success and
     * failure both clear the health buffers, so each report covers only the samples taken since
     * the previous Inform.
     */
    private void keepAliveAction() {
        List<ParameterNode> params = getParameters();
        mContext.getAcsAgent().callAcsInform(new InformRequest.EventStruct("2 PERIODIC"), params, 2, new AcsRpcMethodCallback() {

            @Override
            public void onResponse(AcsRpcMethodResponse resopnse) {
                if(mContext.getSettings().isLocked()){
                    unlockScreen();
                    mContext.getSettings().setLockValue(false);
                }
                clear();
            }

            @Override
            public void onFailed(AcsRpcMethodResponse response) {
                clear();
                callAcsFaultResopnse(response);
            }

            private void clear() {
                if (informHealth != null) {
                    informHealth.clear();
                }
                if (instantHealth != null) {
                    instantHealth.clear();
                }
            }

        }, true);
    }


    /**
     * Builds the periodic Inform parameters. These are the instant snapshot verbatim, the
     * per-field average of all buffered health samples, the network type, and the receive and send
     * flow.
     */
    private List<ParameterNode> getParameters() {
        List<ParameterNode> list = new ArrayList<ParameterNode>();
        // add cpu memory information
        if (instantHealth != null && !instantHealth.isEmpty()) {
            for (Map.Entry<String, String> tmpMap : instantHealth.entrySet()) {
                ModifiableParameterNode node = new ModifiableParameterNode();
                node.setName(tmpMap.getKey());
                node.setValue(tmpMap.getValue());
                list.add(node);
            }
        }

        // Each numeric field is summed across the samples and divided by the number of samples in
        // the list.
        if (informHealth != null && !informHealth.isEmpty()) {

            double tAverageResponseTime = 0;
            double tMemoryToltal = 0;
            double tMaximumResponseTime = 0;
            double tMinimumResponseTime = 0;
            double tFailureCount = 0;
            double tCpuResults = 0;
            double tSuccessCount = 0;
            double tMemoryResults = 0;
            String diagnosticsState = "";
            
            for (Map<String, String> tmpMap : informHealth) {
                // An exception from a malformed sample is logged, and the loop moves on to the
                // next sample.
                try {
                // parse data
                  diagnosticsState = tmpMap.get("Device.LAN.IPPingDiagnostics.DiagnosticsState");
                  String averageResponseTime = tmpMap.get("Device.LAN.IPPingDiagnostics.AverageResponseTime");
                  String memoryToltal = tmpMap.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal");
                  String maximumResponseTime = tmpMap.get("Device.LAN.IPPingDiagnostics.MaximumResponseTime");
                  String minimumResponseTime = tmpMap.get("Device.LAN.IPPingDiagnostics.MinimumResponseTime");
                  String failureCount = tmpMap.get("Device.LAN.IPPingDiagnostics.FailureCount");
                  String cpuResults = tmpMap.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults").split("\\|")[0].split("\\$")[1];
                  String successCount = tmpMap.get("Device.LAN.IPPingDiagnostics.SuccessCount");
                  String memoryResults = tmpMap.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults").split("\\|")[0].split("\\$")[1];
                // use temp to add data
                  tAverageResponseTime += Double.parseDouble(averageResponseTime);
                  tMemoryToltal += Double.parseDouble(memoryToltal);
                  tMaximumResponseTime += Double.parseDouble(maximumResponseTime);
                  tMinimumResponseTime += Double.parseDouble(minimumResponseTime);
                  tFailureCount += Double.parseDouble(failureCount);
                  tCpuResults += Double.parseDouble(cpuResults);
                  tSuccessCount += Double.parseDouble(successCount);
                  tMemoryResults += Double.parseDouble(memoryResults);
                }catch(Exception e){
                LOG.error(e.getMessage()+"");
                }
            }

            // With two samples whose average response times are 10 and 15, the sum 25 divided by 2
            // gives "12.50". String.format uses the default locale, which sets the decimal
            // separator.
            int size = informHealth.size();
            ModifiableParameterNode node = null;
            node = new ModifiableParameterNode();
            node.setName("Device.LAN.IPPingDiagnostics.DiagnosticsState");
            node.setValue(diagnosticsState);
            list.add(node);
            
            node = new ModifiableParameterNode();
            node.setName("Device.LAN.IPPingDiagnostics.AverageResponseTime");
            node.setValue(String.format("%.2f", tAverageResponseTime/size));
            list.add(node);

            node = new ModifiableParameterNode();
            node.setName("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal");
            node.setValue(String.format("%.2f", tMemoryToltal/size));
            list.add(node);
            
            node = new ModifiableParameterNode();
            node.setName("Device.LAN.IPPingDiagnostics.MaximumResponseTime");
            node.setValue(String.format("%.2f", tMaximumResponseTime/size));
            list.add(node);
            
            node = new ModifiableParameterNode();
            node.setName("Device.LAN.IPPingDiagnostics.MinimumResponseTime");
            node.setValue(String.format("%.2f", tMinimumResponseTime/size));
            list.add(node);
            
            node = new ModifiableParameterNode();
            node.setName("Device.LAN.IPPingDiagnostics.FailureCount");
            node.setValue(String.format("%.2f", tFailureCount/size));
            list.add(node);
            
            node = new ModifiableParameterNode();
            node.setName("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults");
            node.setValue(String.format("%.2f", tCpuResults/size));
            list.add(node);
            
            node = new ModifiableParameterNode();
            node.setName("Device.LAN.IPPingDiagnostics.SuccessCount");
            node.setValue(String.format("%.2f", tSuccessCount/size));
            list.add(node);
            
            node = new ModifiableParameterNode();
            node.setName("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults");
            node.setValue(String.format("%.2f", tMemoryResults/size));
            list.add(node);

        }
        // add the netType and netFlow
        ModifiableParameterNode typeNode = new ModifiableParameterNode();
        typeNode.setName("Device.X_JRM_TMC.STATISTIC.NetType");

        // The "online_" prefix is removed, so "online_wifi" is reported as "wifi".
        typeNode.setValue(NetWorkUtil.getActiveLanMethod(mContext.getAndroidContext()).replace("online_",""));
        list.add(typeNode);

        // Reads the "receve" and "send" entries. A missing key sets the node value to null.
        Map<String, String> flow = NetWorkUtil.getLANFlow();

        ModifiableParameterNode receveFlowNode = new ModifiableParameterNode();
        receveFlowNode.setName("Device.X_JRM_TMC.STATISTIC.ReceveFlow");
        receveFlowNode.setValue(flow.get("receve"));
        list.add(receveFlowNode);

        ModifiableParameterNode sendFlowNode = new ModifiableParameterNode();
        sendFlowNode.setName("Device.X_JRM_TMC.STATISTIC.SendFlow");
        sendFlowNode.setValue(flow.get("send"));

        list.add(sendFlowNode);

        return list;
    }

    /**
     * Cancels the current alarm, ensures the PendingIntent exists, and re-arms it from now with
     * the configured PeriodicInformInterval in milliseconds.
     */
    private void reSetAliveCycle() {
        stopAlarmManager();      
        startAlarmManager();
        long periodicInformInterval = mLocalConfigManager.getManagementServer().getPeriodicInformInterval().intValue();
        startKeeyAlive(SystemClock.elapsedRealtime() + periodicInformInterval, periodicInformInterval);
    }

    private void deskAction() {
        // A periodic Inform is sent only when the desk check reports full, with no extra
        // parameters and no callback.
        if (DeskMonitorTask.isDeskFull()) {
            mContext.getAcsAgent().callAcsInform(new InformRequest.EventStruct("2 PERIODIC"), null, null, true);
        }
    }

    /**
     * Publishes the current local IP as Device.LAN.IPAddress. With no IP the method returns early,
     * and the stored value is kept.
     */
    private void setLocalIp() {
        String localIp = NetWorkUtil.getLocalIpAddress();
        if (localIp == null || localIp.equals("")) {
            return;
        }
        Map<String, String> ipMap = new HashMap<String, String>();
        ipMap.put("Device.LAN.IPAddress", localIp);

        try {
            mLocalConfigManager.setLocalParameterValues(ipMap);
        } catch (AutoconfigManagerException e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }

    /**
     * Command value "1" puts up the cover screen, with the optional message and the ad URL from
     * config. An unset URL arrives as "".
     */
    private void lockScreen(String notyfyMessage) {
        Command command = new Command();
        command.setCommandValue("1");
        command.setNotyfyMessage(notyfyMessage);

        command.setAdUrl(getValue("Device.X_XN_RT.AD_LockScreen"));
        if (mCoverScreenExecuteAble == null) {
            mCoverScreenExecuteAble = new CoverScreenExecuteAble(mContext.getAndroidContext());
        }
        mCoverScreenExecuteAble.executeCoverScreen(command);
    }

    /**
     * Command value "0" removes the cover screen, and the lock-screen alarm is then stopped so it
     * does not relock.
     */
    public void unlockScreen() {
        Command command = new Command();
        command.setCommandValue("0");
        if (mCoverScreenExecuteAble == null) {
            mCoverScreenExecuteAble = new CoverScreenExecuteAble(mContext.getAndroidContext());
        }
        mCoverScreenExecuteAble.executeCoverScreen(command);

        if (mCoverScreenExecuteAble != null) {
            mCoverScreenExecuteAble.stopLockScreenAlarmManager();
        }
    }

    /**
     * Appends seven nodes in a fixed order: business number, password, SN, device name, encrypted
     * location, the location key and BB number. The location string is AES-encrypted with
     * encryptKey, hex-encoded, and sent together with that key.
     */
    private void getUserMessageFromConfig(List<ParameterNode> params) throws AutoconfigManagerException {

        String businessNumber = getValue("Device.X_JRM_TMC.X_UTC.BusinessNumber");
        String businessPassword = getValue("Device.X_JRM_TMC.X_UTC.BusinessPasword");

        ModifiableParameterNode numberNode = new ModifiableParameterNode();
        numberNode.setName("Device.X_JRM_TMC.X_UTC.BusinessNumber");
        numberNode.setValue(businessNumber);

        ModifiableParameterNode passwordNode = new ModifiableParameterNode();
        passwordNode.setName("Device.X_JRM_TMC.X_UTC.BusinessPasword");
        passwordNode.setValue(businessPassword);
        
        ModifiableParameterNode snNode = new ModifiableParameterNode();
        snNode.setName("Device.X_EOS_TMC.DeviceInfo.SN");

        String sn = Device.getDeviceSN();        
        snNode.setValue(sn);
        
        ModifiableParameterNode deviceNameNode = new ModifiableParameterNode();
        deviceNameNode.setName("Device.X_EOS_TMC.DeviceInfo.DeviceName");
        
        String deviceName = Device.getDeviceName(mContext.getAndroidContext());
        Log.d(TAG, "the device name is: " + deviceName);
        deviceNameNode.setValue(deviceName);
        
        ModifiableParameterNode locationInfoNode = new ModifiableParameterNode();
        locationInfoNode.setName("Device.X_EOS_TMC.DeviceInfo.LocationInfo");
        String locationInfo = getLocationInfo(mContext.getAndroidContext());
        AesCbcUtil aes = new AesCbcUtil(encryptKey);
        String locInfoEncrypt = ByteArrayHEXStringUtil.ByteArrayToHEXString(aes.encode(locationInfo));
        Log.d(TAG, "after encrypt loc info: " + locInfoEncrypt);
        locationInfoNode.setValue(locInfoEncrypt);
        
        ModifiableParameterNode locationInfoEncryptKeyNode = new ModifiableParameterNode();
        locationInfoEncryptKeyNode.setName("Device.X_EOS_TMC.DeviceInfo.LocationEncrypt");
        locationInfoEncryptKeyNode.setValue(encryptKey);
        
        ModifiableParameterNode bbnoNode = new ModifiableParameterNode();
        bbnoNode.setName("Device.X_EOS_TMC.DeviceInfo.BBNumber");
        String bbno = new CpeAndroidService().getBbNo(mContext.getAndroidContext());
        Log.d(TAG, "the device BB number is: " + bbno);
        // A null BB number, or one equal to the literal compared here, is reported as an empty
        // string.
        if(bbno == null || bbno.equals("105075")){
            bbno = "";
        }
        bbnoNode.setValue(bbno);

        params.add(numberNode);
        params.add(passwordNode);
        params.add(snNode);
        params.add(deviceNameNode);
        params.add(locationInfoNode);
        params.add(locationInfoEncryptKeyNode);
        params.add(bbnoNode);
    }
    
     /**
      * Reads location_info from the global settings store. It returns "unknown" when the entry is
      * missing or empty, so there is always text to encrypt.
      */
     private final String getLocationInfo(Context context) {
         String location = SylelorStore.Global.getString(context.getContentResolver(), "location_info");
         if(location == null || location.equals("")){
             return new String("unknown");
         }
         return location;
     }


    /**
     * Returns the value of the first node matching key. It returns "" when nothing matches or the
     * query throws, and the numeric parsers in this class rely on that to fall back to their
     * defaults.
     */
    private String getValue(String key) {
        AutoConfigManager manager = mContext.getManager(AutoConfigManager.class);
        try {
            List<Node> node = manager.query(key, false);
            if (node != null && node.size() > 0) {
                return ((ParameterNode) node.get(0)).getValue();
            }
        } catch (AutoconfigManagerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reloads the app status saved by saveAppStatusAction and adds it as one JSON-text parameter.
     * No node is added when parsing yields null.
     */
    private void getApkStatusOfJson(List<ParameterNode> params) {
        ApkStatusArray apkStatusArray = UserBehavioMonitorTask.deSerializableFromFile(mContext);
        JSONArray jsonArray = UserBehavioMonitorTask.parseToJsonArray(apkStatusArray);

        if (jsonArray == null) {
            return;
        }

        ModifiableParameterNode apkStatus = new ModifiableParameterNode();
        apkStatus.setName("Device.X_JRM_TMC.STATISTIC.ApkStatus");
        apkStatus.setValue(jsonArray.toString());

        params.add(apkStatus);
    }

    /**
     * Copies only the seven account and device names from the list into local config. ParameterKey
     * and ApkStatus nodes in the same list are ignored.
     */
    private void saveBusinessMessage(List<ParameterNode> params) {
        Map<String, String> businessMessage = new HashMap<String, String>();
        for (ParameterNode parameterNode : params) {
            if (parameterNode.getName().equals("Device.X_JRM_TMC.X_UTC.BusinessNumber")) {
                businessMessage.put("Device.X_JRM_TMC.X_UTC.BusinessNumber", parameterNode.getValue());

            } else if (parameterNode.getName().equals("Device.X_JRM_TMC.X_UTC.BusinessPasword")) {
                businessMessage.put("Device.X_JRM_TMC.X_UTC.BusinessPasword", parameterNode.getValue());
            }
            
            else if(parameterNode.getName().equals("Device.X_EOS_TMC.DeviceInfo.SN")){
            businessMessage.put("Device.X_EOS_TMC.DeviceInfo.SN", parameterNode.getValue());
            }
            
            else if(parameterNode.getName().equals("Device.X_EOS_TMC.DeviceInfo.DeviceName")){
            businessMessage.put("Device.X_EOS_TMC.DeviceInfo.DeviceName", parameterNode.getValue());
            }
            
            else if(parameterNode.getName().equals("Device.X_EOS_TMC.DeviceInfo.LocationInfo")){
            businessMessage.put("Device.X_EOS_TMC.DeviceInfo.LocationInfo", parameterNode.getValue());
            }

            else if(parameterNode.getName().equals("Device.X_EOS_TMC.DeviceInfo.BBNumber")){
                businessMessage.put("Device.X_EOS_TMC.DeviceInfo.BBNumber", parameterNode.getValue());
                }  
            else if(parameterNode.getName().equals("Device.X_EOS_TMC.DeviceInfo.LocationEncrypt")){
                businessMessage.put("Device.X_EOS_TMC.DeviceInfo.LocationEncrypt", parameterNode.getValue());
                }
        }
        try {
            mLocalConfigManager.setLocalParameterValues(businessMessage);
        } catch (AutoconfigManagerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a fault response from the ACS.
     * */
    public void callAcsFaultResopnse(AcsRpcMethodResponse resopnse) {

        // Only FaultStruct responses are inspected. Two fault codes broadcast an
        // authorization-state change with state 0; every other code is ignored.
        if ((resopnse != null) && (resopnse instanceof FaultStruct)) {
            int falutCode = ((FaultStruct) resopnse).getFaultCode();
            Log.d(TAG, "call acs fault response falutCode :" + falutCode);
            switch (falutCode) {
                case 8845: // invalid mac or factory
                    // notify the message center
                    Log.d(TAG, "send broadcast to message center as invalid mac or factory");
                    Intent intent = new Intent();
                    intent.setAction("com.zalverex.sylelor.intent.action.AUTHORIZE_STATE_CHANGED");
                    intent.putExtra("authorize_state", 0);

                    // mSoftwareVersion and mMacAddr are filled by readDeviceInfo. A null field is
                    // concatenated as the text "null".
                    intent.putExtra("authorize_message",
                                                        "Test version " + this.mSoftwareVersion + " "
                                                                + this.mMacAddr);

                    mContext.getAndroidContext().sendBroadcast(intent);
                    break;
                case 8848: // serial number auth failed
                    // notify the message center
                    Log.d(TAG, "send broadcast to message center as serial number auth failed");
                    Intent sn_intent = new Intent();
                    sn_intent.setAction("com.zalverex.sylelor.intent.action.AUTHORIZE_STATE_CHANGED");
                    sn_intent.putExtra("authorize_state", 0);
                    sn_intent.putExtra("authorize_message",
                                                            "Test version " + this.mSoftwareVersion + " " + "Serial Number auth failed");
                    
                    mContext.getAndroidContext().sendBroadcast(sn_intent);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the configured boot start apk.
     */
    private void bootstartApk() {
        // A package name in settings takes precedence over the system config default. Nothing is
        // started when both are empty.
        String pkgName = mContext.getSettings().getBootStartApk();
        if (pkgName == null || pkgName.equals("")) {
            AbstractSystemConfig sysCfg = AbstractSystemConfig.getSystemConfig(mContext.getAndroidContext());
            pkgName = sysCfg.getBootStartAPK();
        }
        LOG.info("boot start apk name:" + pkgName);
        if (pkgName != null && !pkgName.equals("")) {
            SoftwaremoduleManager mSoftwaremoduleManager = mContext.getManager(SoftwaremoduleManager.class);
            mSoftwaremoduleManager.start(pkgName, null);
        }
    }
    
    /**
     * Filled by getPushList and read later by goHome and getURL. taskId stays -1 until a push task
     * is parsed.
     */
    private int taskId = -1;
    private LocalConfigManager localConfigManager = null;
    private DeviceInfo deviceInfo = null;
    private GoHome.PushTask pushTask = null;
    
    /**
     * @Description: 获取dm下发的 所有需要推送的消息
     * @return List<Object> dm下发的list
     */
    private List<Object> getPushList(){
        GoHome goHome = GoHome.getInstance();
        localConfigManager = mContext.getManager(LocalConfigManager.class);
        deviceInfo = localConfigManager.getDeviceInfo();
        pushTask = goHome.parsePushTask(deviceInfo.getProductClass());
        // no push task, nothing to show
        if(pushTask == null)
            return null;
        taskId = pushTask.getTaskId();
        List<String> messages = new ArrayList<String>();
        List<GoHome.PushTXT> txts = pushTask.getTxts();
        List<GoHome.PushURL> urls = pushTask.getUrls();
        List<GoHome.PushIMG> imgs = pushTask.getImgs();
        List<GoHome.PushAPP> apps = pushTask.getApps();
        if(txts != null && txts.size() != 0){
            for(int i = 0, len = txts.size(); i < len; i++){
                total.add(txts.get(i));
                messages.add(String.valueOf(txts.get(i).getId()));
            }
        }
        if(urls != null && urls.size() != 0){
            for(int i = 0, len = urls.size(); i < len; i++){
                total.add(urls.get(i));
                messages.add(String.valueOf(urls.get(i).getId()));
            }
        }
        if(imgs != null && imgs.size() != 0){
            for(int i = 0, len = imgs.size(); i < len; i++){
                total.add(imgs.get(i));
                messages.add(String.valueOf(imgs.get(i).getId()));
            }
        }
        if(apps != null && apps.size() != 0){
            for(int i = 0, len = apps.size(); i < len; i++){
                total.add(apps.get(i));
                messages.add(String.valueOf(apps.get(i).getId()));
            }
        }
        // shown_messages_id.txt in app files holds which IDs were shown and when. goHome reads it
        // again to decide whether to show.
        ShownMessages shownMessages = (ShownMessages)FileUtil.deSerialization(mContext.getAndroidContext().getFilesDir().getPath(), "shown_messages_id.txt");
        if(shownMessages != null){
            shownMessages.clearMap(messages);
            boolean isSuccess = FileUtil.serializableToFile(shownMessages, mContext.getAndroidContext().getFilesDir().getPath(), "shown_messages_id.txt");
            LOG.info("serialize to shown messages file " + isSuccess);
        }
        
        return total;
    }
    
    /**
     * total is the display queue that goHome consumes from the front, one item per call.
     */
    MessageAlertDialog messageAlertDialog = null;
    List<Object> total = new ArrayList<Object>();
    /**
     * URL template with numbered placeholders {0} to {10}, filled by getURL.
     */
    private static final String CALLBACK_URL = "http://acs.tms.example:8013/TMS/interface/clientService.jsp?ifid=tmsReportAdSeq&cid={0}&task_id={1}&res_id={2}&ManufacturerOUI={3}&Manufacturer={4}&ModelName={5}&ProductClass={6}&SerialNumber={7}&HardwareVersion={8}&SoftwareVersion={9}&type={10}";
    /**
     * Message code for goHomeHandler that triggers the next goHome step.
     */
    private static final int GO_HOME = 9999;

    /**
     * Shows the next pushed message and reports it to the server.
     */
    private void goHome() {
        // Takes the head of the queue and converts it to notification arguments. Content types are
        // 1 for text, 2 for app, 3 for image and 4 for URL, and message type is 0 only for text.
        // An item of any other type is also removed from the queue.
        if(total == null || total.size() == 0)
            return;
        final MessageNotifyArgs mArgs = new MessageNotifyArgs();
        final Object obj = total.get(0);
        if(obj instanceof GoHome.PushTXT){
            GoHome.PushTXT tmp = (GoHome.PushTXT)obj;
            mArgs.setId(String.valueOf(tmp.getId()));
            mArgs.setTitle(tmp.getTitle());
            mArgs.setContent(tmp.getContent());
            // Send time is whole seconds since the epoch, cast to int.
            mArgs.setSendTime((int)(System.currentTimeMillis()/1000));
            mArgs.setShowTimes(1);
            mArgs.setValidTime(tmp.getValidateTime());
            mArgs.setContentType(1);
            mArgs.setMessageType(0);
            mArgs.setInterval(tmp.getInterval());
            total.remove(0);
        }else if(obj instanceof GoHome.PushAPP){
            GoHome.PushAPP tmp = (GoHome.PushAPP)obj;
            mArgs.setId(String.valueOf(tmp.getId()));
            mArgs.setTitle(tmp.getName());
            mArgs.setContent(tmp.getUrl());
            mArgs.setSendTime((int)(System.currentTimeMillis()/1000));
            mArgs.setShowTimes(1);
            mArgs.setValidTime(tmp.getValidateTime());
            mArgs.setContentType(2);
            mArgs.setMessageType(1);
            mArgs.setInterval(tmp.getInterval());
            total.remove(0);
        }else if(obj instanceof GoHome.PushIMG){
            GoHome.PushIMG tmp = (GoHome.PushIMG)obj;
            mArgs.setId(String.valueOf(tmp.getId()));
            mArgs.setTitle(tmp.getName());
            mArgs.setContent(tmp.getUrl());
            mArgs.setSendTime((int)(System.currentTimeMillis()/1000));
            mArgs.setShowTimes(1);
            mArgs.setValidTime(tmp.getValidateTime());
            mArgs.setContentType(3);
            mArgs.setMessageType(1);
            mArgs.setInterval(tmp.getInterval());
            total.remove(0);
        }else if(obj instanceof GoHome.PushURL){
            GoHome.PushURL tmp = (GoHome.PushURL)obj;
            mArgs.setId(String.valueOf(tmp.getId()));
            mArgs.setTitle(tmp.getName());
            mArgs.setContent(tmp.getUrl());
            mArgs.setSendTime((int)(System.currentTimeMillis()/1000));
            mArgs.setShowTimes(1);
            mArgs.setValidTime(tmp.getValidateTime());
            mArgs.setContentType(4);
            mArgs.setMessageType(1);
            mArgs.setInterval(tmp.getInterval());
            total.remove(0);
        }else {
            total.remove(0);
        }
        // Install success, install failure and click each report type 2. Dismiss schedules the
        // next goHome in 5 seconds, so a shown message advances the queue only once it is
        // dismissed.
        messageAlertDialog = new MessageAlertDialog(mContext, mArgs, new DialogOperatorAdapter() {
            @Override
            public void onInstallSuccess(String pkgName, String version,
                    String downloadUrl) {
                System.out.println("go home onInstall success!!!");
                callback(mArgs.getId(), 2);
            }

            @Override
            public void onInstallFailed(String pkgName, String version,
                    String downloadUrl, int faultCode) {
                super.onInstallFailed(pkgName, version, downloadUrl, faultCode);
                System.out.println("go home onInstall failed!!!");
                callback(mArgs.getId(), 2);
            }

            @Override
            public void onClick() {
                super.onClick();
                System.out.println("go home onClick!!!");
                callback(mArgs.getId(), 2);
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                // show the next message after a delay
                Message msg = new Message();
                msg.what = GO_HOME;
                goHomeHandler.sendMessageDelayed(msg, 5000);
            }      
        });
        ShownMessages shownMessages = (ShownMessages)FileUtil.deSerialization(mContext.getAndroidContext().getFilesDir().getPath(), "shown_messages_id.txt");
        // Skipped messages also schedule the next step in 5 seconds, so the chain runs until the
        // queue is empty. pushTask must already be set by getPushList here.
        if(shownMessages != null && !shownMessages.isNeedShown(mArgs.getId(), mArgs.getInterval(), pushTask.getCurrentTime())){
            Message msg = new Message();
            msg.what = GO_HOME;
            goHomeHandler.sendMessageDelayed(msg, 5000);
        }else{
            // A shown message is recorded with the task's current time, saved to the file, and
            // reported as type 1.
            messageAlertDialog.showMessageDialog();
            if(shownMessages == null){
                shownMessages = new ShownMessages();
            }
            shownMessages.putNewMessage(mArgs.getId(), pushTask.getCurrentTime());
            boolean isSuccess = FileUtil.serializableToFile(shownMessages, mContext.getAndroidContext().getFilesDir().getPath(), "shown_messages_id.txt");
            LOG.info("serialize to shown messages file " + isSuccess);
            callback(mArgs.getId(), 1);
        }
   }
    
    /**
     * Sends a GET to the filled template and logs each response line. Any exception is printed and
     * swallowed. The reader and connection are closed in finally, and the call blocks its thread
     * until it finishes.
     */
    private void callback(String resId, int type){
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try{
            conn = (HttpURLConnection)(new URL(getURL(resId, type))).openConnection();
            conn.setRequestMethod("GET");
            conn.connect();  
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));      
            String line = null;
            while( (line = br.readLine()) != null ){
                Log.d(TAG, line);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            br = null;
            if(conn != null){
                conn.disconnect();
            }
            conn = null;
        }
    }
    
    /**
     * Each placeholder pattern matches the braces as well, so "{1}" never touches "{10}". {0}
     * becomes OUI and serial joined by "_", for example "ABC_123". An exception is printed, and
     * the URL is returned as filled so far.
     */
    private String getURL(String resId, int type){
        String url = "";
        try{
            url = CALLBACK_URL;
            url = url.replaceAll("\\{1\\}", String.valueOf(taskId));
            url = url.replaceAll("\\{2\\}", resId);
            String ManufacturerOUI = deviceInfo.getManufacturerOUI();
            String Manufacturer = deviceInfo.getManufacturer();
            String ModelName = deviceInfo.getModelName();
            String ProductClass = deviceInfo.getProductClass();
            String SerialNumber = deviceInfo.getSerialNumber();
            String HardwareVersion = deviceInfo.getHardwareVersion();
            String SoftwareVersion = deviceInfo.getSoftwareVersion();
            url = url.replaceAll("\\{0\\}", ManufacturerOUI+"_"+SerialNumber);
            url = url.replaceAll("\\{3\\}", ManufacturerOUI);
            url = url.replaceAll("\\{4\\}", Manufacturer);
            url = url.replaceAll("\\{5\\}", ModelName);
            url = url.replaceAll("\\{6\\}", ProductClass);
            url = url.replaceAll("\\{7\\}", SerialNumber);
            url = url.replaceAll("\\{8\\}", HardwareVersion);
            url = url.replaceAll("\\{9\\}", SoftwareVersion);
            url = url.replaceAll("\\{10\\}", String.valueOf(type));
            Log.d(TAG, url);
        }catch(Exception e){
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this component. GO_HOME runs the next goHome step.
     */
    private Handler goHomeHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
            case GO_HOME:
                goHome();
                break;
            default:
                break;
            }
        }        
    };
    
    /**
     * A no-op listener, so the anonymous dialog listener in goHome overrides only install, click
     * and dismiss.
     */
    class DialogOperatorAdapter implements DialogOperatorListener {
        @Override
        public void onInstallSuccess(String pkgName, String version, String downloadUrl) {}

        @Override
        public void onInstallFailed(String pkgName, String version, String downloadUrl, int faultCode) {}

        @Override
        public void onUpdateSuccess(String pkgName, String version, String downloadUrl) {}

        @Override
        public void onUpdateFailed(String pkgName, String version, String downloadUrl) {}

        @Override
        public void onUninstallSuccess(String pkgName) {}

        @Override
        public void onUninstallFailed(String pkgName) {}

        @Override
        public void onStartSuccess(String pkgName) {}

        @Override
        public void onStartFailed(String pkgName) {}

        @Override
        public void onStopSuccess(String pkgName) {}

        @Override
        public void onStopFailed(String pkgName) {}

        @Override
        public void onClick() {}

        @Override
        public void onDismiss() {}

    }
    /**
     * All three are set in readDeviceInfo. The version and MAC go into fault broadcasts, and
     * encryptKey encrypts the location info. encryptKey stays null when no hardware address was
     * read.
     */
    private String mSoftwareVersion;
    private String mMacAddr;
    private String encryptKey;
}

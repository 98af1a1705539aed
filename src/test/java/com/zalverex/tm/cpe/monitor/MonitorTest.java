package com.zalverex.tm.cpe.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;

import com.zalverex.tm.cpe.CpeRun;
import com.zalverex.tm.cpe.R;
import com.zalverex.tm.cpe.autoconfig.DataConfig;
import com.zalverex.tm.cpe.container.asyncache.AsyncCache;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.MonitorManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sylelor.device.Device;

/**
 * MonitorComonent in the whole server: the boot and periodic Informs, the network change and the
 * lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    private CpeRun mCpe;

    @Before
    public void startAcs() throws Exception {
        mCpe = new CpeRun();
    }

    @After
    public void stopAll() throws Exception {
        mCpe.stop();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mCpe.context.getSystemService(Context.ALARM_SERVICE));
        return alarms.getScheduledAlarms().stream()
                .filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
    }

    private static String config(String key) {
        return new DataConfig().getProperty(key, "");
    }

    @Test
    public void bootInformCarriesTheDeviceThenArmsTheAlarmsAndTheNextBootIsABoot() throws Exception {
        mCpe.start();
        String inform = mCpe.await("Inform", "0 BOOTSTRAP");
        String mac = Device.getHardwareAddress(mCpe.context).replace(":", "");
        assertTrue(inform, inform.contains("<ProductClass>ZX-STB100</ProductClass><SerialNumber>" + mac + "<"));
        assertTrue(inform, inform.contains("<Name>Device.DeviceInfo.SoftwareVersion</Name><Value xsi:type='xsd:string'>V1.0.0<"));
        mCpe.until(() -> alarm("com.valdafen.tm.healthycycle") != null);
        assertEquals("false", config("is_bootstrap"));
        assertEquals(3600000, alarm("com.valdafen.tm.keepalive").interval);
        assertEquals(3600000, alarm("com.valdafen.tm.saveappstatus").interval);
        assertEquals(600000, alarm("com.valdafen.tm.healthycycle").interval);

        mCpe.server.stop();
        mCpe.acs.clearLog();
        mCpe.start();
        assertTrue(mCpe.await("Inform", "1 BOOT").contains("<SerialNumber>" + mac + "<"));
    }

    @Test
    public void aBoxWithoutTheSaveIntervalStillArmsTheMonitors() throws Exception {
        Path initData = Paths.get("/system/etc/cpe/init_data.xml");
        Files.writeString(initData, Files.readString(initData)
                .replaceAll("<row><name>Device.X_JRM_TMC.STATISTIC.SaveAppStatusInterval</name>.*?</row>", ""));
        mCpe.start();
        mCpe.await("Inform", "0 BOOTSTRAP");
        mCpe.until(() -> alarm("com.valdafen.tm.healthycycle") != null);
        assertEquals(3600000, alarm("com.valdafen.tm.saveappstatus").interval);
    }

    @Test
    public void monitorManagerArmsTheNetDeskMonitorAndTakesANewKeepAliveInterval() throws Exception {
        mCpe.startAndSettle();
        MonitorManager monitor = mCpe.server.getManager(MonitorManager.class);
        monitor.startNetAndDeskMonitor(0, 120000);
        assertEquals(120000, alarm("com.valdafen.tm.netdeskmonitor").interval);
        monitor.adjustKeeyAliveInterval(SystemClock.elapsedRealtime(), 5000);
        assertEquals(5000, alarm("com.valdafen.tm.keepalive").interval);
    }

    @Test
    public void imageCacheCleansAtItsShareAndKeepsFreshFiles() throws Exception {
        File root = new File("/data/cpe/files/imagecache");
        // 1 MB at most, files kept for 30 days
        AsyncCache.init(root.getPath(), 1, 30 * 24 * 60 * 60);
        for (int i = 0; i < 3; i++) {
            AsyncCache.getInstance().writeCache("image" + i, new byte[300 * 1024]);
            Thread.sleep(500);
        }
        // each write is over a fifth of the size, so each cleans; with three on disk, over 75%
        // of the size, the oldest goes
        assertEquals(2, root.listFiles().length);
    }

    @Test
    public void keepAliveAlarmSendsAPeriodicInformWithTheHealthFigures() throws Exception {
        mCpe.startAndSettle();
        shadowOf((AlarmManager) mCpe.context.getSystemService(Context.ALARM_SERVICE))
                .fireAlarm(alarm("com.valdafen.tm.healthycycle"));
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean sampled = new AtomicBoolean();
        mCpe.server.getCommonHandler().post(() -> sampled.set(true));
        mCpe.until(sampled::get);
        alarm("com.valdafen.tm.keepalive").operation.send();
        String inform = mCpe.await("Inform", "2 PERIODIC");
        for (String name : new String[] {"CPUMemoryDiagnostics.CPUResults", "IPPingDiagnostics.FailureCount",
                "CheckDiskDiagnostics.StorageSize", "STATISTIC.NetType", "STATISTIC.ReceveFlow"}) {
            assertTrue(name + " in " + inform, inform.contains(name + "</Name>"));
        }
        // the five pings of each sample (of 127.0.0.1, the default ping host the box is set to), averaged
        assertTrue(inform, inform.contains("SuccessCount</Name><Value xsi:type='xsd:string'>5.00<"));
    }

    @Test
    public void connectivityChangeWritesTheLanAddress() throws Exception {
        mCpe.startAndSettle();
        mCpe.server.getManager(LocalConfigManager.class).setLocalParameterValues(Map.of("Device.LAN.IPAddress", "10.9.9.9"));
        mCpe.await("Inform", "10.9.9.9");
        mCpe.context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        mCpe.await("Inform", "<Value xsi:type='xsd:string'>127.0.0.1<");
        assertEquals("127.0.0.1", mCpe.server.getManager(AutoConfigManager.class)
                .getParameterNode("Device.LAN.IPAddress").getValue());
    }

    private boolean lockShown() {
        WindowManager wm = (WindowManager) mCpe.context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
                .anyMatch(v -> v.findViewById(R.id.lock_setting_start) != null && v.isShown());
    }

    @Test
    public void lockFlagCoversTheScreenUntilAnInformSucceeds() throws Exception {
        new DataConfig().setProperty("is_locked", "true");
        mCpe.start();
        assertTrue(lockShown());
        mCpe.await("Inform", "0 BOOTSTRAP");
        mCpe.until(() -> !lockShown() && config("is_locked").equals("false"));
    }

    @Test
    public void informFault8845TellsTheMessageCentreAndKeepsTheBootstrap() throws Exception {
        mCpe.acs.faultNextInform("0 BOOTSTRAP", 8845);
        mCpe.start();
        String mac = Device.getHardwareAddress(mCpe.context).replace(":", "");
        mCpe.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                "com.zalverex.sylelor.intent.action.AUTHORIZE_STATE_CHANGED".equals(i.getAction())
                && ("Test version V1.0.0 " + mac).equals(i.getStringExtra("authorize_message"))));
        assertEquals("true", config("is_bootstrap"));
    }
}

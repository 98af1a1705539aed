package com.zalverex.tm.cpe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalverex.tm.acs.AcsStandIn;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The start (README): does what Android and the box do for the CPE, and nothing more. It puts the
 * box's files in place, runs the ACS stand-in with the RPC request files given in -Dacs.rpc
 * (comma-separated), sends BOOT_COMPLETED, creates the service the boot receiver starts, runs the
 * main looper and fires due alarms, and stops after -Dcpe.seconds (default 120). The CPE's log and
 * the stand-in's exchange log go to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class CpeHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        BoxFixture.freshBox();
        // The board defaults to "muji" unless -Dcpe.board names another.
        ShadowSystemProperties.override("ro.board.platform", System.getProperty("cpe.board", "muji"));
        // Alarms fire as soon as they come due instead of waiting to be triggered.
        ShadowAlarmManager.setAutoSchedule(true);
        AcsStandIn acs = new AcsStandIn(AcsStandIn.DEFAULT_PORT).start();
        String rpc = System.getProperty("acs.rpc", "");
        // An empty acs.rpc splits into one empty entry, which the trim check skips.
        for (String file : rpc.split(",")) {
            if (!file.trim().isEmpty()) {
                Path path = Paths.get(System.getProperty("project.dir")).resolve(file.trim());
                acs.enqueueFile(path);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the default of 120 seconds, the run ends 120000 ms after boot.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("cpe.seconds", 120);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Started services are only recorded, so the loop creates each one and delivers its
            // start with flags 0 and start ID 1.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                Robolectric.buildService(CpeAndroidService.class, started).create().startCommand(0, 1);
            }
            // The real sleep lets the ACS thread and the CPE's own threads make progress between
            // looper steps.
            Thread.sleep(100);
        }
        acs.stop();
        System.out.println("[host] " + acs.log().size() + " messages exchanged with the ACS stand-in");
    }
}

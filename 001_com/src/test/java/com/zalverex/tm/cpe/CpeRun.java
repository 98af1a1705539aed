package com.zalverex.tm.cpe;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalverex.tm.acs.AcsStandIn;
import com.zalverex.tm.cpe.server.CpeServer;
import com.zalverex.tm.cpe.server.SimpleCpeServerBuilderImpl;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/**
 * The CPE as SimpleCpeServerBuilderImpl builds it, on a fresh box, talking to the ACS stand-in on
 * 127.0.0.1:8081; the test thread is the box's main looper.
 */
public class CpeRun {

    public final AcsStandIn acs = new AcsStandIn(AcsStandIn.DEFAULT_PORT);

    public final Context context = RuntimeEnvironment.getApplication();

    public CpeServer server;

    public CpeRun() throws Exception {
        BoxFixture.freshBox();
        acs.start();
    }

    /** Builds and starts the whole server, as CpeAndroidService does. */
    public CpeRun start() throws Exception {
        server = new SimpleCpeServerBuilderImpl().build(context);
        server.start();
        return this;
    }

    /** Runs the main looper until the CPE has sent a message naming the method (and text). */
    public String await(String method, String contains) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String body = acs.waitFor(method, contains, 100);
            if (body != null) {
                return body;
            }
        }
        assertNotNull("the CPE sent no " + method + " with " + contains, null);
        return null;
    }

    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
        acs.stop();
    }
}

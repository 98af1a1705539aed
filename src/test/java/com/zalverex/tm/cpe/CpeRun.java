package com.zalverex.tm.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import com.zalverex.tm.acs.AcsStandIn;
import com.zalverex.tm.cpe.core.AcsAgent;
import com.zalverex.tm.cpe.server.CpeServer;
import com.zalverex.tm.cpe.server.CpeServerBuilder;
import com.zalverex.tm.cpe.server.SimpleCpeServerBuilderImpl;

import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.cpe.tr069.connection.Tr069Connection;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The CPE as SimpleCpeServerBuilderImpl builds it, on a fresh box, talking to the ACS stand-in on
 * 127.0.0.1:8081; the test thread is the box's main looper.
 */
public class CpeRun {

    public final AcsStandIn acs = new AcsStandIn(AcsStandIn.DEFAULT_PORT);

    public final Context context = RuntimeEnvironment.getApplication();

    public CpeServer server;

    /**
     * Every run starts from a fresh box and an ACS already listening; the server itself is only
     * built later, by start() or boot().
     */
    public CpeRun() throws Exception {
        BoxFixture.freshBox();
        acs.start();
    }

    /** Builds and starts the whole server, as CpeAndroidService does. */
    public CpeRun start() throws Exception {
        // Each call builds a new server and replaces the field, so stop() only reaches the last
        // one built.
        server = new SimpleCpeServerBuilderImpl().build(context);
        server.start();
        return this;
    }

    /**
     * Boots the box: BOOT_COMPLETED, then the service the boot receiver starts is created as
     * Android creates it. Gives that service.
     */
    public CpeAndroidService boot() throws Exception {
        // The property is set before the broadcast, so it is already in place when the boot
        // receiver and the service run.
        ShadowSystemProperties.override("ro.board.platform", "muji");
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers BOOT_COMPLETED to the receiver; without it no service has been started
        // yet and getNextStartedService gives null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CpeAndroidService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service but does not create it, so create() runs its
        // onCreate here, as Android would.
        CpeAndroidService service = Robolectric.buildService(CpeAndroidService.class, started).create().get();
        // stop() clears CpeServerBuilder.sCpeServer after each run, so a later boot does not start
        // from this run's static field.
        server = CpeServerBuilder.buildCpeServer(context);
        return service;
    }

    /**
     * Starts the server and runs it until its first sessions with the ACS are over: a 204 was
     * sent and the CPE has been quiet for three seconds.
     */
    public CpeRun startAndSettle() throws Exception {
        start();
        return settle();
    }

    /** Runs the started server until its first sessions with the ACS are over. */
    public CpeRun settle() throws Exception {
        // A 204 already logged is found within 100 ms. Otherwise up to 30 s of looper and wall
        // time are run. Only if both come up empty is a connection request made.
        if (acs.waitFor(e -> !e.fromCpe() && e.status() == 204, 100) == null && !idleUntil204(30000)) {
            // a box whose boot session never opened is woken as the ACS would wake it
            connectionRequest();
        }
        // This fails the test if no 204 comes within 60 s.
        await(e -> !e.fromCpe() && e.status() == 204);
        // Every new exchange restarts the three-second window, so a CPE that keeps talking keeps
        // settle() waiting, with no overall limit.
        long quietSince = System.currentTimeMillis();
        int seen = acs.log().size();
        while (System.currentTimeMillis() - quietSince < 3000) {
            // The main looper's clock moves only when idled, while the CPE's other threads run in
            // real time, so each round advances both by 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            if (acs.log().size() != seen) {
                seen = acs.log().size();
                quietSince = System.currentTimeMillis();
            }
        }
        // Later awaits and log checks then see only what the test itself caused.
        acs.clearLog();
        return this;
    }

    /**
     * Each round moves the looper 100 ms and waits up to 100 ms for a 204. It gives false once
     * millis of wall time have passed, for example 30000 for 30 s.
     */
    private boolean idleUntil204(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (acs.waitFor(e -> !e.fromCpe() && e.status() == 204, 100) != null) {
                return true;
            }
        }
        return false;
    }

    /** Opens a session as the ACS's connection request does: a "6 CONNECTION REQUEST" Inform. */
    public void connectionRequest() {
        InformRequest.EventStruct event = new InformRequest.EventStruct();
        event.setEventCode("6 CONNECTION REQUEST");
        event.setCommandKey("");
        server.getAcsAgent().callAcsInform(event, null, 0, null, true);
    }

    /** Runs the main looper until the stand-in has logged a matching exchange. */
    public AcsStandIn.Exchange await(Predicate<AcsStandIn.Exchange> match) throws InterruptedException {
        // The limit is 60 s of wall time, with the looper moved 100 ms per round.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AcsStandIn.Exchange found = acs.waitFor(match, 100);
            if (found != null) {
                return found;
            }
        }
        // This always fails; the return below only satisfies the compiler.
        assertNotNull("no such exchange with the ACS", null);
        return null;
    }

    /** Runs the main looper until the condition holds. */
    public void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without running the
        // looper; the limit is 20 s of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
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

    /**
     * The ACS is stopped and the static server field cleared even when stopping the server throws.
     */
    public void stop() throws Exception {
        try {
            if (server != null) {
                server.stop();
                // The box's process would end here: its connection and common threads stop too,
                // so nothing left over from this run talks to the next run's ACS.
                Object connection = field(AcsAgent.class, "mTr069connection").get(server.getAcsAgent());
                ((HandlerThread) field(Tr069Connection.class, "mTr069HandlerThread").get(connection)).quit();
                ((HandlerThread) field(CpeServer.class, "mCpeServerHandlerThread").get(server)).quit();
            }
        } finally {
            acs.stop();
            // sCpeServer is static, hence the null owner.
            field(CpeServerBuilder.class, "sCpeServer").set(null, null);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

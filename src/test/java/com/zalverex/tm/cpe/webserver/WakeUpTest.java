package com.zalverex.tm.cpe.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverex.tm.cpe.CpeRun;
import com.zalverex.tm.cpe.autoconfig.db.DatabaseHelper;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ManagementServer;

import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Waking the CPE (HTTP connection request on Jetty, STUN + UDP connection request) and the LAN
 * JSON API under /setting, through the server as SimpleCpeServerBuilderImpl builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

    private static final String CR = "6 CONNECTION REQUEST";

    private CpeRun mCpe;

    @Before
    public void startAcs() throws Exception {
        mCpe = new CpeRun();
    }

    @After
    public void stopAll() throws Exception {
        mCpe.stop();
    }

    private ManagementServer ms() {
        return mCpe.server.getManager(LocalConfigManager.class).getManagementServer();
    }

    /** Runs a blocking call off the main looper, which keeps running meanwhile. */
    private <V> V call(Callable<V> c) throws Exception {
        FutureTask<V> task = new FutureTask<>(c);
        new Thread(task).start();
        mCpe.until(task::isDone);
        return task.get();
    }

    private String jettyUp() throws Exception {
        mCpe.startAndSettle();
        mCpe.until(() -> ms().getConnectionRequestURL().length() > 0);
        return ms().getConnectionRequestURL();
    }

    private boolean informed() {
        return mCpe.acs.received("Inform").stream().anyMatch(b -> b.contains(CR));
    }

    @Test
    public void httpConnectionRequestNeedsTheDigestPassword() throws Exception {
        String url = jettyUp();
        assertEquals("http://127.0.0.1:8080/cpe", url);
        assertEquals(401, (int) call(() -> mCpe.acs.sendConnectionRequest(url, "acs", "wrong")));
        call(() -> { Thread.sleep(2000); return null; });
        assertFalse(informed());
        assertEquals(200, (int) call(() -> mCpe.acs.sendConnectionRequest(url, "acs", "acs")));
        mCpe.await("Inform", CR);
    }

    /** GETs /setting{path}, or POSTs REQUEST_BODY there, as a LAN client answering the digest challenge. */
    private String lan(String path, String json) throws Exception {
        return call(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/setting" + path)
                    .openConnection();
            c.setAuthenticator(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication("lan", "acs".toCharArray());
                }
            });
            if (json != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(("REQUEST_BODY=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(200, c.getResponseCode());
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        });
    }

    private String tmDb(String name) {
        SQLiteDatabase db = new DatabaseHelper(mCpe.context, "tm.db").getReadableDatabase();
        try (Cursor c = db.rawQuery("select value from tab_parameter where name=?", new String[] {name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void lanApiAnswersJsonFromAndIntoTmDb() throws Exception {
        jettyUp();
        String page = lan("", null);
        assertTrue(page, page.contains("action=\"/setting/setParameterValues\"") && page.contains("name=\"REQUEST_BODY\""));
        String name = "Device.ManagementServer.STUNUsername";
        assertEquals("{\"status\":\"200\",\"data\":[{\"" + name + "\":\"cpe\"}]}",
                lan("/getParameterValues", "{\"parameters\":[\"" + name + "\"]}"));
        assertEquals("{\"status\":\"200\"}", lan("/setParameterValues", "{\"data\":[{\"" + name + "\":\"lan\"}]}"));
        assertEquals("lan", tmDb(name));
        String memory = lan("/memoryDiagnostics", "{}");
        assertTrue(memory, memory.startsWith("{\"status\":\"200\"") && memory.contains("MemoryResults"));
    }

    @Test
    public void stunPublishesTheUdpAddressAndUdpRequestWakesTheCpe() throws Exception {
        Path init = Path.of("/system/etc/cpe/init_data.xml");
        Files.writeString(init, Files.readString(init).replaceFirst("(STUNEnable</name>.*?<value>)false", "$1true"));
        mCpe.acs.startStun(3478);
        mCpe.start();
        mCpe.await("Inform", ">127.0.0.1:9998<");
        assertEquals("127.0.0.1:9998", ms().getUDPConnectionRequestAddress());
        assertFalse(ms().getNATDetected());
        List<String> wrong = call(() -> mCpe.acs.sendUdpConnectionRequest("127.0.0.1", 9998, "acs", "wrong"));
        assertTrue(wrong.get(wrong.size() - 1), wrong.get(wrong.size() - 1).contains(" 401 "));
        List<String> right = call(() -> mCpe.acs.sendUdpConnectionRequest("127.0.0.1", 9998, "acs", "acs"));
        assertTrue(right.get(right.size() - 1), right.get(right.size() - 1).contains(" 200 "));
        mCpe.await("Inform", CR);
    }

    @Test
    public void aBoxWithoutTheStunNumbersStillStarts() throws Exception {
        Path init = Path.of("/system/etc/cpe/init_data.xml");
        Files.writeString(init, Files.readString(init).replaceAll("<row><name>Device.ManagementServer.(STUNServerPort"
                + "|STUN\\w+KeepAlivePeriod|UDPConnectionRequestAddressNotificationLimit)</name>.*?</row>", ""));
        assertEquals("http://127.0.0.1:8080/cpe", jettyUp());
    }

    @Test
    public void stunKeepAliveGoesOnWithNoMaximumPeriod() throws Exception {
        Path init = Path.of("/system/etc/cpe/init_data.xml");
        Files.writeString(init, Files.readString(init).replaceFirst("(STUNEnable</name>.*?<value>)false", "$1true")
                .replaceFirst("(STUNMaximumKeepAlivePeriod</name>.*?<value>)60", "$1-1")
                .replaceFirst("(STUNMinimumKeepAlivePeriod</name>.*?<value>)30", "$1" + "1"));
        mCpe.acs.startStun(3478);
        mCpe.start();
        mCpe.until(() -> mCpe.acs.stunRequestCount() >= 5);
    }

    @Test
    public void stunFaultPublishesNoUdpAddress() throws Exception {
        Path init = Path.of("/system/etc/cpe/init_data.xml");
        // No route leads to 10.0.0.1 here, so the binding request fails at once.
        Files.writeString(init, Files.readString(init).replaceFirst("(STUNEnable</name>.*?<value>)false", "$1true")
                .replaceFirst("(STUNServerAddress</name>.*?<value>)127.0.0.1", "$1" + "10.0.0.1"));
        mCpe.startAndSettle();
        List<String> wrong = call(() -> mCpe.acs.sendUdpConnectionRequest("127.0.0.1", 9998, "acs", "wrong"));
        assertTrue(wrong.toString(), wrong.get(wrong.size() - 1).contains(" 401 "));
        assertEquals("", ms().getUDPConnectionRequestAddress());
    }
}

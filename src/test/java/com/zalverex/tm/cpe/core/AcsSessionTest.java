package com.zalverex.tm.cpe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.zalverex.tm.acs.AcsStandIn;
import com.zalverex.tm.cpe.CpeRun;
import com.zalverex.tm.cpe.autoconfig.DataConfig;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AutonomousTransferCompleteRequest;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformResponse;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.common.FaultStruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sylelor.provider.SylelorStore;
import sylelor.provider.metadata.Msg;

/**
 * The ACS's RPCs over one session each: what the CPE answers and what it changed.
 */
@RunWith(RobolectricTestRunner.class)
public class AcsSessionTest {

    private CpeRun mCpe;

    @Before
    public void startAcs() throws Exception {
        // Each test gets a fresh box and ACS; the server starts only in run() or startAndSettle().
        mCpe = new CpeRun();
    }

    @After
    public void stopAll() throws Exception {
        mCpe.stop();
    }

    /**
     * The envelope uses the cwmp-1-0 namespace and always carries ID 7; xsi is declared for typed
     * values in the body.
     */
    public static String rpc(String body) {
        return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Header>"
                + "<cwmp:ID SOAP-ENV:mustUnderstand=\"1\">7</cwmp:ID></SOAP-ENV:Header>"
                + "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /**
     * The RPC is queued before the connection request, so the ACS hands it over in the session
     * that the request opens. The first CPE message naming answer is returned.
     */
    private String run(String rpcBody, String answer) throws Exception {
        mCpe.startAndSettle();
        mCpe.acs.enqueue(rpc(rpcBody));
        mCpe.connectionRequest();
        return mCpe.await(answer, "");
    }

    private AutoConfigManager store() {
        return mCpe.server.getManager(AutoConfigManager.class);
    }

    /**
     * The value is inserted as it is, so callers pass XML-escaped text; the parameter key is
     * always k1.
     */
    private static String setValue(String name, String value) {
        return "<cwmp:SetParameterValues><ParameterList><ParameterValueStruct><Name>" + name
                + "</Name><Value>" + value + "</Value></ParameterValueStruct></ParameterList>"
                + "<ParameterKey>k1</ParameterKey></cwmp:SetParameterValues>";
    }

    @Test
    public void informIsAnsweredAndTheSessionEndsOn204() throws Exception {
        mCpe.startAndSettle();
        mCpe.connectionRequest();
        String inform = mCpe.await("Inform", "6 CONNECTION REQUEST");
        assertTrue(inform.contains("<cwmp:ID"));
        mCpe.await(e -> !e.fromCpe() && e.status() == 204);
        assertTrue(mCpe.acs.log().stream().anyMatch(e -> !e.fromCpe() && "InformResponse".equals(e.method())));
        assertTrue(mCpe.acs.log().stream().anyMatch(e -> !e.fromCpe() && e.status() == 204));
    }

    @Test
    public void getParameterValuesAnswersFromTheStore() throws Exception {
        String answer = run("<cwmp:GetParameterValues><ParameterNames>"
                + "<string>Device.ManagementServer.URL</string></ParameterNames></cwmp:GetParameterValues>",
                "GetParameterValuesResponse");
        assertTrue(answer, answer.contains("http://127.0.0.1:8081/cpe"));
    }

    @Test
    public void getParameterValuesOfAnUnknownNameIsAFault() throws Exception {
        String answer = run("<cwmp:GetParameterValues><ParameterNames>"
                + "<string>Device.NoSuch.Thing</string></ParameterNames></cwmp:GetParameterValues>",
                "Fault");
        assertTrue(answer, answer.contains("<GetParameterValuesFault>"));
    }

    @Test
    public void setParameterValuesChangesTheStore() throws Exception {
        String answer = run(setValue("Device.ManagementServer.PeriodicInformInterval", "600000"),
                "SetParameterValuesResponse");
        assertTrue(answer, answer.contains("<Status>0</Status>"));
        assertEquals("600000", store().getParameterNode("Device.ManagementServer.PeriodicInformInterval").getValue());
    }

    @Test
    public void setParameterValuesWithAnInvalidValueIsAFault() throws Exception {
        String answer = run(setValue("Device.ManagementServer.PeriodicInformInterval", "often"), "Fault");
        assertTrue(answer, answer.contains("9007"));
        // 3600000 is the seeded value, left unchanged by the failed set.
        assertEquals("3600000", store().getParameterNode("Device.ManagementServer.PeriodicInformInterval").getValue());
    }

    @Test
    public void getParameterNamesListsTheNextLevel() throws Exception {
        String answer = run("<cwmp:GetParameterNames><ParameterPath>Device.LAN.</ParameterPath>"
                + "<NextLevel>1</NextLevel></cwmp:GetParameterNames>", "GetParameterNamesResponse");
        assertTrue(answer, answer.contains("<Name>Device.LAN.IPAddress</Name>"));
    }

    @Test
    public void getParameterAttributesGivesTheNotification() throws Exception {
        String answer = run("<cwmp:GetParameterAttributes><ParameterNames><string>Device.LAN.IPAddress</string>"
                + "</ParameterNames></cwmp:GetParameterAttributes>", "GetParameterAttributesResponse");
        assertTrue(answer, answer.contains("<Notification>1</Notification>"));
    }

    @Test
    public void setParameterAttributesChangesTheNotification() throws Exception {
        run("<cwmp:SetParameterAttributes><ParameterList><SetParameterAttributesStruct>"
                + "<Name>Device.X_XN_RT.AD_Left</Name><NotificationChange>1</NotificationChange>"
                + "<Notification>2</Notification><AccessListChange>0</AccessListChange>"
                + "<AccessList><string>Subscriber</string></AccessList></SetParameterAttributesStruct>"
                + "</ParameterList></cwmp:SetParameterAttributes>", "SetParameterAttributesResponse");
        assertEquals(2, store().getParameterNode("Device.X_XN_RT.AD_Left").getActiveNotify());
    }

    @Test
    public void addObjectThenDeleteObject() throws Exception {
        String added = run("<cwmp:AddObject><ObjectName>Device.LAN.DHCPOption.</ObjectName>"
                + "<ParameterKey>k2</ParameterKey></cwmp:AddObject>", "AddObjectResponse");
        // (?s) lets the pattern run across line breaks in the response.
        String instance = added.replaceAll("(?s).*<InstanceNumber>(\\d+)</InstanceNumber>.*", "$1");
        String path = "Device.LAN.DHCPOption." + instance + ".";
        assertEquals("60", store().getParameterNode(path + "Tag").getValue());

        // The second RPC needs a session of its own, so another connection request follows.
        mCpe.acs.enqueue(rpc("<cwmp:DeleteObject><ObjectName>" + path + "</ObjectName>"
                + "<ParameterKey>k3</ParameterKey></cwmp:DeleteObject>"));
        mCpe.connectionRequest();
        mCpe.await("DeleteObjectResponse", "");
        assertEquals(null, store().getParameterNode(path + "Tag"));
    }

    @Test
    public void getRpcMethodsListsTheHandlers() throws Exception {
        String answer = run("<cwmp:GetRPCMethods></cwmp:GetRPCMethods>", "GetRPCMethodsResponse");
        assertTrue(answer, answer.contains("SetParameterValues") && answer.contains("ChangeDUState"));
    }

    @Test
    public void rebootAnswersAndAsksThePlatformToReboot() throws Exception {
        run("<cwmp:Reboot><CommandKey>reboot-1</CommandKey></cwmp:Reboot>", "RebootResponse");
        DataConfig config = new DataConfig();
        PowerManager power = (PowerManager) mCpe.context.getSystemService(Context.POWER_SERVICE);
        mCpe.until(() -> shadowOf(power).getTimesRebooted() == 1);
        // By the time the reboot is asked for, the command key and the flag are already in
        // DataConfig.
        assertEquals("reboot-1", config.getProperty("reboot_parameterkey", ""));
        assertEquals("true", config.getProperty("is_reboot", ""));
    }

    @Test
    public void factoryResetsAnswer() throws Exception {
        mCpe.startAndSettle();
        // Both RPCs are queued first and must be answered in turn within the one session.
        mCpe.acs.enqueue(rpc("<cwmp:FactoryReset></cwmp:FactoryReset>"));
        mCpe.acs.enqueue(rpc("<cwmp:FactoryVersionReset></cwmp:FactoryVersionReset>"));
        mCpe.connectionRequest();
        mCpe.await("FactoryResetResponse", "");
        mCpe.await("FactoryVersionResetResponse", "");
    }

    @Test
    public void messageNotifyReachesTheMessageCentre() throws Exception {
        int before = SylelorStore.Messages.getMessages().size();
        run("<cwmp:MessageNotify><ParameterList>"
                + "<ParameterValueStruct><Name>Title</Name><Value>Hello</Value></ParameterValueStruct>"
                + "<ParameterValueStruct><Name>Content</Name><Value>Service at 9</Value></ParameterValueStruct>"
                + "<ParameterValueStruct><Name>SendTime</Name><Value>1700000000</Value></ParameterValueStruct>"
                + "<ParameterValueStruct><Name>ContentType</Name><Value>1</Value></ParameterValueStruct>"
                + "</ParameterList></cwmp:MessageNotify>", "MessageNotifyResponse");
        // The message store is written off the test thread, so it is polled for up to 5 s, and the
        // newest message is checked.
        long end = System.currentTimeMillis() + 5000;
        while (SylelorStore.Messages.getMessages().size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        List<Msg> messages = SylelorStore.Messages.getMessages();
        Msg msg = messages.get(messages.size() - 1);
        assertEquals("Hello", msg.mTitle);
        assertEquals("Service at 9", msg.mData);
        assertEquals(1, msg.mCategory);
    }

    // RPC handlers: faults and what a handler writes

    @Test
    public void setParameterValuesThatIsAFaultWritesNeitherLogSwitchNorSnplus() throws Exception {
        // One invalid value faults the whole set. Neither the log switch nor the SNPLUS message
        // may then appear.
        int before = SylelorStore.Messages.getMessages().size();
        String answer = run("<cwmp:SetParameterValues><ParameterList>"
                + "<ParameterValueStruct><Name>Device.X_EOS_TMC.LogDiagnostics.AutoUploadSwitch</Name><Value>1</Value></ParameterValueStruct>"
                + "<ParameterValueStruct><Name>Device.X_EOS_TMC.SNPLUS</Name><Value>a</Value></ParameterValueStruct>"
                + "<ParameterValueStruct><Name>Device.ManagementServer.PeriodicInformInterval</Name><Value>often</Value></ParameterValueStruct>"
                + "</ParameterList><ParameterKey>k1</ParameterKey></cwmp:SetParameterValues>", "Fault");
        assertTrue(answer, answer.contains("9007"));
        // The pause gives any write off the test thread time to show up before the absence is
        // asserted.
        Thread.sleep(1000);
        assertNull(SylelorStore.Global.getString(null, "log_enable"));
        assertEquals(before, SylelorStore.Messages.getMessages().size());
    }

    @Test
    public void messageNotifyWithoutASendTimeIsDroppedWithoutACrash() throws Exception {
        // The array lets the lambda record the exception. The previous handler is put back in
        // finally so later tests keep it.
        Throwable[] uncaught = {null};
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught[0] = e);
        try {
            int before = SylelorStore.Messages.getMessages().size();
            run("<cwmp:MessageNotify><ParameterList>"
                    + "<ParameterValueStruct><Name>Title</Name><Value>Hello</Value></ParameterValueStruct>"
                    + "<ParameterValueStruct><Name>Content</Name><Value>Service at 9</Value></ParameterValueStruct>"
                    + "<ParameterValueStruct><Name>ContentType</Name><Value>1</Value></ParameterValueStruct>"
                    + "</ParameterList></cwmp:MessageNotify>", "MessageNotifyResponse");
            Thread.sleep(1000);
            assertNull(uncaught[0]);
            assertEquals(before, SylelorStore.Messages.getMessages().size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void appInfoIsJsonWhateverTheLabels() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.quoted";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Quotes and a backslash in the label must survive the JSON escaping.
        info.applicationInfo.nonLocalizedLabel = "My \"TV\" \\ app";
        shadowOf(mCpe.context.getPackageManager()).installPackage(info);
        String answer = run("<cwmp:GetParameterValues><ParameterNames>"
                + "<string>Device.DeviceInfo.AppInfo</string></ParameterNames></cwmp:GetParameterValues>",
                "GetParameterValuesResponse");
        JSONArray apps = new JSONObject(valueIn(answer, "Device.DeviceInfo.AppInfo"))
                .getJSONArray("apps");
        String label = null;
        for (int i = 0; i < apps.length(); i++) {
            if (info.packageName.equals(apps.getJSONObject(i).getString("packageName"))) {
                label = apps.getJSONObject(i).getString("appName");
            }
        }
        assertEquals("My \"TV\" \\ app", label);
    }

    @Test
    public void valuesWithMarkupReachTheAcsAsTheyAre() throws Exception {
        // The value is sent escaped and must be stored as shop&co<1. valueIn reads DOM text, so
        // matching both messages shows each one escaped it again.
        run(setValue("Device.DeviceInfo.ProvisioningCode", "shop&amp;co&lt;1"), "SetParameterValuesResponse");
        mCpe.acs.clearLog();
        mCpe.acs.enqueue(rpc("<cwmp:GetParameterValues><ParameterNames>"
                + "<string>Device.DeviceInfo.ProvisioningCode</string></ParameterNames></cwmp:GetParameterValues>"));
        mCpe.connectionRequest();
        String inform = mCpe.await("Inform", "6 CONNECTION REQUEST");
        String answer = mCpe.await("GetParameterValuesResponse", "");
        assertEquals("shop&co<1", valueIn(inform, "Device.DeviceInfo.ProvisioningCode"));
        assertEquals("shop&co<1", valueIn(answer, "Device.DeviceInfo.ProvisioningCode"));
    }

    @Test
    public void autonomousTransferCompleteKeepsUrlsAndFaultText() throws Exception {
        AutonomousTransferCompleteRequest request = new AutonomousTransferCompleteRequest();
        request.setTransferURL("http://127.0.0.1:8081/files/logo.png?v=2&size=big");
        FaultStruct fault = new FaultStruct();
        fault.setFaultCode(9800);
        fault.setFaultString("size <= 0");
        request.setFaultStruct(fault);
        // Parsing succeeds only if the "&" and "<" in the URL and fault text were escaped.
        Document doc = parse(request.toSoapXml());
        assertEquals("http://127.0.0.1:8081/files/logo.png?v=2&size=big",
                doc.getElementsByTagName("TransferURL").item(0).getTextContent());
        assertEquals("size <= 0", doc.getElementsByTagName("FaultString").item(0).getTextContent());
    }

    @Test
    public void indentedInformResponseGivesMaxEnvelopes() throws Exception {
        // Line breaks and indentation around the elements must not stop either response class from
        // finding MaxEnvelopes.
        String indented = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\">\n  <SOAP-ENV:Header>\n"
                + "    <cwmp:ID SOAP-ENV:mustUnderstand=\"1\">314159265</cwmp:ID>\n  </SOAP-ENV:Header>\n"
                + "  <SOAP-ENV:Body>\n    <cwmp:InformResponse>\n      <MaxEnvelopes>1</MaxEnvelopes>\n"
                + "    </cwmp:InformResponse>\n  </SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n";
        assertEquals(1, new InformResponse(indented).getMaxEnvelopes());
        assertEquals(1, new InformRpcMethodResponse(indented).getMaxEnvelopes());
    }

    @Test
    public void aFailedInformIsTriedAgainLater() throws Exception {
        mCpe.startAndSettle();
        // The ACS is stopped so that answer() can bind the same port.
        mCpe.acs.stop();
        // the ACS opens the session and then drops the Inform
        Thread acs = answer("", null);
        mCpe.connectionRequest();
        mCpe.until(() -> !acs.isAlive());
        mCpe.acs.start();
        AcsStandIn.Exchange again = null;
        // Up to 120 s of looper time, in one-second steps, are allowed for the CPE's retry.
        for (int second = 0; second < 120 && again == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            again = mCpe.acs.waitFor(e -> e.fromCpe() && "empty POST".equals(e.method()), 100);
        }
        assertNotNull("the CPE did not come back to the ACS", again);
    }

    @Test
    public void aFailedRpcResponseLetsTheNextSessionOpen() throws Exception {
        mCpe.startAndSettle();
        mCpe.acs.stop();
        // the ACS sends an RPC and then drops each of the CPE's three tries to answer it
        Thread acs = answer("", rpc("<cwmp:InformResponse><MaxEnvelopes>1</MaxEnvelopes></cwmp:InformResponse>"),
                rpc("<cwmp:GetRPCMethods></cwmp:GetRPCMethods>"), null, null, null);
        mCpe.connectionRequest();
        mCpe.until(() -> !acs.isAlive());
        Thread.sleep(500);
        mCpe.acs.start();
        mCpe.connectionRequest();
        mCpe.await("Inform", "6 CONNECTION REQUEST");
    }

    /**
     * An ACS on the stand-in's port that answers the CPE's next posts, one connection each, with
     * 200 and the given bodies (null: closes the connection unanswered), and then stops listening.
     */
    private static Thread answer(String... bodies) throws IOException {
        // The socket is bound here, before the thread starts, so the CPE's first post queues in
        // the backlog of 16 instead of being refused.
        ServerSocket server = new ServerSocket(AcsStandIn.DEFAULT_PORT, 16, InetAddress.getByName(AcsStandIn.HOST));
        Thread acs = new Thread(() -> {
            // Closing the socket after the last body makes further posts fail to connect.
            try (ServerSocket listening = server) {
                for (String body : bodies) {
                    try (Socket connection = listening.accept()) {
                        // The whole request is read before answering or closing the connection.
                        readRequest(connection.getInputStream());
                        if (body == null) {
                            continue;
                        }
                        byte[] content = body.getBytes(StandardCharsets.UTF_8);
                        OutputStream out = connection.getOutputStream();
                        // Content-Length and Connection: close let the CPE find the end of the
                        // body.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + content.length
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.write(content);
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // This ends only this thread; the test sees it only through the thread no longer
                // being alive.
                throw new UncheckedIOException(e);
            }
        });
        acs.start();
        return acs;
    }

    /**
     * The headers are read byte by byte up to the blank line, with ISO-8859-1 mapping each byte to
     * one char. End of stream returns early.
     */
    private static void readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                return;
            }
            head.write(b);
        }
        // The headers are lowercased so any spelling of Content-Length matches. Without the header
        // the pattern leaves the text unchanged, the digit check fails and no body is read.
        // "content-length: 412" reads 412 bytes.
        String length = head.toString(StandardCharsets.ISO_8859_1).toLowerCase()
                .replaceAll("(?s).*\r\ncontent-length: *(\\d+).*", "$1");
        in.readNBytes(length.matches("\\d+") ? Integer.parseInt(length) : 0);
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The value a message gives the named parameter. */
    private static String valueIn(String message, String name) throws Exception {
        NodeList structs = parse(message).getElementsByTagName("ParameterValueStruct");
        for (int i = 0; i < structs.getLength(); i++) {
            Element struct = (Element) structs.item(i);
            if (name.equals(struct.getElementsByTagName("Name").item(0).getTextContent())) {
                return struct.getElementsByTagName("Value").item(0).getTextContent();
            }
        }
        return null;
    }
}

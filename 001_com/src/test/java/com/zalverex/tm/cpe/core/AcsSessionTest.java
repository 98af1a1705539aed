package com.zalverex.tm.cpe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PowerManager;

import com.zalverex.tm.cpe.CpeRun;
import com.zalverex.tm.cpe.autoconfig.DataConfig;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        mCpe = new CpeRun();
    }

    @After
    public void stopAll() throws Exception {
        mCpe.stop();
    }

    public static String rpc(String body) {
        return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Header>"
                + "<cwmp:ID SOAP-ENV:mustUnderstand=\"1\">7</cwmp:ID></SOAP-ENV:Header>"
                + "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private String run(String rpcBody, String answer) throws Exception {
        mCpe.startAndSettle();
        mCpe.acs.enqueue(rpc(rpcBody));
        mCpe.connectionRequest();
        return mCpe.await(answer, "");
    }

    private AutoConfigManager store() {
        return mCpe.server.getManager(AutoConfigManager.class);
    }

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
        String instance = added.replaceAll("(?s).*<InstanceNumber>(\\d+)</InstanceNumber>.*", "$1");
        String path = "Device.LAN.DHCPOption." + instance + ".";
        assertEquals("60", store().getParameterNode(path + "Tag").getValue());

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
        assertEquals("reboot-1", config.getProperty("reboot_parameterkey", ""));
        assertEquals("true", config.getProperty("is_reboot", ""));
    }

    @Test
    public void factoryResetsAnswer() throws Exception {
        mCpe.startAndSettle();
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
        int before = SylelorStore.Messages.getMessages().size();
        String answer = run("<cwmp:SetParameterValues><ParameterList>"
                + "<ParameterValueStruct><Name>Device.X_EOS_TMC.LogDiagnostics.AutoUploadSwitch</Name><Value>1</Value></ParameterValueStruct>"
                + "<ParameterValueStruct><Name>Device.X_EOS_TMC.SNPLUS</Name><Value>a</Value></ParameterValueStruct>"
                + "<ParameterValueStruct><Name>Device.ManagementServer.PeriodicInformInterval</Name><Value>often</Value></ParameterValueStruct>"
                + "</ParameterList><ParameterKey>k1</ParameterKey></cwmp:SetParameterValues>", "Fault");
        assertTrue(answer, answer.contains("9007"));
        Thread.sleep(1000);
        assertNull(SylelorStore.Global.getString(null, "log_enable"));
        assertEquals(before, SylelorStore.Messages.getMessages().size());
    }

    @Test
    public void messageNotifyWithoutASendTimeIsDroppedWithoutACrash() throws Exception {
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
        info.applicationInfo.nonLocalizedLabel = "My \"TV\" \\ app";
        shadowOf(mCpe.context.getPackageManager()).installPackage(info);
        String answer = run("<cwmp:GetParameterValues><ParameterNames>"
                + "<string>Device.DeviceInfo.AppInfo</string></ParameterNames></cwmp:GetParameterValues>",
                "GetParameterValuesResponse");
        JSONArray apps = new JSONObject(answer.replaceAll("(?s).*<Value[^>]*>(.*)</Value>.*", "$1"))
                .getJSONArray("apps");
        String label = null;
        for (int i = 0; i < apps.length(); i++) {
            if (info.packageName.equals(apps.getJSONObject(i).getString("packageName"))) {
                label = apps.getJSONObject(i).getString("appName");
            }
        }
        assertEquals("My \"TV\" \\ app", label);
    }
}

package com.zalverex.tm.cpe.autoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalverex.tm.cpe.CpeRun;
import com.zalverex.tm.cpe.core.CpeInitWorker;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParameterStoreTest {

    private static final String URL = "Device.ManagementServer.URL";

    private static final String INTERVAL = "Device.ManagementServer.PeriodicInformInterval";

    private CpeRun mCpe;

    private AutoConfigComponent mStore;

    @Before
    public void seedAndStart() throws Exception {
        mCpe = new CpeRun().startAndSettle();
        mStore = (AutoConfigComponent) mCpe.server.getManager(AutoConfigManager.class);
    }

    @After
    public void stopAll() throws Exception {
        mCpe.stop();
    }

    /** The store as it reads tm.db again after the server's restart. */
    private AutoConfigComponent restarted() throws Exception {
        mCpe.server.stop();
        mCpe.server.start();
        return mStore;
    }

    @Test
    public void seededTreeAnswersQueries() throws Exception {
        assertEquals("http://127.0.0.1:8081/cpe", mStore.getParameterNode(URL).getValue());
        assertEquals("http://127.0.0.1:8081/cpe", mStore.getManagementServer().getMyAcsURL());
        assertEquals(1, mStore.query("Device.LAN.IPAddress", true).size());
        assertTrue(mStore.query("Device.ManagementServer.", true).size() > 20);
        assertNull(mStore.getParameterNode("Device.ManagementServer.NoSuchThing"));
    }

    @Test
    public void aHiddenValueIsAnsweredEmptyAndKept() throws Exception {
        ((ModifiableParameterNode) mStore.getParameterNode(URL)).setHidden(true);
        assertEquals("", mStore.getParameterValues(new String[] {URL}).get(0).getValue());
        assertEquals("http://127.0.0.1:8081/cpe", mStore.getManagementServer().getMyAcsURL());
    }

    @Test
    public void nextLevelNamesAreTheChildrenOnly() throws Exception {
        Set<String> names = new TreeSet<String>();
        for (ParameterInfoStruct info : mStore.getParameterNames("Device.LAN.", true)) {
            names.add(info.getName());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("Device.LAN.CPUMemoryDiagnostics.",
                "Device.LAN.DHCPOption.", "Device.LAN.IPAddress", "Device.LAN.IPPingDiagnostics.")), names);
    }

    @Test
    public void seedingOverStoredRowsIsNoSuccess() throws Exception {
        // every row is in tm.db already, so each insert of a second seeding fails
        assertFalse(new CpeInitWorker().initCpe(mCpe.context));
    }

    @Test
    public void firstUseDateReadsItsDateTime() throws Exception {
        String first = "Device.DeviceInfo.FirstUseDate";
        assertEquals(0, mStore.getDeviceInfo().getFirstUseDate());
        mStore.setParameterValues(Collections.singletonMap(first, "2024-05-01T08:00:00"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 08:00:00").getTime(),
                mStore.getDeviceInfo().getFirstUseDate());
    }

    @Test
    public void setValuesAreCheckedThenKeptInTmDb() throws Exception {
        mStore.setParameterValues(Collections.singletonMap(INTERVAL, "600"));
        mStore.updateParameterKey("key-1");
        assertEquals("600", restarted().getParameterNode(INTERVAL).getValue());
        assertEquals("key-1", mStore.getManagementServer().getParameterKey());
        assertFault(AutoconfigManagerException.INVALID_PARAMETER_VALUE_9007, INTERVAL, "soon");
        assertFault(AutoconfigManagerException.INVALID_PARAMETER_NAME_9005, "Device.NoSuch.Name", "1");
        assertEquals("600", mStore.getParameterNode(INTERVAL).getValue());
    }

    private void assertFault(int code, String name, String value) {
        try {
            mStore.setParameterValues(Collections.singletonMap(name, value));
            fail("expected fault " + code);
        } catch (AutoconfigManagerException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void addObjectFromTemplateThenDeleteIt() throws Exception {
        int instance = mStore.add("Device.LAN.DHCPOption.");
        String path = "Device.LAN.DHCPOption." + instance + ".";
        assertEquals("60", mStore.getParameterNode(path + "Tag").getValue());
        assertEquals(3, mStore.delete(path).size());
        assertNull(mStore.getParameterNode(path + "Tag"));
        assertNull(restarted().getParameterNode(path + "Value"));
    }

    @Test
    public void addTakesTheTemplatesNotification() throws Exception {
        Path template = Paths.get("/system/etc/cpe/jrm-date.xml");
        Files.writeString(template, Files.readString(template).replace("name=\"Tag\"", "name=\"Tag\" activeNotify=\"2\""));
        String tag = "Device.LAN.DHCPOption." + mStore.add("Device.LAN.DHCPOption.") + ".Tag";
        assertEquals(2, mStore.getParameterNode(tag).getActiveNotify());
        assertEquals(2, restarted().getParameterNode(tag).getActiveNotify());
    }

    @Test
    public void objectsNestedInInstancesAreNoInstances() throws Exception {
        HashMap<String, String> nested = new HashMap<String, String>();
        for (int i = 0; i < 4; i++) {
            nested.put("Device.LAN.DHCPOption." + mStore.add("Device.LAN.DHCPOption.") + ".Vendor.Name", "stb");
        }
        mStore.addParameter(nested);
        // four instances of at most eight, each with one object of its own: a fifth fits, once the
        // restarted box's boot session is over
        restarted();
        mCpe.settle();
        int fifth = mStore.add("Device.LAN.DHCPOption.");
        assertEquals("60", mStore.getParameterNode("Device.LAN.DHCPOption." + fifth + ".Tag").getValue());
    }

    @Test
    public void spareAcsFlagSwitchesTheAcsUrlOnce() throws Exception {
        new DataConfig().setProperty("spare_acs_flag", "1");
        AutoConfigComponent restarted = restarted();
        assertEquals("http://127.0.0.1:8082/cpe", restarted.getParameterNode(URL).getValue());
        assertEquals("0", new DataConfig().getProperty("spare_acs_flag", ""));
    }
}

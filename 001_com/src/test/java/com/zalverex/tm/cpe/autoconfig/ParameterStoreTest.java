package com.zalverex.tm.cpe.autoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalverex.tm.cpe.CpeRun;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;

import java.util.Collections;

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
    public void spareAcsFlagSwitchesTheAcsUrlOnce() throws Exception {
        new DataConfig().setProperty("spare_acs_flag", "1");
        AutoConfigComponent restarted = restarted();
        assertEquals("http://127.0.0.1:8082/cpe", restarted.getParameterNode(URL).getValue());
        assertEquals("0", new DataConfig().getProperty("spare_acs_flag", ""));
    }
}

package com.zalverex.tm.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalverex.tm.cpe.core.AcsSessionTest;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.service.ILocalProviderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sylelor.device.Device;

/**
 * The start: the box boots, the service builds and runs the whole server, and what it offers to
 * other apps on the box.
 */
@RunWith(RobolectricTestRunner.class)
public class CpeAndroidServiceTest {

    private CpeRun mCpe;

    @Before
    public void startAcs() throws Exception {
        // A fresh CPE and ACS for every test, stopped after each one.
        mCpe = new CpeRun();
    }

    @After
    public void stopAll() throws Exception {
        mCpe.stop();
    }

    @Test
    public void bootStartsTheServerWhoseFirstSessionRunsTheQueuedRpcs() throws Exception {
        // RPCs queued before boot are answered in the first session, in the order queued.
        mCpe.acs.enqueue(AcsSessionTest.rpc("<cwmp:GetParameterValues><ParameterNames>"
                + "<string>Device.ManagementServer.URL</string></ParameterNames></cwmp:GetParameterValues>"));
        mCpe.acs.enqueue(AcsSessionTest.rpc("<cwmp:SetParameterValues><ParameterList><ParameterValueStruct>"
                + "<Name>Device.X_XN_RT.AD_Left</Name><Value>left.png</Value></ParameterValueStruct>"
                + "</ParameterList><ParameterKey>k</ParameterKey></cwmp:SetParameterValues>"));
        mCpe.boot();
        // Event "0 BOOTSTRAP" marks the first contact of a freshly flashed box.
        assertTrue(mCpe.await("Inform", "0 BOOTSTRAP").contains("Device.DeviceInfo.SerialNumber"));
        // The management URL reported is the address the test's ACS listens on.
        assertTrue(mCpe.await("GetParameterValuesResponse", "").contains("http://127.0.0.1:8081/cpe"));
        mCpe.await("SetParameterValuesResponse", "<Status>0</Status>");
        // The value set over CWMP is visible in the AutoConfigManager store.
        assertEquals("left.png", mCpe.server.getManager(AutoConfigManager.class)
                .getParameterNode("Device.X_XN_RT.AD_Left").getValue());
    }

    @Test
    public void shutdownSendsTheShutdownInform() throws Exception {
        mCpe.boot();
        // Waits for the boot session to finish, so the shutdown Inform is checked on its own.
        mCpe.settle();
        mCpe.context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        mCpe.await("Inform", "M X_JRM_SHUT_DOWN");
    }

    @Test
    public void localProviderBinderReadsAndWritesTheStore() throws Exception {
        CpeAndroidService service = mCpe.boot();
        // Only the local provider action gets a binder; any other action gets null.
        assertNull(service.onBind(new Intent("some.other.action")));
        ILocalProviderService provider = ILocalProviderService.Stub.asInterface(
                service.onBind(new Intent("com.valdafen.tm.localprovider")));
        assertEquals("http://127.0.0.1:8081/cpe", provider.getParameterValue("Device.ManagementServer.URL"));
        provider.setParameterValue("Device.X_XN_RT.AD_Bottom", "bottom.png");
        assertEquals("bottom.png", provider.getParameterValue("Device.X_XN_RT.AD_Bottom"));
        // Setting an unknown name creates nothing, so a later read still returns null.
        provider.setParameterValue("Device.NoSuch.Name", "1");
        assertNull(provider.getParameterValue("Device.NoSuch.Name"));
    }

    @Test
    public void hostQueriesAnswerFromTheStoreAndTheBbnoIsRefusedAndRetried() throws Exception {
        CpeAndroidService service = mCpe.boot();
        mCpe.settle();
        mCpe.connectionRequest();
        mCpe.await("Inform", "6 CONNECTION REQUEST");
        assertEquals("1", service.getCpeStatus(mCpe.context));
        assertEquals(Device.getDeviceSN(), service.getSerialNumber(mCpe.context));
        // A separately constructed service gives the same serial, so the value does not depend on
        // the booted instance.
        assertEquals(Device.getDeviceSN(), new CpeAndroidService().getSerialNumber(mCpe.context));
        // At least two "get bbno auth failed" logs show the query is retried after being refused;
        // the result then stays empty.
        mCpe.until(() -> ShadowLog.getLogsForTag("CpeAndroidService").stream()
                .filter(l -> l.msg.equals("get bbno auth failed")).count() >= 2);
        assertEquals("", service.getBbNo(mCpe.context));
    }
}

package com.zalverex.tm.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalverex.tm.cpe.autoconfig.DataConfig;
import com.zalverex.tm.cpe.jetty.IJettyEditor;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens and the network-lost prompt, each started through its manifest entry as its caller
 * (or the system) starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private CpeRun mCpe;

    private ActivityController<Activity> mSelfCheck;

    /**
     * mCpe is set only by the business-screen tests. The self-check screen may already have been
     * destroyed by the test.
     */
    @After
    public void stopAll() throws Exception {
        if (mCpe != null) {
            mCpe.stop();
        }
        if (mSelfCheck != null && !mSelfCheck.get().isDestroyed()) {
            mSelfCheck.destroy();
        }
    }

    /** The activity the manifest gives for the intent, built with that intent. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        // setPackage limits resolution to this app's own manifest, so an entry that is missing
        // fails the assertion instead of launching another app's activity.
        ResolveInfo found = context.getPackageManager().resolveActivity(intent.setPackage(context.getPackageName()), 0);
        assertNotNull("no manifest entry for " + intent, found);
        return Robolectric.buildActivity((Class<T>) Class.forName(found.activityInfo.name), intent);
    }

    private Intent named(String className) {
        // className must begin with a dot: ".TestActivity" gives
        // "com.zalverex.tm.cpe.TestActivity".
        return new Intent().setClassName(context, "com.zalverex.tm.cpe" + className);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the condition, running the main looper unless a countdown is on it. */
    private static void until(BooleanSupplier condition, long seconds, boolean runLooper)
            throws InterruptedException {
        // The limit is wall time: 40 seconds is 40000 ms.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            if (runLooper) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Thread.sleep(50);
        }
    }

    private Activity selfCheck(boolean connected) throws Exception {
        // The targets are written before the screen is launched, so the check pings the loopback.
        DataConfig cfg = new DataConfig();
        cfg.setProperty("selfcheck_net_host", "127.0.0.1");
        cfg.setProperty("selfcheck_dns_host", "127.0.0.1");
        if (!connected) {
            // A null active network makes the box look unconnected.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        mSelfCheck = this.<Activity>launch(named(".TestActivity")).setup();
        Activity screen = mSelfCheck.get();
        // The connectivity broadcast is delivered before the start button is clicked.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.start_button).performClick();
        // A non-empty DNS line is taken as the end of the check; only then are the IP and the
        // re-enabled start button asserted.
        until(() -> !text(screen, R.id.dns_status).isEmpty(), 40, true);
        assertEquals("127.0.0.1", text(screen, R.id.ip_address));
        assertTrue(screen.findViewById(R.id.start_button).isEnabled());
        return screen;
    }

    @Test
    public void selfCheckPingsTheTargetsSetInTheCfg() throws Exception {
        Activity screen = selfCheck(true);
        assertEquals("Accessed", text(screen, R.id.cable_status));
        assertEquals("yes", text(screen, R.id.gateway_reachable));
        assertEquals("yes", text(screen, R.id.out_net_reachable));
        assertEquals("DNS resolution normal", text(screen, R.id.dns_status));
        // The CPU readout can come after the check itself, so it gets its own wait.
        until(() -> text(screen, R.id.cpu_status).endsWith("%"), 20, true);
        // This expects a form such as "512M/1024M".
        assertTrue(text(screen, R.id.memery_status).matches("\\d+M/\\d+M"));
        // Closing the screen ends its CPU and memory readout.
        mSelfCheck.destroy();
        // The looper is not run here. The wait ends once no thread is running code of a nested or
        // anonymous class of TestActivity.
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(TestActivity.class.getName() + "$"))), 30, false);
    }

    @Test
    public void selfCheckWithoutNetworkReportsTheCableAndNoReach() throws Exception {
        // The loopback still answers the pings; the screen gates the reach on connectivity.
        Activity screen = selfCheck(false);
        assertEquals("Not connected, check the Ethernet port!", text(screen, R.id.cable_status));
        assertEquals("no", text(screen, R.id.gateway_reachable));
        assertEquals("no", text(screen, R.id.out_net_reachable));
        // The DNS line reads "error" only when the gateway was reachable.
        assertEquals("DNS resolution normal", text(screen, R.id.dns_status));
    }

    /**
     * The box is booted through the receiver and settled first, so its boot sessions are over and
     * the log is empty before the screen sends its Inform.
     */
    private Activity businessScreen(String number, String password) throws Exception {
        mCpe = new CpeRun();
        mCpe.boot();
        mCpe.settle();
        Activity screen = this.<Activity>launch(named(".monitor.activity.InputBusinessActivity")).setup().get();
        ((TextView) screen.findViewById(R.id.business_number)).setText(number);
        ((TextView) screen.findViewById(R.id.business_password)).setText(password);
        return screen;
    }

    @Test
    public void businessScreenSendsNumberAndPasswordInABootInform() throws Exception {
        Activity screen = businessScreen("B-2001", "pw-77");
        screen.findViewById(R.id.business_sure_button).performClick();
        String inform = mCpe.await("Inform", "B-2001");
        assertTrue(inform, inform.contains("1 BOOT") && inform.contains("Device.X_JRM_TMC.X_UTC.BusinessPasword")
                && inform.contains("pw-77"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void businessScreenCancelClearsTheFieldsAndEmptyFieldsGoOutEmpty() throws Exception {
        Activity screen = businessScreen("B-2001", "pw-77");
        screen.findViewById(R.id.business_cancle_button).performClick();
        assertEquals("", text(screen, R.id.business_number));
        assertEquals("", text(screen, R.id.business_password));
        // Back is not consumed by the screen here and does not finish it.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        // Nothing checks the fields: an empty number goes to the ACS as it is.
        screen.findViewById(R.id.business_sure_button).performClick();
        String inform = mCpe.await("Inform", "1 BOOT");
        // The match is on the exact text, including the single-quoted type, so any change to how
        // values are written breaks it.
        assertTrue(inform, inform.contains("BusinessNumber</Name><Value xsi:type='xsd:string'></Value>"));
    }

    /** Runs the main looper for the given seconds of its clock; each countdown tick is a second apart. */
    private static void tick(int seconds) {
        // tick(0) runs only what is due now, such as the first countdown text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void factoryResetScreenCountsDownAndAsksForTheWipe() throws Exception {
        // The countdown screen is only created here, not set up further.
        Activity screen = this.<Activity>launch(
                new Intent("com.zalverex.tm.cpe.softwaremodule.FactoryResetActivity")).create().get();
        tick(0);
        assertEquals("30秒后恢复出厂设置!", text(screen, R.id.factoryreset_message_title));
        tick(1);
        assertEquals("29秒后恢复出厂设置!", text(screen, R.id.factoryreset_message_title));
        screen.findViewById(R.id.execute_now_button).performClick();
        // RecoverySystem.rebootWipeUserData announces the wipe first; its next step, the recovery
        // service, is one Robolectric does not have.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.MASTER_CLEAR_NOTIFICATION".equals(i.getAction())), 10, false);
    }

    @Test
    public void factoryVersionResetScreenCountsDownAndRebootsToRecovery() throws Exception {
        Activity screen = this.<Activity>launch(
                new Intent("com.zalverex.tm.cpe.softwaremodule.FactoryVersionResetActivity")).create().get();
        tick(1);
        assertEquals("29秒后恢复出厂版本!", text(screen, R.id.factoryverreset_message_title));
        screen.findViewById(R.id.execute_now_button).performClick();
        ShadowPowerManager power = shadowOf(context.getSystemService(android.os.PowerManager.class));
        until(() -> power.getRebootReasons().contains("recovery"), 10, false);
    }

    @Test
    public void jettyEditorOpensItsPreferencesAndKeepsAnEdit() throws Exception {
        IJettyEditor screen = this.<IJettyEditor>launch(named(".jetty.IJettyEditor")).setup().get();
        EditTextPreference port = (EditTextPreference) screen.findPreference("com.mstar.iptv.jetty.pref.port");
        // The default of 8080 comes from the preference. setText writes to the default shared
        // preferences under the same key.
        assertEquals("8080", port.getText());
        assertNotNull(screen.findPreference("com.mstar.iptv.jetty.pref_ssl"));
        port.setText("8090");
        assertEquals("8090", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.mstar.iptv.jetty.pref.port", null));
    }

    @Test
    public void sdCardScreenShowsTheStateAndRetries() throws Exception {
        // The state is set before launch and before each retry; the message shows the state's
        // constant name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity screen = this.<Activity>launch(named(".jetty.SdCardUnavailableActivity")).setup().get();
        assertTrue(text(screen, R.id.message).contains("MEDIA_UNMOUNTED"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        screen.findViewById(R.id.retry).performClick();
        assertTrue(text(screen, R.id.message).contains("MEDIA_REMOVED"));
        assertEquals("SD Not (yet) Available", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.message)).getText().toString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.retry).performClick();
        // Launching shows no toast, the unmounted retry shows one and the mounted retry none, so
        // the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void webViewScreenLoadsTheUrlExtra() throws Exception {
        // The URL is only recorded; nothing is fetched from the ACS port.
        String url = "http://127.0.0.1:8081/files/notice.html";
        Activity screen = this.<Activity>launch(new Intent("com.zalverex.tm.cpe.rpcmethod.WebViewActivity")
                .putExtra("URL", url)).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        // Robolectric's WebView fetches nothing: the platform's page-finished call is made here.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.load_fail).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void promptReceiverShowsItsDialogOnlyWhenConnectivityIsLost() throws Exception {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // putExtra on the same intent replaces the extra. The first broadcast says connectivity is
        // still there, so no dialog may show.
        context.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        context.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("网络中断，是否进入单向直播电视？", shadowOf(prompt).getMessage().toString());
        // The live-TV app is not on this box: Yes ends in a toast saying so.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("单向直播应用不存在，请检测您的设备上是否有安装！", ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isShowing());
    }
}

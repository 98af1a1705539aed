package com.zalverex.tm.cpe.softwaremodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.zalverex.tm.cpe.CpeRun;
import com.zalverex.tm.cpe.softwaremodule.upgrand.DownloadListener;
import com.zalverex.tm.cpe.softwaremodule.upgrand.DownloadTask;
import com.zalverex.tm.cpe.softwaremodule.upgrand.SoftwareModuleConstants;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * ChangeDUState and Download through the server: the file comes from the ACS stand-in, the
 * install and uninstall go to the platform's package manager (Robolectric's shadows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoftwareModuleTest.RecordingSession.class)
public class SoftwareModuleTest {

    /** The platform installer's session as Robolectric has it, keeping what was written to it. */
    @Implements(PackageInstaller.Session.class)
    public static class RecordingSession extends ShadowPackageInstaller.ShadowSession {
        static final ByteArrayOutputStream WRITTEN = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offset, long length) throws IOException {
            return new FilterOutputStream(super.openWrite(name, offset, length)) {
                @Override
                public void write(int b) {
                    WRITTEN.write(b);
                }
            };
        }
    }

    private static final String PKG = "com.example.tvapp";

    private CpeRun mCpe;

    @Before
    public void startCpe() throws Exception {
        RecordingSession.WRITTEN.reset();
        mCpe = new CpeRun();
        mCpe.startAndSettle();
    }

    @After
    public void stopAll() throws Exception {
        mCpe.stop();
    }

    private void rpc(String body) {
        mCpe.acs.enqueue("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<SOAP-ENV:Header><cwmp:ID SOAP-ENV:mustUnderstand=\"1\">7</cwmp:ID></SOAP-ENV:Header>"
                + "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>");
        mCpe.connectionRequest();
    }

    private String download(String fileType, String url, String target) throws Exception {
        rpc("<cwmp:Download><CommandKey>dl-1</CommandKey><FileType>" + fileType + "</FileType><URL>" + url
                + "</URL><Username></Username><Password></Password><FileSize>0</FileSize><TargetFileName>"
                + target + "</TargetFileName><DelaySeconds>0</DelaySeconds><SuccessURL></SuccessURL>"
                + "<FailureURL></FailureURL><StoragePath></StoragePath></cwmp:Download>");
        mCpe.await("DownloadResponse", "<Status>1</Status>");
        mCpe.await("Inform", "7 TRANSFER COMPLETE");
        return mCpe.await("TransferComplete", "dl-1");
    }

    private void installed() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.uid = 10050;
        shadowOf(mCpe.context.getPackageManager()).installPackage(info);
    }

    @Test
    public void changeDUStateInstallDownloadsInstallsAndReportsDUStateChangeComplete() throws Exception {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + PKG + "\"/>").getBytes());
        }
        String url = mCpe.acs.serveFile("tvapp.apk", apk.toByteArray());
        rpc("<cwmp:ChangeDUState><Operations xsi:type=\"cwmp:InstallOpStruct\"><URL>" + url + "</URL><UUID>" + PKG
                + "</UUID><Username></Username><Password></Password><ExecutionEnvRef></ExecutionEnvRef>"
                + "</Operations><CommandKey>cdu-1</CommandKey></cwmp:ChangeDUState>");
        mCpe.await("ChangeDUStateResponse", "");
        mCpe.until(() -> RecordingSession.WRITTEN.size() == apk.size());
        assertArrayEquals(apk.toByteArray(), RecordingSession.WRITTEN.toByteArray());

        // the platform installs the package and announces it
        installed();
        mCpe.context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        mCpe.await("Inform", "11 DU STATE CHANGE COMPLETE");
        String complete = mCpe.await("DUStateChangeComplete", "cdu-1");
        assertTrue(complete, complete.contains("<UUID>" + PKG + "</UUID>") && complete.contains("<FaultCode>0</FaultCode>"));
    }

    @Test
    public void changeDUStateUninstallReportsAndReachesThePackageManager() throws Exception {
        installed();
        // Robolectric has no "package" system service: this one hands the call to its package manager
        PackageManager pm = mCpe.context.getPackageManager();
        int[] userId = {-1};
        Object service = Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[] {IPackageManager.class}, (proxy, method, a) -> {
                    if (method.getName().equals("deletePackageAsUser")) {
                        userId[0] = (int) a[3];
                        pm.deletePackage((String) a[0], (IPackageDeleteObserver) a[2], (int) a[4]);
                    }
                    return null;
                });
        ShadowServiceManager.addBinderService("package", IPackageManager.class, (IPackageManager) service);
        rpc("<cwmp:ChangeDUState><Operations xsi:type=\"cwmp:UninstallOpStruct\"><UUID>" + PKG + "</UUID>"
                + "<Version>1.0</Version><ExecutionEnvRef></ExecutionEnvRef></Operations>"
                + "<CommandKey>cdu-2</CommandKey></cwmp:ChangeDUState>");
        String complete = mCpe.await("DUStateChangeComplete", "cdu-2");
        assertTrue(complete, complete.contains("<UUID>" + PKG + "</UUID>")
                && complete.contains("<FaultCode>0</FaultCode>"));
        mCpe.until(() -> {
            shadowOf(pm).doPendingUninstallCallbacks();
            return shadowOf(pm).getDeletedPackages().contains(PKG);
        });
        // the app's user (uid 10050 is an app of user 0), not its uid
        assertEquals(0, userId[0]);
    }

    @Test
    public void changeDUStateWithTwoUninstallsReportsEachPackage() throws Exception {
        // hold the handler until both operations are queued, so each message waits behind the next task
        CountDownLatch queued = new CountDownLatch(1);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.getName().equals("ChangeDUStateHandler")) {
                new Handler(((HandlerThread) t).getLooper()).post(() -> {
                    try {
                        queued.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
        }
        rpc("<cwmp:ChangeDUState><Operations xsi:type=\"cwmp:UninstallOpStruct\"><UUID>com.example.first</UUID>"
                + "<Version>1.0</Version><ExecutionEnvRef></ExecutionEnvRef></Operations>"
                + "<Operations xsi:type=\"cwmp:UninstallOpStruct\"><UUID>com.example.second</UUID>"
                + "<Version>1.0</Version><ExecutionEnvRef></ExecutionEnvRef></Operations>"
                + "<CommandKey>cdu-3</CommandKey></cwmp:ChangeDUState>");
        mCpe.await("ChangeDUStateResponse", "");
        queued.countDown();
        mCpe.await("DUStateChangeComplete", "<UUID>com.example.first</UUID>");
        mCpe.await("DUStateChangeComplete", "<UUID>com.example.second</UUID>");
    }

    @Test
    public void downloadOfAWallpaperStoresItAndReportsTransferComplete() throws Exception {
        byte[] picture = "a wallpaper".getBytes();
        String complete = download("X Jrm Wallpaper File", mCpe.acs.serveFile("sea.jpg", picture), "sea.jpg");
        assertTrue(complete, complete.contains("<FaultCode>0</FaultCode>"));
        assertArrayEquals(picture, Files.readAllBytes(Paths.get("/data/tmp/wallpaper/sea.jpg")));
    }

    @Test
    public void downloadOfAMissingFileReportsTheDownloadFault() throws Exception {
        String complete = download("X Jrm Boot Logo File", mCpe.acs.baseUrl() + "/files/none.png", "none.png");
        assertTrue(complete, complete.contains("<FaultCode>9800</FaultCode>"));
    }

    /** Runs a DownloadTask as SoftwareModuleComponent does and gives the outcomes it reported. */
    private List<String> downloadTask(String url, Path file) {
        List<String> outcomes = new ArrayList<>();
        new DownloadTask(url, file.getParent().toString(), new DownloadListener("", "") {
            @Override
            public void onDownloadSizeChange(int size) {
                if (size == SoftwareModuleConstants.FULL_PERCENT) {
                    outcomes.add("100%");
                }
            }

            @Override
            public void onDownloadException(int what) {
                outcomes.add("exception " + what);
            }
        }, file.getFileName().toString()).run();
        return outcomes;
    }

    /**
     * Answers the size request and then the download with head and body; the download's
     * connection is reset when asked.
     */
    private String rawServer(String head, byte[] body, boolean reset) throws IOException {
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = server) {
                for (int i = 0; i < 2; i++) {
                    Socket c = s.accept();
                    c.getInputStream().read(new byte[8192]);
                    c.getOutputStream().write((head + "\r\n\r\n").getBytes());
                    c.getOutputStream().write(body);
                    c.setSoLinger(reset && i == 1, 0);
                    c.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/image.zip";
    }

    @Test
    public void downloadTaskReportsOneOutcomeForAFileThereAlreadyOrLonger() throws Exception {
        byte[] image = "the new image".getBytes();
        String url = mCpe.acs.serveFile("image.zip", image);
        Path file = Files.createDirectories(Paths.get("/data/tmp")).resolve("image.zip");
        Files.write(file, image);
        assertEquals(List.of("100%"), downloadTask(url, file));
        Files.write(file, "an older and longer image".getBytes());
        assertEquals(List.of("100%"), downloadTask(url, file));
        assertArrayEquals(image, Files.readAllBytes(file));
    }

    @Test
    public void downloadTaskCompletesAFileOfNoSizeAndReportsABrokenOne() throws Exception {
        byte[] image = "an image of no given size".getBytes();
        Path file = Paths.get("/data/tmp/image.zip");
        assertEquals(List.of("100%"), downloadTask(rawServer("HTTP/1.1 200 OK\r\nConnection: close", image, false), file));
        assertArrayEquals(image, Files.readAllBytes(file));
        Files.delete(file);
        assertEquals(List.of("exception " + SoftwareModuleConstants.IO_EXCEPTION),
                downloadTask(rawServer("HTTP/1.1 200 OK\r\nContent-Length: 100000", image, true), file));
    }

    @Test
    public void downloadListenerReturnsFromEachDownloadException() throws Exception {
        DownloadListener listener = new DownloadListener("/data/tmp", "none.png");
        Throwable[] thrown = {null};
        Thread download = new Thread(() -> {
            listener.onDownloadException(SoftwareModuleConstants.NET_EXCEPTION);
            listener.onDownloadException(SoftwareModuleConstants.IO_EXCEPTION);
        });
        download.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        download.start();
        download.join(5000);
        assertFalse("the download thread still waits", download.isAlive());
        assertNull(thrown[0]);
    }
}

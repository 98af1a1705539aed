/*
 * Runs an embedded Jetty web server inside an Android app and publishes its address to the
 * device's management settings. startJetty, usually run on a JettyStarterThread, prepares the
 * Jetty directory through IJetty and sets system properties. It then calls onStart to read port,
 * NIO and SSL preferences from DataConfig into fields and take a wake lock. Next it builds the
 * Server from those fields with connectors, handlers and an optional login realm, and starts it.
 * onDestroy releases the wake lock and hands stopJetty to a JettyStopperThread, while the static
 * mIsRunning flag is shared by every instance.
 */
package com.zalverex.tm.cpe.server.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.lanmelia.jar.JarUtility;
import com.zalverex.tm.cpe.autoconfig.DataConfig;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.jetty.IJetty;
import com.zalverex.tm.cpe.jetty.handler.DigestAuthHandler;
import com.zalverex.tm.cpe.jetty.handler.HtmlHandler;
import com.zalverex.tm.cpe.monitor.monitortask.NetWorkUtil;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.http.HttpGenerator;
import org.eclipse.jetty.http.ssl.SslContextFactory;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.bio.SocketConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSocketConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.security.Credential;

/**
 * A custom jetty server for Android.
 * 
 */
public class JettyService<T extends CpeContext> {

    public static final int START_PROGRESS_DIALOG = 0;

    /**
     * Logging tag
     */
    private static final String TAG = "Jetty";

    /*constant of status of jetty*/
    public static final int STARTED = 0;

    public static final int NOT_STARTED = 1;

    public static final int STOPPED = 2;

    public static final int NOT_STOPPED = 3;

    public static final int STARTING = 4;

    public static final int STOPPING = 5;

    private Handler mHandler;

    /**
     * Static, so shared by every JettyService instance: set true only after server.start() returns
     * and set false only after server.stop() returns.
     */
    private static boolean mIsRunning = false;

    public static boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Runs startJetty off the calling thread; any exception from setup or server start is only
     * logged, so the caller learns of a failure only through isRunning not turning true.
     */
    public class JettyStarterThread extends Thread {
        Handler mmHandler;

        public JettyStarterThread(Handler handler) {
            mmHandler = handler;
        }

        public void run() {
            try {
                startJetty();
                Log.i(TAG, "Jetty started");
            } catch (Exception e) {
                Log.e(TAG, "Error starting jetty", e);
            }
        }
    }

    /**
     * Runs stopJetty off the calling thread, as onDestroy does, so the caller does not wait for
     * the server to stop; exceptions are only logged.
     */
    public class JettyStopperThread extends Thread {
        Handler mmHandler;

        public JettyStopperThread(Handler handler) {
            mmHandler = handler;
        }

        public void run() {
            try {
                stopJetty();
                Log.i(TAG, "Jetty stopped");
            } catch (Exception e) {
                Log.e(TAG, "Error stopping jetty", e);
            }
        }
    }

    /**
     * The server instance
     */
    private Server server;

    /**
     * The servlet contexts
     */
    private ContextHandlerCollection contexts;

    /**
     * The packageinfo instance
     */
    private PackageInfo pi;

    /**
     * Preferences
     */
    private boolean mUseNIO;

    private boolean mUseSSL;

    private int mPort;

    private int mSslPort;

    private String mConsolePassword;

    private String mKeymgrPassword;

    private String mKeystorePassword;

    private String mTruststorePassword;

    private String mKeystoreFile;

    private String mTruststoreFile;

    private static final String JAR_PREFRIX_ANDROID = "jar:file:"; //prefrix of  file in android file system

    private static final String JAR_SUFFIX = "!/"; //suffix of jar entry path

    private String downloadDirLanSide;

    private DataConfig dataConfig;

    private PowerManager.WakeLock wakeLock;

    private T cpeContext;

    private Context context;

    /**
     * Keeps the CpeContext for handlers and managers and takes its Android context for system
     * services, package info and IJetty; nothing is read or started here.
     */
    public JettyService(T context) {
        this.cpeContext = context;
        this.context = cpeContext.getAndroidContext();
    }

    /**
     * Reads the server preferences into fields, acquires the wake lock and calls
     * IJetty.setupStart. startJetty calls it before newServer, so the server check lets it run
     * only while this instance holds no server. Any exception, such as a NumberFormatException
     * from a non-numeric port, is logged and the remaining steps are skipped, leaving later fields
     * at their earlier values.
     */
    public void onStart() {
        if (server != null)
            return;

        try {
            downloadDirLanSide = "/data/cpe" + File.separator;
            dataConfig = new DataConfig();

            String PortDefault = "8080";
            String SslPortDefault = "8443";
            String PwdDefault = null;
            String NioEnabledDefault = "true";
            String SslEnabledDefault = "false";
            String portKey = "com.mstar.iptv.jetty.pref.port";
            String sslPortKey = "com.mstar.iptv.jetty.pref.sslport";
            String pwdKey = "com.mstar.iptv.jetty.pref.pwd";
            String nioKey = "com.mstar.iptv.jetty.pref_nio";
            String sslKey = "com.mstar.iptv.jetty.pref_ssl";

            // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing
            // key gives false for SSL and true for NIO, and any other text gives false.
            mUseSSL = Boolean.parseBoolean(dataConfig.getProperty(sslKey, SslEnabledDefault));
            mUseNIO = Boolean.parseBoolean(dataConfig.getProperty(nioKey, NioEnabledDefault));
            // With no stored value the port is 8080; a value like "80a" throws here and ends
            // onStart at the catch, so no wake lock is taken.
            mPort = Integer.parseInt(dataConfig.getProperty(portKey, PortDefault));
            // The SSL port, store passwords and store file names are read only when SSL is on,
            // matching configureConnectors, which uses them only then.
            if (mUseSSL) {
                mSslPort = Integer.parseInt(dataConfig.getProperty(sslPortKey, SslPortDefault));
                String defaultValue = "OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4";
                String key = "com.mstar.iptv.jetty.pref.keystore.pwd";
                mKeystorePassword = dataConfig.getProperty(key, defaultValue);
                defaultValue = "OBF:1u2u1wml1z7s1z7a1wnl1u2g";
                key = "com.mstar.iptv.jetty.pref.keymgr.pwd";
                mKeymgrPassword = dataConfig.getProperty(key, defaultValue);

                defaultValue = "OBF:1vny1zlo1x8e1vnw1vn61x8g1zlu1vn4";
                key = "com.mstar.iptv.jetty.pref.truststore.pwd";
                mTruststorePassword = dataConfig.getProperty(key, defaultValue);

                defaultValue = "Keystore Filename";
                key = "com.mstar.iptv.jetty.pref.keystore.file";
                mKeystoreFile = dataConfig.getProperty(key, defaultValue);

                defaultValue = "Truststore Filename";
                key = "com.mstar.iptv.jetty.pref.truststore.file";
                mTruststoreFile = dataConfig.getProperty(key, defaultValue);
            }

            // Stays null when no password is stored, which makes configureRealm skip adding the
            // admin user.
            mConsolePassword = dataConfig.getProperty(pwdKey, PwdDefault);

            Log.d(TAG, "pref port = " + mPort);
            Log.d(TAG, "pref use nio = " + mUseNIO);
            Log.d(TAG, "pref use ssl = " + mUseSSL);
            // With SSL off mSslPort is never assigned here, so this logs its default 0 unless an
            // earlier start set it.
            Log.d(TAG, "pref ssl port = " + mSslPort);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A screen-dim wake lock keeps the device awake while the server runs; onDestroy
            // releases it and clears the field so a second onDestroy does not release it twice.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "IJetty");
            wakeLock.acquire();

            IJetty iJetty = new IJetty(context, mHandler);
            iJetty.setupStart();
        } catch (Exception e) {
            Log.e(TAG, "Error starting jetty", e);
        }
    }

    /**
     * Releases the wake lock first, then stops the server on a separate thread; with no server
     * only a log line is written.
     */
    public void onDestroy() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (server != null) {
                new JettyStopperThread(mHandler).start();
            } else {
                Log.i(TAG, "Jetty not running");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error stopping jetty", e);
        }

    }

    /**
     * Return the jetty server.
     * 
     * @return the jetty Server instance
     */
    public Server getServer() {
        return this.server;
    }

    /**
     * Create a new server instance
     * 
     * @return the newly created server
     */
    protected Server newServer() {
        return new Server();
    }

    /**
     * Create new context collections
     * 
     * @return the new ContextHandlerCollection
     */
    protected ContextHandlerCollection newContexts() {
        return new ContextHandlerCollection();
    }

    /**
     * Adds one plain connector, NIO or blocking per mUseNIO, on mPort, then, if SSL is on, one SSL
     * connector of the same kind on mSslPort. The plain one is added first, and startJetty reads
     * connector 0 for the published URL. Does nothing while server is null, so newServer must run
     * first.
     */
    protected void configureConnectors() throws SocketException {
        if (server != null) {

            if (mUseNIO) {
                SelectChannelConnector nioConnector = new SelectChannelConnector();
                nioConnector.setUseDirectBuffers(false);
                nioConnector.setPort(mPort);

                //set host need to be set,otherwise,the jetty sever can be detected in LAN, 
                //but the share cannot be connected.
                nioConnector.setHost(NetWorkUtil.getLocalIpAddress());
                server.addConnector(nioConnector);
                Log.i(TAG, "Configured " + SelectChannelConnector.class.getName() + " on port "
                        + mPort);
            } else {
                SocketConnector bioConnector = new SocketConnector();
                bioConnector.setPort(mPort);

                //set host need to be set,otherwise,the jetty sever can be detected in LAN, 
                //but the share cannot be connected.
                bioConnector.setHost(NetWorkUtil.getLocalIpAddress());
                server.addConnector(bioConnector);
                Log.i(TAG, "Configured " + SocketConnector.class.getName() + " on port " + mPort);
            }
            if (mUseSSL) {
                //**********sslPort configuration start*********//

                SslContextFactory sslContextFactory = new SslContextFactory();
                sslContextFactory.setKeyStore(mKeystoreFile);
                sslContextFactory.setTrustStore(mTruststoreFile);
                sslContextFactory.setKeyStorePassword(mKeystorePassword);
                sslContextFactory.setKeyManagerPassword(mKeymgrPassword);
                sslContextFactory.setKeyStoreType("bks");
                sslContextFactory.setTrustStorePassword(mTruststorePassword);
                sslContextFactory.setTrustStoreType("bks");

                if (mUseNIO) {
                    // SSL connectors get no host, so unlike the plain connector they listen on all
                    // local addresses.
                    SslSelectChannelConnector sslConnector = new SslSelectChannelConnector(
                            sslContextFactory);
                    sslConnector.setPort(mSslPort);
                    server.addConnector(sslConnector);
                    Log.i(TAG, "Configured " + sslConnector.getClass().getName() + " on port "
                            + mSslPort);
                } else {
                    SslSocketConnector sslConnector = new SslSocketConnector(sslContextFactory);
                    sslConnector.setPort(mSslPort);
                    server.addConnector(sslConnector);
                    Log.i(TAG, "Configured " + sslConnector.getClass().getName() + " on port "
                            + mSslPort);
                }
                //**********sslPort configuration end*********//
            }
        }
    }

    /**
     * Builds the request pipeline: DigestAuthHandler then HtmlHandler, both given the CpeContext,
     * inside a HandlerCollection that passes each request to every handler in that order.
     * HtmlHandler serves pages from setting.jar with /index.html as welcome file. If the jar URL
     * cannot be built or opened, the error is logged and HtmlHandler is still installed, only
     * without a base resource.
     */
    protected void configureHandlers() {
        if (server != null) {
            HandlerCollection handlers = new HandlerCollection();
            contexts = new ContextHandlerCollection();

            contexts.setServer(server);

            HtmlHandler htmlHandler = new HtmlHandler(cpeContext);

            URL url = null;
            InputStream is = null;

            try {
                // The jar IJetty.setupJetty copies, e.g.
                // "jar:file:/data/data/<package>/jetty/webapps/setting.jar!/". The trailing "!/"
                // addresses the root of the jar.
                String handle = JAR_PREFRIX_ANDROID + IJetty.getJettyDir() + "/webapps/setting.jar"
                        + JAR_SUFFIX;
                // The URL obtained here becomes HtmlHandler's base resource, so page paths in
                // requests resolve inside the jar.
                url = JarUtility.getResource(handle, "");
                Resource res = Resource.newResource(url);
                htmlHandler.setBaseResource(res);
                htmlHandler.setWelcomeFiles(new String[] { "/index.html" });

            } catch (MalformedURLException e) {
                logger.error("Incorrect specification:" + e.getMessage());
            } catch (IOException e) {
                // url is still null when getResource itself threw, so the message then carries no
                // location.
                String error = (url == null) ? "" : url.toString();
                logger.error("Can't open resource:" + error + "\r\n" + e.getMessage());

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        logger.error("Error to close InputStream");
                    }
                }
            }
            handlers.setHandlers(new org.eclipse.jetty.server.Handler[] {
                    new DigestAuthHandler<T>(cpeContext), htmlHandler });

            server.setHandler(handlers);
        }
    }

    /**
     * Sets up the console login realm from realm.properties, if that file exists.
     * 
     * @throws IOException
     */
    public void configureRealm() throws IOException {
        File realmPropertiesFile = new File(
                IJetty.getJettyDir() + "/" + "etc" + "/realm.properties");
        if (realmPropertiesFile.exists()) {
            HashLoginService realm = new HashLoginService("Console",
                    IJetty.getJettyDir() + "/" + "etc" + "/realm.properties");
            // A refresh interval of 0 turns off rescanning, so edits to realm.properties take
            // effect only on the next start.
            realm.setRefreshInterval(0);
            if (mConsolePassword != null) {
                realm.putUser("admin", Credential.getCredential(mConsolePassword),
                        new String[] { "admin" });
            }

            server.addBean(realm);
        }
    }

    /**
     * Starts and configures the server.
     * 
     * @throws Exception
     */
    public void startJetty() throws Exception {
        // Order matters: the Jetty directory and system properties are set before onStart and
        // newServer, onStart fills the fields that configureConnectors and configureRealm read,
        // and connectors, handlers and realm are all attached before server.start().
        IJetty iJetty = new IJetty(context, null);
        iJetty.setupJetty();

        try {
            // pi supplies the version name used for the server version string at the end; a lookup
            // failure is only logged.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.e(TAG, "Unable to determine running jetty version");
        }

        // jetty.home and the IPv4 preference are set before the server and its sockets are
        // created, so they are already in place when those objects read them.
        System.setProperty("jetty.home", IJetty.getJettyDir().getAbsolutePath());

        //system property
        System.setProperty("java.net.preferIPv6Addresses", "false");

        onStart();

        server = newServer();

        configureConnectors();
        configureHandlers();
        configureRealm();

        server.start();

        // Set only after server.start() returns, so isRunning stays false if any step above
        // throws.
        mIsRunning = true;
        //set CR path to node parameter
        LocalConfigManager local = cpeContext.getManager(LocalConfigManager.class);
        Map<String, String> params = new HashMap<String, String>();
        if (server.getConnectors().length > 0) {
            String url = "http://" + server.getConnectors()[0].getHost()
                    + ":" + mPort + "/cpe";
            params.put("Device.ManagementServer.ConnectionRequestURL", url);
            local.setLocalParameterValues(params);
        }

        // Replaces the server version Jetty reports with "i-jetty " followed by the app's
        // versionName.
        HttpGenerator.setServerVersion("i-jetty " + pi.versionName);

    }

    /**
     * Stops the server.
     * 
     * @throws Exception
     */
    public void stopJetty() throws Exception {
        // Stops the server synchronously, then drops it and clears the running flag. If stop()
        // throws, server and flag keep their values and the exception reaches the caller, as the
        // finally block only logs.
        try {
            Log.i(TAG, "Jetty stopping");
            server.stop();
            Log.i(TAG, "Jetty server stopped");
            server = null;
            mIsRunning = false;
        } finally {
            Log.i(TAG, "Finally stopped");
        }
    }

    /**
     * logger of this class
     */
    private JrmLogger logger = JrmLoggerFactory.getInstance(JettyService.class);
}

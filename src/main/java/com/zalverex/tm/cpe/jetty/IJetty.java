package com.zalverex.tm.cpe.jetty;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;

import com.lanmelia.zip.UnZip;
import com.zalverex.tm.cpe.jetty.log.JettyAndroidLog;
import com.zalverex.tm.cpe.setting.common.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jetty.util.log.Log;

/**
 * iJetty is an android porting of jetty, a small size web server. It sets up
 * the jetty files from the application assets into the application data
 * directory.
 */
public class IJetty {

    /**
     * web assets directory.
     */
    public static final String WEBAPP_DIR = "webapps";

    /**
     * configuration file directoy.
     */
    public static final String ETC_DIR = "etc";

    /**
     * context directory.
     */
    public static final String CONTEXTS_DIR = "contexts";

    /**
     * tmp directory.
     */
    public static final String TMP_DIR = "tmp";

    /**
     * Asset path inside the APK, copied to DEST_LAN_SIDE_APP under the package data directory.
     */
    private static final String ASSET_LAN_SIDE_APP = "web/setting.jar";

    public static final String LAN_SIDE_APP = "setting.jar";

    public static final String DEST_LAN_SIDE_APP = "/jetty/webapps/setting.jar";

    public static final String START_ACTION = "com.mstar.iptv.jetty.start";

    public static final String STOP_ACTION = "com.mstar.iptv.jetty.stop";

    private Context context;

    private Handler handler;

    /**
     * Static, so the most recently constructed or set-up IJetty decides what getJettyDir returns
     * for the whole process.
     */
    private static File jettyDir = null;

    /**
     * Runs setupJetty off the calling thread. The constructor stores nothing from its argument.
     */
    class ProgressThread extends Thread {

        // Class constructor
        public ProgressThread(Handler h) {
        }

        // Thread run method
        public void run() {
            try {
                // IOException is only printed here, so a failed setup leaves the caller with no
                // signal beyond a missing jetty directory.
                setupJetty();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * constructor.
     * 
     * @param c
     *            context.
     * @param h
     *            handler.
     */
    public IJetty(Context c, Handler h) {

        this.context = c;
        this.handler = h;

        StringBuffer dataPath = new StringBuffer();
        // Builds /data/data/<package>, the same base setupJetty builds. The two must stay in step,
        // or getJettyDir would return different paths before and after setup.
        dataPath.append(File.separator).append("data").append(File.separator)
                .append("data").append(File.separator).append(c.getPackageName());

        // Set here too so getJettyDir returns the path before setupJetty has run, e.g.
        // /data/data/<package>/jetty.
        jettyDir = new File(dataPath.toString(), "jetty");

        // Both properties must be set before Log.setLog so jetty picks up the Android logger and
        // skips XML validation.
        System.setProperty("org.eclipse.jetty.xml.XmlParser.Validating",
                "false");
        System.setProperty("org.eclipse.jetty.util.log.class",
                "com.mstar.iptv.jetty.log.AndroidLog");
        JettyAndroidLog log = new JettyAndroidLog();

        // Installs the logger for the whole jetty library in this process, not just for this
        // instance.
        Log.setLog(log);

    }

    /**
     * start this class.
     */
    public void setupStart() {
        (new ProgressThread(handler)).start();
    }

    /**
     * start jetty web server.
     * 
     * @throws IOException
     *             io exception.
     */
    public void setupJetty() throws IOException {

        StringBuffer dataPath = new StringBuffer();
        dataPath.append(File.separator).append("data").append(File.separator)
                .append("data").append(File.separator).append(context.getPackageName());

        // Reassigns the static field to the same path the constructor set.
        jettyDir = new File(dataPath.toString() + File.separator + "jetty");
        // Setup runs only on first start; an existing jetty directory, even a partly unpacked one,
        // is never refreshed.
        if (!jettyDir.exists()) {
            // copy jetty from the assets into the data directory
            AssetManager am = context.getAssets();
            InputStream is = null;
            try {
                is = am.open("jetty.zip");
                // The zip is copied to disk first because UnZip works on a file path, then
                // unpacked into the package data directory, which yields the jetty folder.
                Utility.copyAsset(is, dataPath + File.separator + "jetty.zip");
                // Unpacks into the package data directory. The zip must hold a top-level jetty
                // folder for the exists check to skip setup next time.
                UnZip.unZip(dataPath + File.separator + "jetty.zip", dataPath.toString());
                // delete the jetty.zip file
                File deletefile = new File(dataPath + File.separator + "jetty.zip");
                if (deletefile.exists()) {
                    deletefile.delete();
                }
                // Closed early so the variable can be reused for the second asset; the finally
                // block closes whichever stream is open last.
                is.close();

                // Mutates dataPath in place, so any later use of dataPath now points at the jar, not
                // the data directory.
                dataPath.append("/jetty/webapps/setting.jar");
                String dest = dataPath.toString();
                File jarFile = new File(dest);
                // The jar is copied only when the unpacked zip did not already provide it.
                if (!jarFile.exists()) {
                    // copy to web dir
                    is = am.open(ASSET_LAN_SIDE_APP);

                    Utility.copyAsset(is, dataPath.toString());
                }

            } catch (IOException ex) {
                // Rethrown unchanged; the catch exists only so the finally block still closes the
                // stream.
                throw ex;
            } finally {
                // is stays null only if opening jetty.zip threw. Otherwise this closes the last
                // stream that was opened.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * @return the jettyDir
     */
    public static File getJettyDir() {
        // Null before any IJetty is constructed. The directory may not exist yet if setup has not
        // finished or did not succeed.
        return jettyDir;
    }
}

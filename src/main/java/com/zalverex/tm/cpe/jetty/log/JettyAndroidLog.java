package com.zalverex.tm.cpe.jetty.log;

import android.util.Log;

import org.eclipse.jetty.util.log.Logger;

/**
 * Jetty's log over android.util.Log.
 */
public class JettyAndroidLog implements Logger {

    /**
     * Every instance logs under this one tag; the name passed to the constructor is only returned
     * by getName.
     */
    private static final String TAG = "Jetty";

    /**
     * Set per instance and off by default, so a logger from getLogger starts with debug off
     * whatever this one's setting is.
     */
    private boolean mDebugEnabled = false;

    private final String mName;

    public JettyAndroidLog() {
        this(TAG);
    }

    public JettyAndroidLog(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void warn(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    @Override
    public void warn(Throwable thrown) {
        Log.w(TAG, "", thrown);
    }

    @Override
    public void warn(String msg, Throwable thrown) {
        Log.w(TAG, msg, thrown);
    }

    @Override
    public void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    @Override
    public void info(Throwable thrown) {
        Log.i(TAG, "", thrown);
    }

    @Override
    public void info(String msg, Throwable thrown) {
        Log.i(TAG, msg, thrown);
    }

    @Override
    public boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        mDebugEnabled = enabled;
    }

    @Override
    public void debug(String msg, Object... args) {
        if (mDebugEnabled) {
            Log.d(TAG, format(msg, args));
        }
    }

    @Override
    public void debug(Throwable thrown) {
        if (mDebugEnabled) {
            Log.d(TAG, "", thrown);
        }
    }

    @Override
    public void debug(String msg, Throwable thrown) {
        if (mDebugEnabled) {
            Log.d(TAG, msg, thrown);
        }
    }

    @Override
    public Logger getLogger(String name) {
        return new JettyAndroidLog(name);
    }

    @Override
    public void ignore(Throwable ignored) {
        if (mDebugEnabled) {
            Log.d(TAG, "ignored", ignored);
        }
    }

    /** Jetty's "{}" placeholders take the arguments in order. */
    private static String format(String msg, Object... args) {
        // Each "{}" takes the next argument. An argument with no "{}" left is appended after a
        // space, and any "{}" left over stays as text. For example, ("a {} b {}", 1, 2) gives "a 1
        // b 2" and ("x", 5) gives "x 5".
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", start);
            if (at < 0) {
                sb.append(msg.substring(start)).append(' ').append(arg);
                start = msg.length();
            } else {
                sb.append(msg, start, at).append(arg);
                start = at + 2;
            }
        }
        return sb.append(msg.substring(Math.min(start, msg.length()))).toString();
    }
}

package com.zalverex.tm.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger over java.util.logging, the default of JrmLoggerFactory.
 **/
class JdkLogger extends AbstractJrmLogger {

    /**
     * The wrapped java.util.logging logger. Levels map as debug to FINE, info to INFO, warn to
     * WARNING and error to SEVERE.
     */
    private final Logger mLogger;

    JdkLogger(Logger logger, String name) {
        super(name);
        mLogger = logger;
    }

    /**
     * FINER and FINEST are never used, so enabling FINE is enough to see debug output.
     */
    public boolean isDebugEnabled() {
        return mLogger.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return mLogger.isLoggable(Level.INFO);
    }

    public boolean isWarnEnabled() {
        return mLogger.isLoggable(Level.WARNING);
    }

    public boolean isErrorEnabled() {
        return mLogger.isLoggable(Level.SEVERE);
    }

    public void debug(String msg) {
        // logp sets the source class to mName and the method to null explicitly, so
        // java.util.logging does not infer the caller from the stack, which would name this
        // adapter.
        mLogger.logp(Level.FINE, mName, null, msg);
    }

    public void debug(String msg, Throwable cause) {
        mLogger.logp(Level.FINE, mName, null, msg, cause);
    }

    public void info(String msg) {
        mLogger.logp(Level.INFO, mName, null, msg);
    }

    public void info(String msg, Throwable cause) {
        mLogger.logp(Level.INFO, mName, null, msg, cause);
    }

    public void warn(String msg) {
        mLogger.logp(Level.WARNING, mName, null, msg);
    }

    public void warn(String msg, Throwable cause) {
        mLogger.logp(Level.WARNING, mName, null, msg, cause);
    }

    public void error(String msg) {
        mLogger.logp(Level.SEVERE, mName, null, msg);
    }

    public void error(String msg, Throwable cause) {
        mLogger.logp(Level.SEVERE, mName, null, msg, cause);
    }
}

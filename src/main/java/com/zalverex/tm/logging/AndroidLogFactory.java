/*
 * Supplies JrmLogger instances that write to Android's Log, each tagged with the name given to
 * newInstance. Passing this factory to JrmLoggerFactory.setLogFactory makes later getInstance
 * calls return these loggers instead of the JDK-backed default. Loggers obtained before the swap
 * keep their old backend, because getInstance builds each logger at call time. Every level reports
 * itself enabled, so nothing is filtered here and filtering is left to Android's own log handling.
 */
package com.zalverex.tm.logging;

import android.util.Log;

/**
 * Get logging instance from android system.
 **/
public class AndroidLogFactory extends JrmLoggerFactory {

    /**
     * Android logger class.
     **/
    private static class AndroidLog extends AbstractJrmLogger {

        /** Construct a instance with its name. */
        public AndroidLog(String name) {
            // The name becomes the tag for every Log call; via getInstance(Class) it is the fully
            // qualified class name, such as com.zalverex.tm.cpe.webserver.JettyServer.
            super(name);
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#warn(java.lang.String, java.lang.Throwable)
         */
        public void warn(String msg, Throwable cause) {
            // Android appends the throwable's stack trace to the message; the other two-argument
            // methods do the same at their own levels.
            Log.w(mName, msg, cause);
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#warn(java.lang.String)
         */
        public void warn(String msg) {
            Log.w(mName, msg);
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#isWarnEnabled()
         */
        public boolean isWarnEnabled() {
            // Always true, like the other three checks, so the inherited isEnabled returns true
            // for every level.
            return true;
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#isInfoEnabled()
         */
        public boolean isInfoEnabled() {
            return true;
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#isErrorEnabled()
         */
        public boolean isErrorEnabled() {
            return true;
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#isDebugEnabled()
         */
        public boolean isDebugEnabled() {
            return true;
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#info(java.lang.String, java.lang.Throwable)
         */
        public void info(String msg, Throwable cause) {
            Log.i(mName, msg, cause);
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#info(java.lang.String)
         */
        public void info(String msg) {
            Log.i(mName, msg);
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#error(java.lang.String, java.lang.Throwable)
         */
        public void error(String msg, Throwable cause) {
            Log.e(mName, msg, cause);
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#error(java.lang.String)
         */
        public void error(String msg) {
            Log.e(mName, msg);
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#debug(java.lang.String, java.lang.Throwable)
         */
        public void debug(String msg, Throwable cause) {
            Log.d(mName, msg, cause);
        }

        /**
         * (non-Javadoc)
         * 
         * @see com.zalverex.tm.logging.JrmLogger#debug(java.lang.String)
         */
        public void debug(String msg) {
            Log.d(mName, msg);
        }

    }

    /**
     * (non-Javadoc)
     * 
     * @see JrmLoggerFactory#newInstance(java.lang.String)
     */
    public JrmLogger newInstance(String name) {
        // Builds a fresh logger on every call with no caching, so two requests for the same name
        // give separate objects that share only the tag.
        return new AndroidLog(name);
    }

}

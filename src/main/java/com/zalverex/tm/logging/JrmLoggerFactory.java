package com.zalverex.tm.logging;

import java.util.logging.Logger;

/**
 * Get Logging instance from java system.
 **/
public abstract class JrmLoggerFactory {

    /**
     * The default factory wraps java.util.logging loggers. The field is volatile so a factory
     * replaced with setLogFactory is seen by all threads.
     */
    private static volatile JrmLoggerFactory logFactory = new JrmLoggerFactory() {

        @Override
        public JrmLogger newInstance(String name) {
            Logger logger = Logger.getLogger(name);
            return new JdkLogger(logger, name);
        }

    };

    /**
     * Get default logger factory.
     * 
     * @return JrmLoggerFactory
     */
    public static JrmLoggerFactory getLogFactory() {
        return logFactory;
    }

    /**
     * Set factory as default.
     * 
     * @param logFactory JrmLoggerFactory
     */
    public static void setLogFactory(final JrmLoggerFactory logFactory) {
        // A null factory is rejected, so getInstance never dereferences null.
        if (logFactory == null) {
            throw new NullPointerException("defaultFactory");
        }
        JrmLoggerFactory.logFactory = logFactory;
    }

    /**
     * Get a named logger with class's name.
     * 
     * @param clazz Class.
     * @return a JrmLogger
     */
    public static JrmLogger getInstance(Class<?> clazz) {
        // The logger is named after the fully qualified class name.
        return getInstance(clazz.getName());
    }

    /**
     * Get a named logger .
     * 
     * @param name String
     * @return a JrmLogger
     */
    public static JrmLogger getInstance(String name) {
        // Loggers keep the factory type current at creation. Fields initialised before
        // setLogFactory keep the previous kind.
        return getLogFactory().newInstance(name);
    }

    /**
     * Create a named logger.
     * 
     * @param name String
     * @return a JrmLogger
     */
    public abstract JrmLogger newInstance(String name);
}

package com.zalverex.tm.logging;

/**
 * Logger instance.
 **/
public interface JrmLogger {

    /**
     * Test if debug level is enabled.
     * 
     * @return boolean, if debug logings is permitted.
     */
    boolean isDebugEnabled();

    /**
     * Test if info level is enabled.
     * 
     * @return boolean, if info logings is permitted.
     */
    boolean isInfoEnabled();

    /**
     * Test if warn level is enabled.
     * 
     * @return boolean, if warn logings is permitted.
     */
    boolean isWarnEnabled();

    /**
     * Test if error level is enabled.
     * 
     * @return boolean, if error logings is permitted.
     */
    boolean isErrorEnabled();

    /**
     * Test if it is enabled for provided level.
     * 
     * @param level
     * @return boolean
     */
    boolean isEnabled(JrmLogLevel level);

    /**
     * Log a message at debug level after paramter's conversion.
     * 
     * @param msg String.
     */
    void debug(String msg);

    /**
     * Log a message with a exception.
     * 
     * @param msg String
     * @param cause Throwable
     */
    void debug(String msg, Throwable cause);

    /**
     * Log a message at info level after paramter's conversion.
     * 
     * @param msg String.
     */
    void info(String msg);

    /**
     * Log a message with a exception.
     * 
     * @param msg String
     * @param cause Throwable
     */
    void info(String msg, Throwable cause);

    /**
     * Log a message at warn level after paramter's conversion.
     * 
     * @param msg String.
     */
    void warn(String msg);

    /**
     * Log a message with a exception.
     * 
     * @param msg String
     * @param cause Throwable
     */
    void warn(String msg, Throwable cause);

    /**
     * Log a message at error level after paramter's conversion.
     * 
     * @param msg String.
     */
    void error(String msg);

    /**
     * Log a message with a exception.
     * 
     * @param msg String
     * @param cause Throwable
     */
    void error(String msg, Throwable cause);

}

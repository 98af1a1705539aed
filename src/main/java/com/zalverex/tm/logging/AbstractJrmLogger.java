/*
 * Base logger that routes each level-parameterized call to the matching per-level method, leaving
 * the enabled checks and the actual output to subclasses. The logger name lives in mName, which
 * only the named constructor sets.
 */
package com.zalverex.tm.logging;

/**
 * Abstract logger.
 **/
public abstract class AbstractJrmLogger implements JrmLogger {

    protected String mName;

    /**
     * Construct alogger with its name.
     * 
     * @param name String, the name of logger.
     */
    protected AbstractJrmLogger(String name) {
        super();
        mName = name;
    }

    /**
     * mName stays null here unless a subclass assigns it.
     */
    protected AbstractJrmLogger() {
        super();
    }

    /**
     * Test if the level is enabled.
     */
    public boolean isEnabled(JrmLogLevel level) {
        // Each constant goes to its own check; for example, WARN returns isWarnEnabled().
        switch (level) {
            case DEBUG:
                return isDebugEnabled();
            case INFO:
                return isInfoEnabled();
            case WARN:
                return isWarnEnabled();
            case ERROR:
                return isErrorEnabled();
            default:
                // Cannot be reached with the four current constants; it fires only if a level is
                // added without a case here. A null level throws NullPointerException from the
                // switch before reaching this point.
                throw new Error();
        }
    }

    /**
     * Log a message with provided level.
     */
    public void log(JrmLogLevel level, String msg, Throwable cause) {
        // Same dispatch as isEnabled, and the cause is passed through unchanged to the per-level
        // method.
        switch (level) {
            case DEBUG:
                debug(msg, cause);
                break;
            case INFO:
                info(msg, cause);
                break;
            case WARN:
                warn(msg, cause);
                break;
            case ERROR:
                error(msg, cause);
                break;
            default:
                throw new Error();
        }
    }

    /**
     * Log a message with provided level.
     */
    public void log(JrmLogLevel level, String msg) {
        switch (level) {
            case DEBUG:
                debug(msg);
                break;
            case INFO:
                info(msg);
                break;
            case WARN:
                warn(msg);
                break;
            case ERROR:
                error(msg);
                break;
            default:
                throw new Error();
        }
    }


}

/*
 * Pairs a short code for an autoconfig failure (missing path, denied write or illegal type) with a
 * message and an underlying cause.
 */
package com.zalverex.tm.cpe.core.manager.exception;

/**
 * The auto config exception.
 * 
 */
public class AutoConfigException extends Exception {

    /**
     * Path did not exist.
     */
    public static final short PATH_NOT_EXIST = 11;

    public static final short PERMISSION_WRITE_DENIED = 21;

    public static final short TYPE_ILLEGAL = 31;

    private static final long serialVersionUID = 1L;

    private short mExceptionCode;

    public AutoConfigException(short exceptionCode, String detailMessage,
            Throwable throwable) {
        super(detailMessage, throwable);
        mExceptionCode = exceptionCode;
    }

    /**
     * The stored short is widened to int, and all three defined codes fit either type.
     */
    public int getExceptionCode() {
        return mExceptionCode;
    }
}

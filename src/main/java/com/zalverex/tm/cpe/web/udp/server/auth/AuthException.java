package com.zalverex.tm.cpe.web.udp.server.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * AuthException for authenticate failed.
 *
 */
public class AuthException extends Exception {

    /**
     * error code enumeration strings.
     *
     */
    public enum ErrorCode {
        /**
         * Auth failure.
         */
        ERROR_AUTH_FAILURE
    };

    //error code
    /**
     * Auth failure code.
     */
    public static final int ERROR_AUTH_FAILURE = ErrorCode.ERROR_AUTH_FAILURE.ordinal();

    private static final transient long serialVersionUID = 1834180317876325620L;
	/**
	 * Keyed by ErrorCode ordinals, so reordering the enum changes every numeric code.
	 */
	private static Map<Integer, String> errors = new HashMap<Integer, String>();
    private int errorCode;

    static {
        errors.put(ERROR_AUTH_FAILURE, "");
    }

    /**
     * @param error error code
     */
    public AuthException(int error) {
        this.errorCode = error;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // Codes not put into the map in the static block return null here, because the constructor
        // accepts any int.
        return errors.get(this.errorCode);
    }
}

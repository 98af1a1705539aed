/*
 * Checked exception for a badly formed Syntax template. It carries a short code, and codes 1 to 4
 * each map to a message that shows the expected template format. getMessage returns the message
 * looked up for the code instead of the text given to super.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import java.util.HashMap;
import java.util.Map;

public class SyntaxException extends Exception {

    private static final long serialVersionUID = 1551139164708602620L;
    public static final short CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_STRING_LENGTH = 1;
    public static final short CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE = 2;
    public static final short CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU = 3;
    public static final short CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE = 4;

    /**
     * Keys are boxed Short values. getMessage boxes the short field to Short as well, so lookups
     * match; an Integer key would never match.
     */
    private static Map<Short, String> errors = new HashMap<Short, String>();
    static {
        errors.put(CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_STRING_LENGTH,
                "Syntax template has error,the right format maybe :String_length-256- !");
        errors.put(CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE,
                "Syntax template has error,the right format maybe :int_range-1,100- !");
        errors.put(CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU,
                "Syntax template has error,the right format maybe :String_enu-enu1,enu2,\u2026- !");
        errors.put(CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE,
                "Syntax template has error,the right format maybe :unsignedInt_range-1,100- !");
    }

    /**
     * Passed to super, but the getMessage override hides it, so getMessage never returns this
     * text.
     */
    private static final String DES_ERROR_DEFAULT = "Autoconfig manager module error";
    private short errorCode;

    /**
     * errorCode stays 0, which has no entry, so getMessage returns null.
     */
    public SyntaxException() {
        super();
        // do nothing
    }

    /**
     * For example, new SyntaxException((short) 2) gives the int_range format message from
     * getMessage, and here the cause may be null.
     */
    public SyntaxException(short errorCode, Throwable cause) {
        super(DES_ERROR_DEFAULT, cause);
        this.errorCode = errorCode;
    }

    public SyntaxException(short errorCode) {
        this(errorCode, null);

    }

    @Override
    public String getMessage() {
        // Any code outside 1 to 4 returns null.
        return errors.get(errorCode);
    }

}

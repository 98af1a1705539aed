package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import java.util.HashMap;
import java.util.Map;

/**
 * The exception which will be thrown when a data type cannot be instantiated or is not supported.
 *
 */
public class DataTypeUnSupportedException extends Exception {
    /**
     * Error code which means the datatype has no valid Constructor.
     */
    public static final short CODE_ERROR_INSTANCE_DATATYPE = 1;

    /**
     * Error code which without DataType or DataType = null.
     */

    public static final short CODE_ERROR_NO_DATATYPE = 2;

    private static final long serialVersionUID = -2851809762299635158L;

    /**
     * Kept as short because the map keys are Short: the lookup boxes this field to Short, and an
     * int field would box to Integer and never match.
     */
    private short errorCode;

    /**
     * Messages for error codes {@link #CODE_ERROR_INSTANCE_DATATYPE} and
     * {@link #CODE_ERROR_NO_DATATYPE}.
     */
    private static Map<Short, String> errors = new HashMap<Short, String>();
    static {
        // Both codes box to Short keys, which is what getMessage looks up with.
        errors.put(CODE_ERROR_INSTANCE_DATATYPE, "Error occured when try to instance data type!");
        errors.put(CODE_ERROR_NO_DATATYPE,
                "The specified data type is not be supported currently!");
    }

    /**
     * Throwable.toString and getLocalizedMessage go through getMessage, so this text never appears
     * there either.
     */
    private static final String DES_ERROR_DEFAULT = "Autoconfig manager module error";

    /**
     * Default constructor.
     */
    public DataTypeUnSupportedException() {
    }

    /**
     * @param errorCode errorCode.
     * @param cause cause.
     */
    public DataTypeUnSupportedException(short errorCode, Throwable cause) {
        // Every instance carries the same generic message, but getMessage below replaces it by the
        // text for the error code.
        super(DES_ERROR_DEFAULT, cause);
        this.errorCode = errorCode;

    }

    /**
     * @param errorCode errorCode.
     */
    public DataTypeUnSupportedException(short errorCode) {
        // A null cause leaves getCause returning null.
        this(errorCode, null);
    }

    @Override
    public String getMessage() {
        // Codes other than 1 and 2, including the default 0 from the no-argument constructor, give
        // a null message.
        return errors.get(errorCode);
    }

}

/*
 * Carries a numeric error code for failures of autoconfig tree operations and turns it into fixed
 * text. The local codes are grouped by operation: add uses 1 to 7, update uses 10 and 11, removal
 * uses 20, 30 and 31, and save uses 40 and 41. The fault-code constants take their values from
 * FaultCodeEnum when the class loads. The static block fills one shared map from code to message.
 * getMessage then looks up the stored code there instead of returning the text given to the
 * superclass.
 */
package com.zalverex.tm.cpe.core.manager;

import com.zalverex.tm.common.FaultCodeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * The Autoconfig manager exception.
 * 
 */
public class AutoconfigManagerException extends Exception {

    /**
     * Codes 1 to 7 describe failures while adding a node, and each has its own message in the
     * static block below.
     */
    public static final int CODE_ERROR_ADD_NODE = 1;

    public static final int CODE_ERROR_ADD_NODE_NO_NODE = 2;

    public static final int CODE_ERROR_ADD_NODE_EXIST = 3;

    public static final int CODE_ERROR_ADD_NODE_MAXENTRIES = 4;

    public static final int CODE_ERROR_ADD_NODE_SCHEMA_ERROR = 5;

    public static final int CODE_ERROR_ADD_NODE_VALIDATE_PARA = 6;
    
    public static final int CODE_ERROR_ADD_NODE_SAVE_DB = 7;

    /**
     * Update-node codes start at 10.
     */
    public static final int CODE_ERROR_UPDATE_NODE = 10;

    public static final int CODE_ERROR_UPDATE_NODE_NO_NODE = 11;

    /**
     * 20 is the general remove error, and 30 and 31 also describe removal even though they sit
     * outside the 20s.
     */
    public static final int CODE_ERROR_REMOVE_NODE = 20;

    public static final int CODE_ERROR_REMOVE_NODE_NO_PATH = 30;

    public static final int CODE_ERROR_REMOVE_NODE_NO_EXIST = 31;

    /**
     * Codes 40 and 41 describe failures while saving to a file.
     */
    public static final int CODE_ERROR_SAVE_NO_FILE = 40;

    public static final int CODE_ERROR_SAVE_WRITE_FILE = 41;
    
    public static final int CODE_NOT_COMPLETE_PATH = 51;

    /**
     * These are read from FaultCodeEnum at class load, so they are not compile-time constants and
     * cannot serve as switch case labels.
     */
    public static final int INTERNAL_ERROR_9002 = FaultCodeEnum.internal_error_9002.getValue();

    public static final int INVALID_ARGUMENTS_9003 = FaultCodeEnum.invalid_arguments_9003.getValue();

    public static final int RESOURCES_EXCEEDED_9004 = FaultCodeEnum.resources_exceeded_9004.getValue();

    public static final int INVALID_PARAMETER_NAME_9005 = FaultCodeEnum.invalid_parameter_name_9005.getValue();

    public static final int INVALID_PARAMETER_VALUE_9007 = FaultCodeEnum.invalid_parameter_value_9007.getValue();

    /**
     * This code is never put into errors, so its message is null unless its value happens to equal
     * another registered code.
     */
    public static final int NOTIFICATION_REQUEST_REJECTED_9009 = FaultCodeEnum.notification_request_rejected_9009.getValue();

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 6609556463236758525L;

    /**
     * The errors.
     */
    private static Map<Integer, String> errors = new HashMap<Integer, String>();

    static {
        // Keys are plain ints, so if a FaultCodeEnum value equalled a local code, the later put
        // would replace the earlier message.
        errors.put(CODE_ERROR_ADD_NODE, "Error occured when add node to tree!");
        errors.put(CODE_ERROR_ADD_NODE_NO_NODE,
                "No node or non ObjectNode have been specified!");
        errors.put(CODE_ERROR_ADD_NODE_EXIST,
                "The node that want to add have existed!");
        errors.put(CODE_ERROR_ADD_NODE_MAXENTRIES,
                "Can't add node maybe it doesn't a validate object type or maybe current entry number achieve to maxEntries!");

        errors.put(CODE_ERROR_ADD_NODE_SCHEMA_ERROR,
                "The schema file:jrm-date.xml doesn't exist or has error!");
        errors.put(
                CODE_ERROR_ADD_NODE_VALIDATE_PARA,
                "Can't add node because the the parameters inclued in this node have syntax error!");
        
        errors.put(CODE_ERROR_ADD_NODE_SAVE_DB,
        "Error occured when trying to save node to database");

        errors.put(CODE_ERROR_UPDATE_NODE, "Error occured when update node!");
        errors.put(CODE_ERROR_UPDATE_NODE_NO_NODE,
                "The node must be specified!");

        errors.put(CODE_ERROR_REMOVE_NODE, "Error occured when remove node!");
        errors.put(CODE_ERROR_REMOVE_NODE_NO_PATH,
                "The path must be specified!");

        errors.put(CODE_ERROR_REMOVE_NODE_NO_EXIST,
                "The node does't exist!");

        errors.put(CODE_ERROR_SAVE_NO_FILE, "Can't find the path to save!");
        errors.put(CODE_ERROR_SAVE_WRITE_FILE, "Can't write to the file!");

        errors.put(INTERNAL_ERROR_9002, "Internal error!");
        errors.put(INVALID_ARGUMENTS_9003, "Invalid argument error!");
        errors.put(RESOURCES_EXCEEDED_9004, "Resources exceeded!");
        errors.put(INVALID_PARAMETER_NAME_9005, "Invalid parameter name error!");
        errors.put(INVALID_PARAMETER_VALUE_9007, "Invalid parameter value error!");
    }

    /**
     * The default error message.
     */
    private static final String DES_ERROR_DEFAULT = "Autoconfig manager module error";

    /**
     * The error code.
     */
    private int errorCode;

    /**
     * Instantiates a new autoconfig manager exception.
     */
    public AutoconfigManagerException() {
        // This leaves errorCode at its default of 0.
        super();
    }

    /**
     * Instantiates a new autoconfig manager exception.
     * 
     * @param errorCode the error code
     * @param cause the cause
     */
    public AutoconfigManagerException(int errorCode, Throwable cause) {
        // The default text goes to Throwable, but the overridden getMessage below never returns
        // it.
        super(DES_ERROR_DEFAULT, cause);
        this.errorCode = errorCode;
    }

    /**
     * Instantiates a new autoconfig manager exception.
     * 
     * @param errorCode the error code
     */
    public AutoconfigManagerException(int errorCode) {
        // This passes a null cause, so getCause returns null.
        this(errorCode, null);
    }

    @Override
    public String getMessage() {
        // The map is consulted on every call, and a code with no entry yields null rather than the
        // default text.
        return errors.get(this.errorCode);
    }

    /**
     * Gets the error code.
     * 
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }
}

package com.zalverex.tm.cpe.core;

import java.util.Map;

/**
 * The CPERPC method listener.
 * 
 */
public abstract class CpeRpcMethodListener {

    /**
     * Action name this listener is registered for; only read back through getAction.
     */
    private String mAction;

    private String[] mParameters;

    private boolean mIsKey;

    /**
     * Constructor CPERPC method listener.
     * 
     * @param action the action
     * @param parameters the parameters
     */
    public CpeRpcMethodListener(String action, String... parameters) {
        mAction = action;
        // The varargs array is kept as passed, so a caller holding it can change the matched names
        // later.
        mParameters = parameters;
        // Defaults to keyed matching: only the listed parameter names are accepted by
        // containParameter.
        mIsKey = true;
    }

    /**
     * Instantiates a new CPERPC method listener.
     * 
     * @param action the action
     * @param isKey the is key
     * @param parameters the parameters
     */
    public CpeRpcMethodListener(String action, boolean isKey, String... parameters) {
        mAction = action;
        mParameters = parameters;
        mIsKey = isKey;
    }

    /**
     * On receive.
     * 
     * @param parames the parames
     * @param requestNum the request num
     * @param faultCode the fault code
     */
    public abstract void onReceive(Map<String, String> parames, String requestNum, String faultCode);

    /**
     * Checks if is key.
     * 
     * @return true, if is key
     */
    public boolean isKey() {
        return mIsKey;
    }

    /**
     * Gets the action.
     * 
     * @return the action
     */
    public String getAction() {
        return mAction;
    }

    /**
     * Gets the parameters.
     * 
     * @return the parameters
     */
    public String[] getParameters() {
        return mParameters;
    }

    /**
     * Contain parameter.
     * 
     * @param parameterName the parameter name
     * @return true, if successful
     */
    public boolean containParameter(String parameterName) {
        // A non-key listener accepts every parameter name, whatever its list holds.
        if (!isKey()) {
            return true;
        }

        // With no list (null), a key listener matches nothing.
        if (mParameters != null) {
            for (String param : mParameters) {
                // A null entry in the list throws NullPointerException here; a null parameterName
                // simply never matches.
                if (param.equals(parameterName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
}

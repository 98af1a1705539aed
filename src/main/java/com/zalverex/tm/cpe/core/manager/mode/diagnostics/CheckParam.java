package com.zalverex.tm.cpe.core.manager.mode.diagnostics;

import java.util.Map;

/**
 * One diagnostics command: the key names the class in cpe.diagnostics.method that runs it, the
 * params are the changed TR-069 values it reads (null until set).
 */
public class CheckParam {
    private String commandKey;

    /**
     * setParams stores the given map itself, so anything a command writes into it is seen by
     * whoever passed it in.
     */
    private Map<String, String> params;

    public String getCommandKey() {
        return commandKey;
    }

    public void setCommandKey(String commandKey) {
        this.commandKey = commandKey;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}

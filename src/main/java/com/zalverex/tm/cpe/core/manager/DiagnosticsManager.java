package com.zalverex.tm.cpe.core.manager;

import com.zalverex.tm.cpe.core.manager.mode.diagnostics.CheckParam;

import java.util.Map;

/**
 * The Diagnostics manager.
 * 
 */
public interface DiagnosticsManager extends CpeManager {
    /**
     * Diagnostics.
     * 
     * @param param the param
     * @param requestNum the request num
     * @param interfaceName the interface name
     */
    void diagnostics(CheckParam param, String requestNum, String interfaceName);

    /**
     * Diagnostics.
     * 
     * @param paramsMap the params map
     * @param action the action
     * @return the map
     */
    Map<String, String> nativeDiagnostics(Map<String, String> paramsMap, String action);
}

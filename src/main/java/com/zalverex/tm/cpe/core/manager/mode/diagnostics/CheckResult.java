package com.zalverex.tm.cpe.core.manager.mode.diagnostics;

import java.util.Map;

/**
 * The outcome of one diagnostics command, keyed by TR-069 parameter name.
 */
public class CheckResult {
    /**
     * Holds the given map itself, not a copy.
     */
    private Map<String, String> results;

    public Map<String, String> getResults() {
        return results;
    }

    public void setResults(Map<String, String> results) {
        this.results = results;
    }
}

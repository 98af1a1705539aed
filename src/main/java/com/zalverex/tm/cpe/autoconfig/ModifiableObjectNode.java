/*
 * Holds an object node's entry bounds and its parameter nodes, keyed by name, all set through
 * plain setters. toSoapXml returns null and isValidate returns false.
 */
package com.zalverex.tm.cpe.autoconfig;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ObjectNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.HashMap;
import java.util.Map;

public class ModifiableObjectNode extends ObjectNode {

    /**
     * Both bounds are 0 until set, and nothing checks that the minimum is at or below the maximum.
     */
    private int minEntries;
    private int maxEntries;
    /**
     * Starts as an empty map. setParameterNode swaps in the caller's own map, so later changes to
     * that map show through getParameterNode.
     */
    private Map<String, ParameterNode> mParameterNode = new HashMap<String, ParameterNode>();

    @Override
    public String toSoapXml() {
        return null;
    }

    @Override
    public Map<String, ParameterNode> getParameterNode() {
        return mParameterNode;
    }

    @Override
    public int getMinEntries() {
        return minEntries;
    }

    public void setMinEntries(int minEntries) {
        this.minEntries = minEntries;
    }

    @Override
    public int getMaxEntries() {
        return maxEntries;
    }

    public void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public void setParameterNode(Map<String, ParameterNode> parameterNode) {
        mParameterNode = parameterNode;
    }

    @Override
    public boolean isValidate() {
        return false;
    }

}

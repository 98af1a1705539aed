/*
 * ObjectNode that holds no parameters of its own and wraps a ModifiableObjectNode proxy.
 * Subclasses such as DeviceInfo read parameters through the typed lookups here, each of which
 * fetches the proxy's parameter map on every call and finds the node by its full path. Every
 * abstract ObjectNode method and Node's toSoapXml and isValidate forward to the proxy without
 * caching, so results always follow the proxy's current state.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import com.zalverex.tm.cpe.autoconfig.ModifiableObjectNode;

import java.util.Map;

public class LocalObjectNode extends ObjectNode {
    private static final long serialVersionUID = 2697235549501992735L;

    /**
     * The constructor stores this without a null check, and every accessor dereferences it, so it
     * must be non-null.
     */
    protected ModifiableObjectNode mProxyObjectNode;

    public LocalObjectNode(ModifiableObjectNode proxy) {
        mProxyObjectNode = proxy;
    }

    /**
     * Returns null when the map is missing, the key is absent or the node's value is null.
     */
    protected String getStringValue(String key) {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode pr = mProxyObjectNode.getParameterNode().get(key);
            if (pr != null) {
                return pr.getValue();
            }
        }
        return null;
    }

    /**
     * Returns false, not null, when the value is absent. parseBoolean is true only for "true" in
     * any case, so "1" or "yes" also give false.
     */
    protected Boolean getBooleanValue(String key) {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode pr = mProxyObjectNode.getParameterNode().get(key);
            if (pr != null) {
                String strValue = pr.getValue();
                if (strValue != null) {
                    return Boolean.parseBoolean(strValue);
                }
            }
        }
        return false;
    }

    /**
     * Returns null when absent. parseLong does no trimming, so text such as " 5", "12a" or a
     * number beyond long range throws NumberFormatException to the caller.
     */
    protected Long getLongValue(String key) {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode pr = mProxyObjectNode.getParameterNode().get(key);
            if (pr != null) {
                String strValue = pr.getValue();
                if (strValue != null) {
                    return Long.parseLong(strValue);
                }
            }
        }
        return null;
    }

    /**
     * Works the same way as getLongValue, but in int range: "2147483648" throws
     * NumberFormatException, while "2147483647" is accepted.
     */
    protected Integer getIntValue(String key) {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode pr = mProxyObjectNode.getParameterNode().get(key);
            if (pr != null) {
                String strValue = pr.getValue();
                if (strValue != null) {
                    return Integer.parseInt(strValue);
                }
            }
        }
        return null;
    }

    @Override
    protected Map<String, ParameterNode> getParameterNode() {
        return mProxyObjectNode.getParameterNode();
    }

    @Override
    public int getMinEntries() {
        return mProxyObjectNode.getMinEntries();
    }

    @Override
    public int getMaxEntries() {
        return mProxyObjectNode.getMaxEntries();
    }

    @Override
    public String toSoapXml() {
        return mProxyObjectNode.toSoapXml();
    }

    @Override
    public boolean isValidate() {
        return mProxyObjectNode.isValidate();
    }
}

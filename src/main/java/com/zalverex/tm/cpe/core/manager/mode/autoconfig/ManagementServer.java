/*
 * Exposes the parameters under the Device.ManagementServer path as typed getters over the wrapped
 * proxy node that the superclass holds in mProxyObjectNode. The URL, spare URL and username
 * getters fetch the node's parameter map themselves and return null when the map or the entry is
 * absent. The other getters pass a fixed full parameter path to the inherited typed helpers. Four
 * int getters turn a null result into 0, so they return primitives.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import com.zalverex.tm.cpe.autoconfig.ModifiableObjectNode;

/**
 * Read-only view of the Device.ManagementServer parameters. A missing int parameter reads as 0.
 */
public class ManagementServer extends LocalObjectNode {
    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = -8246696592862161699L;

    /**
     * Hands the proxy node to the superclass, which keeps it as mProxyObjectNode for every getter
     * below.
     */
    public ManagementServer(ModifiableObjectNode proxyObjectNode) {
        super(proxyObjectNode);
    }

    public String getMyAcsURL() {
        // The map is fetched once for this null check and again for the lookup, so a null map
        // yields null rather than a NullPointerException.
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode pr = mProxyObjectNode.getParameterNode().get("Device.ManagementServer.URL");
            if (pr != null) {
                return pr.getValue();
            }
        }
        return null;
    }

    public String getSpareAcsURL() {
        if (mProxyObjectNode.getParameterNode() != null) {
            // The lookup matches the exact key string, so the uppercase SPAREURL suffix must match
            // how the key is stored in the map.
            ParameterNode pr = mProxyObjectNode.getParameterNode().get("Device.ManagementServer.SPAREURL");
            if (pr != null) {
                return pr.getValue();
            }
        }
        return null;
    }

    public String getUsername() {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode pr = mProxyObjectNode.getParameterNode().get("Device.ManagementServer.Username");
            if (pr != null) {
                return pr.getValue();
            }
        }
        return null;
    }

    /**
     * From here on, missing or absent values are handled by the inherited helper rather than by a
     * local null check.
     */
    public String getPassword() {
        return getStringValue("Device.ManagementServer.Password");
    }

    public Boolean getPeriodicInformEnable() {
        return getBooleanValue("Device.ManagementServer.PeriodicInformEnable");
    }

    /**
     * Returns the boxed Integer with no 0 default, unlike the int getters below, so callers must
     * handle a null result from the helper.
     */
    public Integer getPeriodicInformInterval() {
        return getIntValue("Device.ManagementServer.PeriodicInformInterval");
    }

    public Long getPeriodicInformTime() {
        return getLongValue("Device.ManagementServer.PeriodicInformTime");
    }

    public String getParameterKey() {
        return getStringValue("Device.ManagementServer.ParameterKey");
    }

    public String getConnectionRequestURL() {
        return getStringValue("Device.ManagementServer.ConnectionRequestURL");
    }

    public String getConnectionRequestUsername() {
        return getStringValue("Device.ManagementServer.ConnectionRequestUsername");
    }

    public String getConnectionRequestPassword() {
        return getStringValue("Device.ManagementServer.ConnectionRequestPassword");
    }

    public String getUpgradesManaged() {
        return getStringValue("Device.ManagementServer.UpgradesManaged");
    }

    public String getKickURL() {
        return getStringValue("Device.ManagementServer.KickURL");
    }

    public String getDownloadProgressURL() {
        return getStringValue("Device.ManagementServer.DownloadProgressURL");
    }

    public String getUDPConnectionRequestAddress() {
        return getStringValue("Device.ManagementServer.UDPConnectionRequestAddress");
    }

    public int getUDPConnectionRequestAddressNotificationLimit() {
        Integer limit = getIntValue("Device.ManagementServer.UDPConnectionRequestAddressNotificationLimit");
        // Returning a null Integer from an int method would throw on unboxing, so null maps to 0
        // instead.
        return limit != null ? limit : 0;
    }

    public Boolean getSTUNEnable() {
        return getBooleanValue("Device.ManagementServer.STUNEnable");
    }

    public String getSTUNServerAddress() {
        return getStringValue("Device.ManagementServer.STUNServerAddress");
    }

    public int getSTUNServerPort() {
        Integer port = getIntValue("Device.ManagementServer.STUNServerPort");
        // A port of 0 here can mean either a stored 0 or an absent value; the two cases look the
        // same.
        return port != null ? port : 0;
    }

    public String getSTUNUsername() {
        return getStringValue("Device.ManagementServer.STUNUsername");
    }

    public String getSTUNPassword() {
        return getStringValue("Device.ManagementServer.STUNPassword");
    }

    public int getSTUNMaximumKeepAlivePeriod() {
        Integer period = getIntValue("Device.ManagementServer.STUNMaximumKeepAlivePeriod");
        // Same null-to-0 mapping as the other int getters.
        return period != null ? period : 0;
    }

    public int getSTUNMinimumKeepAlivePeriod() {
        Integer period = getIntValue("Device.ManagementServer.STUNMinimumKeepAlivePeriod");
        return period != null ? period : 0;
    }

    /**
     * Boxed Boolean, so a null from the helper passes through to the caller.
     */
    public Boolean getNATDetected() {
        return getBooleanValue("Device.ManagementServer.NATDetected");
    }
}

/*
 * Reads device information parameters by their full "Device.DeviceInfo." paths from the proxied
 * node's parameter map, using the typed lookups inherited from LocalObjectNode. Most getters are
 * single lookups that return the raw string, or null when it is absent. getDeviceStatus maps the
 * status text onto an enum, and getFirstUseDate turns a dateTime string into epoch milliseconds.
 * getDeviceId builds an InformRequest.DeviceIdStruct from four of these getters and caches it,
 * which is the only state this class adds.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import com.zalverex.tm.cpe.autoconfig.ModifiableObjectNode;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DeviceInfo extends LocalObjectNode {
    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = -1132088310882377404L;
    /**
     * Stays null until the first getDeviceId call fills it. From then on, that same struct is
     * returned every time.
     */
    private InformRequest.DeviceIdStruct mDeviceId;

    /**
     * Each constant's name is the exact word that getDeviceStatus accepts for it, compared
     * ignoring case.
     */
    public enum DeviceStatus {
        Up, Initializing, Error, Disabled
    }

    public DeviceInfo(ModifiableObjectNode proxyObjectNode) {
        super(proxyObjectNode);
    }

    /**
     * The method is synchronized, so concurrent first calls build only one struct. Values are
     * captured once, so later changes to the manufacturer, OUI, product class or serial number
     * parameters do not show in the returned struct, and changes a caller makes to the struct
     * persist.
     */
    public synchronized InformRequest.DeviceIdStruct getDeviceId() {
        if (mDeviceId == null) {
            mDeviceId = new InformRequest.DeviceIdStruct();
            mDeviceId.setManufacturer(getManufacturer());
            mDeviceId.setOui(getManufacturerOUI());
            mDeviceId.setProductClass(getProductClass());
            mDeviceId.setSerialNumber(getSerialNumber());
        }
        return mDeviceId;
    }

    /**
     * Like the other string getters here, this returns the parameter text unchanged, or null when
     * the parameter map, the path or the value is missing.
     */
    public String getManufacturer() {
        return getStringValue("Device.DeviceInfo.Manufacturer");
    }

    public String getManufacturerOUI() {
        return getStringValue("Device.DeviceInfo.ManufacturerOUI");
    }

    public String getModelName() {
        return getStringValue("Device.DeviceInfo.ModelName");
    }

    /**
     * Overrides Node.getDescription to read the parameter map instead of the description field, so
     * setDescription has no effect on what this returns.
     */
    @Override
    public String getDescription() {
        return getStringValue("Device.DeviceInfo.Description");
    }

    public String getProductClass() {
        return getStringValue("Device.DeviceInfo.ProductClass");
    }

    public String getSerialNumber() {
        return getStringValue("Device.DeviceInfo.SerialNumber");
    }

    public String getHardwareVersion() {
        return getStringValue("Device.DeviceInfo.HardwareVersion");
    }

    public String getSoftwareVersion() {
        return getStringValue("Device.DeviceInfo.SoftwareVersion");
    }

    public String getEnabledOptions() {
        return getStringValue("Device.DeviceInfo.EnabledOptions");
    }

    public String getAdditionalHardwareVersion() {
        return getStringValue("Device.DeviceInfo.AdditionalHardwareVersion");
    }

    public String getAdditionalSoftwareVersion() {
        return getStringValue("Device.DeviceInfo.AdditionalSoftwareVersion");
    }

    public String getProvisioningCode() {
        return getStringValue("Device.DeviceInfo.ProvisioningCode");
    }

    /**
     * Returns null when the map or node is missing, or when the text is none of the four words.
     * For example, "up" gives Up, but "Down" or a null value gives null.
     */
    public DeviceStatus getDeviceStatus() {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode pr = mProxyObjectNode.getParameterNode().get("Device.DeviceInfo.DeviceStatus");
            if (pr != null) {
                String strValue = pr.getValue();
                if ("Up".equalsIgnoreCase(strValue)) {
                    return DeviceStatus.Up;
                } else if ("Initializing".equalsIgnoreCase(strValue)) {
                    return DeviceStatus.Initializing;
                } else if ("Error".equalsIgnoreCase(strValue)) {
                    return DeviceStatus.Error;
                } else if ("Disabled".equalsIgnoreCase(strValue)) {
                    return DeviceStatus.Disabled;
                }
            }
        }
        return null;
    }

    /**
     * The Integer from getIntValue is unboxed to int, so the parameter must be present and hold
     * decimal text in int range, or an exception is thrown.
     */
    public int getUpTime() {
        return getIntValue("Device.DeviceInfo.UpTime");
    }

    /**
     * The dateTime value in epoch milliseconds, read as InformRequest writes dateTime; 0 when it is
     * absent or not a dateTime.
     */
    public long getFirstUseDate() {
        String value = getStringValue("Device.DeviceInfo.FirstUseDate");
        if (value == null) {
            return 0;
        }
        try {
            // The pattern has no zone, so the text is read in the JVM default time zone.
            // parse(String) reads from the start and ignores text after the seconds, such as
            // fractions or a zone suffix. Text whose start does not fit the pattern throws
            // ParseException, which yields 0. A new formatter per call keeps threads from sharing
            // one formatter's state.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public String getDeviceLog() {
        return getStringValue("Device.DeviceInfo.DeviceLog");
    }

    /**
     * This path sits directly under "Device", not under "Device.DeviceInfo" like the other
     * getters.
     */
    public String getDeviceSummary() {
        return getStringValue("Device.DeviceSummary");
    }

}

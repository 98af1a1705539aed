/*
 * Collects the device identity, a list of events, the envelope limit, a timestamp, the retry count
 * and a parameter list, then turns them into the cwmp:Inform SOAP envelope. The nested EventStruct
 * and DeviceIdStruct are Serializable value holders; EventStruct also names the event code strings
 * as constants. toSoapXml reads every field once in a fixed order: header id, DeviceId, Event
 * array, MaxEnvelopes, CurrentTime, RetryCount, ParameterList. A null device id, event list or
 * parameter list still produces its element, with empty fields or a zero-length array, so the body
 * always has the same set of children.
 */
package com.zalverex.tm.cpe.tr069.acsrpcmethod;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class InformRequest extends AcsRpcMethodRequest {
    private String mId;

    private DeviceIdStruct mDeviceId;

    /**
     * Starts as an empty list so addEvent works right after construction. setEvent replaces the
     * list outright; after setEvent(null), addEvent throws NullPointerException, while toSoapXml
     * writes an empty event array.
     */
    private List<EventStruct> mEventLst = new ArrayList<EventStruct>();

    private int mMaxEnvelopes;

    /**
     * Milliseconds since the epoch, turned into a Date when the envelope is built.
     */
    private long mCurrentTime;

    /**
     * Null until set. toSoapXml then writes a ParameterList array of size 0.
     */
    private List<ParameterNode> mParameterList;

    /**
     * One event entry: an event code string, usually one of the constants below, and an optional
     * command key. The no-argument and one-argument constructors leave the command key null.
     */
    public static class EventStruct implements Serializable {

        public EventStruct() {
        }

        public EventStruct(String eventCode) {
            mEventCode = eventCode;
        }

        public EventStruct(String eventCode, String commandKey) {
            mEventCode = eventCode;
            mCommandKey = commandKey;
        }

        private static final long serialVersionUID = -3431432263003172957L;

        public static final String CODE_BOOTSTRAP = "0 BOOTSTRAP";

        public static final String CODE_BOOT = "1 BOOT";

        public static final String CODE_PERIODIC = "2 PERIODIC";

        public static final String CODE_SCHEDULED = "3 SCHEDULED";

        public static final String CODE_MREBOOT = "M Reboot";

        public static final String VALUE_CHANGE = "4 VALUE CHANGE";

        public static final String CODE_KICKED = "5 KICKED";

        public static final String CODE_CONNECTION = "6 CONNECTION REQUEST";

        public static final String TRANSFER_COMPLETE = "7 TRANSFER COMPLETE";

        public static final String DIAGNOSTICS_COMPLETE = "8 DIAGNOSTICS COMPLETE";

        public static final String CODE_REQUEST = "9 REQUEST DOWNLOAD";

        public static final String CODE_AUTONOMOUS = "10 AUTONOMOUS TRANSFER COMPLETE";

        public static final String CODE_DU_STATE_CHANGE_COMPLETE = "11 DU STATE CHANGE COMPLETE";

        public static final String CODE_AUTONOMOUS_DU_STATE_CHANGE_COMPLETE = "12 AUTONOMOUS DU STATE CHANGE COMPLETE";

        public static final String CODE_M_SCHEDULEINFORM = "M ScheduleInform";

        public static final String CODE_M_DOWNLOAD = "M Download";

        public static final String CODE_M_SCHEDULEDOWNLOAD = "M ScheduleDownload";

        public static final String CODE_M_UPLOAD = "M Upload";

        public static final String CODE_M_CHANGEDUSTATE = "M ChangeDUState";

        public static final String CODE_M_X_JRM_SHUT_DOWN = "M X_JRM_SHUT_DOWN";

        private String mEventCode;

        private String mCommandKey;

        public String getEventCode() {
            return mEventCode;
        }

        public void setEventCode(String eventCode) {
            this.mEventCode = eventCode;
        }

        public String getCommandKey() {
            return mCommandKey;
        }

        public void setCommandKey(String commandKey) {
            this.mCommandKey = commandKey;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("EventStruct [eventCode=");
            builder.append(mEventCode);
            builder.append(", commandKey=");
            builder.append(mCommandKey);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Four device identity strings, all null until set. toSoapXml writes empty elements only when
     * the whole struct is null, not when single fields are.
     */
    public static class DeviceIdStruct implements Serializable {

        private static final long serialVersionUID = -2103465550080961516L;

        private String mManufacturer;

        private String mOui;

        private String mProductClass;

        private String mSerialNumber;

        public String getManufacturer() {
            return mManufacturer;
        }

        public void setManufacturer(String manufacturer) {
            mManufacturer = manufacturer;
        }

        public String getOui() {
            return mOui;
        }

        public void setOui(String oui) {
            mOui = oui;
        }

        public String getProductClass() {
            return mProductClass;
        }

        public void setProductClass(String productClass) {
            mProductClass = productClass;
        }

        public String getSerialNumber() {
            return mSerialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            mSerialNumber = serialNumber;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("DeviceIdStruct [manufacturer=");
            builder.append(mManufacturer);
            builder.append(", oui=");
            builder.append(mOui);
            builder.append(", productClass=");
            builder.append(mProductClass);
            builder.append(", serialNumber=");
            builder.append(mSerialNumber);
            builder.append("]");
            return builder.toString();
        }
    }

    public InformRequest() {
        super("Inform");
    }

    public DeviceIdStruct getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(DeviceIdStruct deviceId) {
        this.mDeviceId = deviceId;
    }

    /**
     * Returns the live list, not a copy, so events added through it appear in the next toSoapXml
     * output.
     */
    public List<EventStruct> getEvent() {
        return mEventLst;
    }

    public void setEvent(List<EventStruct> event) {
        this.mEventLst = event;
    }

    public void addEvent(EventStruct ev) {
        mEventLst.add(ev);
    }

    public int getMaxEnvelopes() {
        return mMaxEnvelopes;
    }

    public void setMaxEnvelopes(int maxEnvelopes) {
        this.mMaxEnvelopes = maxEnvelopes;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.mCurrentTime = currentTime;
    }

    /**
     * Reads and writes the retry count inherited from the base class, the same value
     * getmRetryCount returns, and toSoapXml writes it as RetryCount.
     */
    public int getRetryCount() {
        return mRetryCount;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }

    public List<ParameterNode> getParameterList() {
        return mParameterList;
    }

    public void setParameterList(List<ParameterNode> parameterList) {
        this.mParameterList = parameterList;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Gives a readable dump of every field for logs. It relies on the toString of EventStruct and
     * DeviceIdStruct for the nested values.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("InformRpcMethodRequest [id=");
        builder.append(mId);
        builder.append(", deviceId=");
        builder.append(mDeviceId);
        builder.append(", event=");
        builder.append(mEventLst);
        builder.append(", maxEnvelopes=");
        builder.append(mMaxEnvelopes);
        builder.append(", currentTime=");
        builder.append(mCurrentTime);
        builder.append(", retryCount=");
        builder.append(mRetryCount);
        builder.append(", parameterList=");
        builder.append(mParameterList);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public String toSoapXml() {
        StringBuilder soapXml = new StringBuilder();

        soapXml.append("<?xml version='1.0' encoding='UTF-8'?>");
        soapXml
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");

        soapXml.append("<SOAP-ENV:Header>");
        soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
        soapXml.append("</SOAP-ENV:Header>");

        soapXml.append("<SOAP-ENV:Body>");
        soapXml.append("<cwmp:Inform>");

        soapXml.append("<DeviceId>");
        // With no device id, the four identity elements are still written, but empty.
        if (mDeviceId == null) {
            soapXml.append("<Manufacturer></Manufacturer>");
            soapXml.append("<OUI></OUI>");
            soapXml.append("<ProductClass></ProductClass>");
            soapXml.append("<SerialNumber></SerialNumber>");
        } else {
            soapXml.append("<Manufacturer>").append(
                    StringEscapeUtils.escapeXml10(mDeviceId.getManufacturer())).append("</Manufacturer>");
            // The OUI is appended as it stands, while manufacturer, product class and serial
            // number go through escapeXml10.
            soapXml.append("<OUI>").append(mDeviceId.getOui()).append("</OUI>");
            soapXml.append("<ProductClass>").append(
                    StringEscapeUtils.escapeXml10(mDeviceId.getProductClass())).append("</ProductClass>");
            soapXml.append("<SerialNumber>").append(
                    StringEscapeUtils.escapeXml10(mDeviceId.getSerialNumber())).append("</SerialNumber>");
        }
        soapXml.append("</DeviceId>");

        if (mEventLst != null) {
            // The array size is written into the type attribute; for example, two events give
            // arrayType='cwmp:EventStruct[2]' followed by two EventStruct elements in list order.
            soapXml.append("<Event xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:EventStruct[")
                    .append(mEventLst.size()).append("]'>");
            for (EventStruct e : mEventLst) {
                // The event code is appended as it stands and only the command key is escaped, so
                // codes must not contain characters such as & or <.
                soapXml.append("<EventStruct><EventCode>").append(e.getEventCode()).append(
                        "</EventCode><CommandKey>").append(
                        StringEscapeUtils.escapeXml10(e.getCommandKey())).append("</CommandKey></EventStruct>");
            }
            soapXml.append("</Event>");
        } else {
            soapXml
                    .append("<Event xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:EventStruct[0]'></Event>");
        }

        soapXml.append("<MaxEnvelopes>").append(mMaxEnvelopes).append("</MaxEnvelopes>");
        // A new formatter is made on each call, in the JVM's default time zone, with no zone
        // offset and no milliseconds. For example, mCurrentTime 0 in a UTC zone gives
        // 1970-01-01T00:00:00.
        String tmpCurrentTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(
                mCurrentTime));
        soapXml.append("<CurrentTime>").append(tmpCurrentTime).append("</CurrentTime>");
        soapXml.append("<RetryCount>").append(mRetryCount).append("</RetryCount>");

        if (mParameterList != null) {
            soapXml
                    .append("<ParameterList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterValueStruct[").append(
                            mParameterList.size()).append("]'>");
            // Each parameter value is declared as xsd:string whatever it holds. The value is
            // escaped but the name is appended as it stands; for example, three parameters give
            // arrayType='cwmp:ParameterValueStruct[3]'.
            for (ParameterNode param : mParameterList) {
                soapXml.append("<ParameterValueStruct><Name>").append(param.getName()).append(
                        "</Name><Value xsi:type='xsd:string'>").append(
                        StringEscapeUtils.escapeXml10(param.getValue())).append("</Value></ParameterValueStruct>");
            }
            soapXml.append("</ParameterList>");
        } else {
            // A null parameter list still produces a zero-length ParameterList element.
            soapXml
                    .append("<ParameterList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterValueStruct[0]'></ParameterList>");
        }

        soapXml.append("</cwmp:Inform>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");
        return soapXml.toString();
    }
}

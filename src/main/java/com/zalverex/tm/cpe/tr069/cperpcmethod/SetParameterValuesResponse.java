/*
 * Builds the SOAP reply to a SetParameterValues request. The caller sets the ID, status and fault
 * message. toSoapXml then writes a cwmp:SetParameterValuesResponse envelope with a Status element,
 * or hands the ID, status and message to the inherited toFaultXml. mObjectName is printed only by
 * toString.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * SetPrameterValues response class.
 */
public class SetParameterValuesResponse extends CpeRpcMethodResponse {

    /**
     * mId.
     */
    private String mId = "";
    /**
     * mStatus.
     */
    private int mStatus = 0;
    /**
     * mObjectName.
     */
    private String mObjectName;
    /**
     * mFaultMessage.
     */
    private String mFaultMessage;

    @Override
    public String toSoapXml() {

        String result;

        // Statuses 0 and 1 both count as success and are echoed in Status: status 1 yields
        // <Status>1</Status>, while status 2 or -1 goes to toFaultXml.
        if ((mStatus == 0) || (mStatus == 1)) {
            StringBuilder soapXml = new StringBuilder();
            soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
            soapXml.append("<SOAP-ENV:Header>");
            // The ID is appended as set; left at its default, it gives an empty cwmp:ID element.
            soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
            soapXml.append("</SOAP-ENV:Header>");
            soapXml.append("<SOAP-ENV:Body>");
            soapXml.append("<cwmp:SetParameterValuesResponse>");
            soapXml.append("<Status>").append(mStatus).append("</Status>");
            soapXml.append("</cwmp:SetParameterValuesResponse>");
            soapXml.append("</SOAP-ENV:Body>");
            soapXml.append("</SOAP-ENV:Envelope>");
            result = soapXml.toString();
        } else {
            result = toFaultXml(mId, mStatus, mFaultMessage);
        }
        return result;
    }

    @Override
    protected String getErrorDetails() {
        // Carries no detail entries: always an empty SetParameterValuesFault element.
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<SetParameterValuesFault>");
        soapXml.append("</SetParameterValuesFault>");
        return soapXml.toString();
    }

    /**
     * get Id.
     */
    public String getId() {
        return mId;
    }

    /**
     * set Id.
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * get Status.
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * set Status.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * set parameter.
     */
    public void setObjectName(String objectName) {
        mObjectName = objectName;
    }

    /**
     * set parameter.
     */
    public void setFaultMessage(String faultMessage) {
        mFaultMessage = faultMessage;
    }

    @Override
    public String toString() {
        return "SetParameterValuesResponse [mId=" + mId + ", mStatus=" + mStatus + ", mObjectName="
                + mObjectName + ", mFaultMessage=" + mFaultMessage + "]";
    }

}

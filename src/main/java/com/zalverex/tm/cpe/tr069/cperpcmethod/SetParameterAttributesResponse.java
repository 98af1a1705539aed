/*
 * Builds the SOAP reply to a SetParameterAttributes request. The caller sets the ID, status and
 * optional error message. toSoapXml then writes an empty cwmp:SetParameterAttributesResponse
 * envelope carrying the ID, or for a nonzero status delegates to the inherited toFaultXml.
 * mObjectName appears only in toString.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * Response save parameters.
 */
public class SetParameterAttributesResponse extends CpeRpcMethodResponse {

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
     * mErrMsg.
     */
    private String mErrMsg;

    @Override
    public String toSoapXml() {

        String result;

        // Only status 0 counts as success; any other value, negative included, passes mId, the
        // status and mErrMsg to toFaultXml.
        if (mStatus == 0) {
            StringBuilder soapXml = new StringBuilder();
            soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
            soapXml.append("<SOAP-ENV:Header>");
            // mId is appended as is, so the reply echoes whatever ID the caller set, an empty
            // string by default.
            soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
            soapXml.append("</SOAP-ENV:Header>");
            soapXml.append("<SOAP-ENV:Body>");
            // The success body is an empty response element with no status.
            soapXml.append("<cwmp:SetParameterAttributesResponse>");
            soapXml.append("</cwmp:SetParameterAttributesResponse>");
            soapXml.append("</SOAP-ENV:Body>");
            soapXml.append("</SOAP-ENV:Envelope>");
            result = soapXml.toString();
        } else {
            result = toFaultXml(mId, mStatus, mErrMsg);
        }
        return result;

    }

    @Override
    protected String getErrorDetails() {
        // Carries no detail entries: always an empty SetParameterAttributesFault element.
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<SetParameterAttributesFault>");
        soapXml.append("</SetParameterAttributesFault>");
        return soapXml.toString();
    }

    /**
     * set parameter.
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
    public void setErrMsg(String errMsg) {
        mErrMsg = errMsg;
    }

    /**
     * get mId.
     */
    public String getId() {
        return mId;
    }

    /**
     * set Id.
     * 
     * @param id .
     */
    public void setId(String id) {
        mId = id;
    }

    @Override
    public String toString() {
        return "SetParameterAttributesResponse [mId=" + mId + ", mStatus=" + mStatus
                + ", mObjectName=" + mObjectName + ", mErrMsg=" + mErrMsg + "]";
    }

}

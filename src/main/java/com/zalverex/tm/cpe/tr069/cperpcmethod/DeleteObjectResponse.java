/*
 * Builds the SOAP reply for DeleteObject. When the status is 0, toSoapXml emits a full envelope
 * carrying the stored ID and Status. Otherwise it delegates to the base class's toFaultXml with
 * the ID, status and error message. Callers set these through the setters before serializing.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

public class DeleteObjectResponse extends CpeRpcMethodResponse {

    /**
     * Echoed into the cwmp:ID header so the reply pairs with its request; defaults to an empty
     * string.
     */
    private String mId = "";

    private Integer mStatus = 0; // 0 means ok

    /**
     * Only reported by toString; it does not appear in the generated XML.
     */
    private String mObjectName;

    private String mErrMsg;

    @Override
    public String toSoapXml() {
        // For example, status 0 yields <Status>0</Status> inside cwmp:DeleteObjectResponse, while
        // any other value such as 1 returns fault XML instead.
        if (mStatus == 0) {
            StringBuilder soapXml = new StringBuilder();
            soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
            soapXml.append("<SOAP-ENV:Header>");
            soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
            soapXml.append("</SOAP-ENV:Header>");
            soapXml.append("<SOAP-ENV:Body>");
            soapXml.append("<cwmp:DeleteObjectResponse>");
            soapXml.append("<Status>").append(mStatus).append("</Status>");
            soapXml.append("</cwmp:DeleteObjectResponse>");
            soapXml.append("</SOAP-ENV:Body>");
            soapXml.append("</SOAP-ENV:Envelope>");

            return soapXml.toString();
        } else {
            return toFaultXml(mId, mStatus, mErrMsg);
        }
    }

    @Override
    protected String getErrorDetails() {
        // Returns an empty DeleteObjectFault element with no child content.
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<DeleteObjectFault>");
        soapXml.append("</DeleteObjectFault>");
        return soapXml.toString();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer status) {
        this.mStatus = status;
    }

    public void setObjectName(String objectName) {
        this.mObjectName = objectName;
    }

    public void setErrMsg(String errMsg) {
        this.mErrMsg = errMsg;
    }

    @Override
    public String toString()
    {
        return new StringBuilder("DeleteObjectResponse [mId=").append(mId)
                .append(", mStatus=").append(mStatus).append(", mObjectName=")
                .append(mObjectName).append(", mErrMsg=").append(mErrMsg)
                .append("]").toString();
    }
}

/*
 * Builds the SOAP reply for an AddObject request. A caller fills in the ID, instance number,
 * status and, on failure, an error message, then calls toSoapXml. A status of zero yields an
 * AddObjectResponse envelope. Any other status becomes a CWMP fault through the inherited
 * toFaultXml, whose detail carries the empty AddObjectFault element from getErrorDetails.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * The data entity of AddObject Respond.
 */
public class AddObjectResponse extends CpeRpcMethodResponse {

    private String mId = "";

    /**
     * Status defaults to 0, so a response whose status is never set is rendered as a success.
     */
    private Integer mInstanceNumber = 0;

    private Integer mStatus = 0;

    /**
     * The object name appears only in toString and is never written to the SOAP output.
     */
    private String mObjectName;

    private String mErrMsg = "";

    @Override
    public String toSoapXml() {
        // Example: ID "7", instance number 3 and status 0 give a body with InstanceNumber 3 and
        // Status 0. Status 1 instead yields a fault with FaultCode 1 and FaultString taken from
        // mErrMsg.
        if (0 == mStatus) { // success
            StringBuilder soapXml = new StringBuilder();
            soapXml
                    .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
            soapXml.append("<SOAP-ENV:Header>");
            soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
            soapXml.append("</SOAP-ENV:Header>");
            soapXml.append("<SOAP-ENV:Body>");
            soapXml.append("<cwmp:AddObjectResponse>");
            soapXml.append("<InstanceNumber>").append(mInstanceNumber).append("</InstanceNumber>");
            soapXml.append("<Status>").append(mStatus).append("</Status>");
            soapXml.append("</cwmp:AddObjectResponse>");
            soapXml.append("</SOAP-ENV:Body>");
            soapXml.append("</SOAP-ENV:Envelope>");
            return soapXml.toString();
        } else { // fail
            return toFaultXml(mId, mStatus, mErrMsg);
        }
    }

    @Override
    protected String getErrorDetails() {
        StringBuilder soapXml = new StringBuilder();
        // This element is inserted inside cwmp:Fault right after FaultString and has no child
        // content.
        soapXml.append("<AddObjectFault>");
        soapXml.append("</AddObjectFault>");
        return soapXml.toString();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public Integer getInstanceNumber() {
        return mInstanceNumber;
    }

    public void setInstanceNumber(Integer instanceNumber) {
        mInstanceNumber = instanceNumber;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer status) {
        mStatus = status;
    }

    public void setErrMsg(String errMsg) {
        mErrMsg = errMsg;
    }

    public void setObjectName(String objectName) {
        mObjectName = objectName;
    }

    @Override
    public String toString() {
        return new StringBuilder("AddObjectResponse [mId=").append(mId).append(", mInstanceNumber=")
                .append(mInstanceNumber).append(", mStatus=").append(mStatus).append(
                        ", mObjectName=").append(mObjectName).append(", mErrMsg=").append(mErrMsg)
                .append("]").toString();
    }

}

package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * Response to the ACS's FactoryReset: an empty FactoryResetResponse, or a fault when the status is not 0.
 */
public class FactoryResetResponse extends CpeRpcMethodResponse {

    private String mId = "";

    private int mStatus = 0;

    private String mErrMsg;

    @Override
    public String toSoapXml() {
        if (mStatus != 0) {
            return toFaultXml(mId, mStatus, mErrMsg);
        }
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
        soapXml.append("<SOAP-ENV:Header>");
        soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
        soapXml.append("</SOAP-ENV:Header>");
        soapXml.append("<SOAP-ENV:Body>");
        soapXml.append("<cwmp:FactoryResetResponse>");
        soapXml.append("</cwmp:FactoryResetResponse>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");
        return soapXml.toString();
    }

    @Override
    protected String getErrorDetails() {
        return "<FactoryResetFault></FactoryResetFault>";
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setErrMsg(String errMsg) {
        mErrMsg = errMsg;
    }

    public void setId(String id) {
        mId = id;
    }
}

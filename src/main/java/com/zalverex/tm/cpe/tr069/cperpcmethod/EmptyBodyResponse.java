package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * Response to an ACS RPC whose TR-069 answer has an empty body: the empty XxxResponse, or a fault
 * when the status is not 0.
 */
public abstract class EmptyBodyResponse extends CpeRpcMethodResponse {

    /**
     * The same name builds both element names, so "FactoryReset" gives FactoryResetResponse and
     * FactoryResetFault.
     */
    private final String mMethodName;

    private String mId = "";

    private int mStatus = 0;

    private String mErrMsg;

    protected EmptyBodyResponse(String methodName) {
        mMethodName = methodName;
    }

    @Override
    public String toSoapXml() {
        // Any nonzero status, negative ones included, becomes a fault with that status as the
        // code. The message is null unless setErrMsg was called.
        if (mStatus != 0) {
            return toFaultXml(mId, mStatus, mErrMsg);
        }
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
        soapXml.append("<SOAP-ENV:Header>");
        // The ID is appended unescaped and stays empty until setId is called.
        soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
        soapXml.append("</SOAP-ENV:Header>");
        soapXml.append("<SOAP-ENV:Body>");
        soapXml.append("<cwmp:").append(mMethodName).append("Response>");
        soapXml.append("</cwmp:").append(mMethodName).append("Response>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");
        return soapXml.toString();
    }

    @Override
    protected String getErrorDetails() {
        return "<" + mMethodName + "Fault></" + mMethodName + "Fault>";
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

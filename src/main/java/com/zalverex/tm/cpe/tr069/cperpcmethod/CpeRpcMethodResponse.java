/*
 * Base for the responses sent back to the acs. Each subclass renders its own success envelope in
 * toSoapXml and can reuse toFaultXml for errors. toFaultXml asks the subclass, through
 * getErrorDetails, for the method-specific fault detail it places inside the fault.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * The rpc method response that response to acs will extend from this abstract class.
 */
public abstract class CpeRpcMethodResponse {
    /**
     * This method used to get soap xml.
     * 
     * @return soap xml
     */
    public abstract String toSoapXml();

    /**
     * Returns an XML fragment that is placed inside cwmp:Fault directly after FaultString; it may
     * be an empty element.
     */
    protected abstract String getErrorDetails();

    /**
     * Builds a SOAP fault with the fixed faultcode Client and faultstring CWMP fault, and echoes
     * the request ID in the header. The status becomes FaultCode and errMsg becomes FaultString.
     * Values are appended as given, so a null errMsg prints as the text null.
     */
    protected String toFaultXml(String id, Integer status, String errMsg) {
        StringBuilder soapXml = new StringBuilder();
        soapXml
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
        soapXml.append("<SOAP-ENV:Header>");
        soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(id).append("</cwmp:ID>");
        soapXml.append("</SOAP-ENV:Header>");
        soapXml.append("<SOAP-ENV:Body>");
        soapXml.append("<SOAP-ENV:Fault>");
        soapXml.append("<faultcode xsi:type=\"xsd:string\">Client</faultcode>");
        soapXml.append("<faultstring xsi:type=\"xsd:string\">CWMP fault</faultstring>");
        soapXml.append("<detail>");
        soapXml.append("<cwmp:Fault>");
        soapXml.append("<FaultCode>").append(status).append("</FaultCode>");
        soapXml.append("<FaultString>").append(errMsg).append("</FaultString>");
        soapXml.append(getErrorDetails());
        soapXml.append("</cwmp:Fault>");
        soapXml.append("</detail>");
        soapXml.append("</SOAP-ENV:Fault>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");
        return soapXml.toString();
    }

}

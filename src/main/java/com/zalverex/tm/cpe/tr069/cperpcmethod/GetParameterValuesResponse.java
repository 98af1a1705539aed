/*
 * Builds the reply to a GetParameterValues call. The caller sets the id, a list of ParameterNode
 * values and optionally the failure lists. When no status is set, toSoapXml writes an XML
 * declaration and a success envelope whose body comes from getBody; otherwise it writes a fault.
 * Each value is typed from its node's syntax and XML-escaped.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import com.zalverex.tm.common.FaultCodeEnum;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Get parameter value and parse to xml.
 * 
 */
public class GetParameterValuesResponse extends CpeRpcMethodResponse {

    private String mId = "";
    private List<ParameterNode> mParameterList = null;
    /**
     * Null or empty means success. Any element at all switches toSoapXml to the fault path.
     */
    private List<Integer> mStatus;
    private List<String> mObjectName;
    private List<String> mErrMsg;

    @Override
    public String toSoapXml() {
        // A non-empty status list always gives the same fault: code 9003 from
        // FaultCodeEnum.invalid_arguments_9003.getValue(), with the constant's name as the
        // message. The codes in the list, and the lists passed to setObjectName and setErrMsg, do
        // not change it.
        if (mStatus == null || mStatus.size() == 0) {
            StringBuilder soapXml = new StringBuilder(256);
            // The XML declaration is written only on the success path. The fault path returns
            // toFaultXml's output unchanged.
            soapXml.append("<?xml version='1.0' encoding='UTF-8'?>");            	
            soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' "
                    + "xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' "
                    + "xmlns:xsd='http://www.w3.org/2001/XMLSchema' "
                    + "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' "
                    + "xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
            soapXml.append("<SOAP-ENV:Header>");
            soapXml.append("<cwmp:ID" + " SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
            soapXml.append("</SOAP-ENV:Header>");
            soapXml.append("<SOAP-ENV:Body>");
            soapXml.append("<cwmp:GetParameterValuesResponse>");
            soapXml.append(getBody());
            soapXml.append("</cwmp:GetParameterValuesResponse>");
            soapXml.append("</SOAP-ENV:Body>");
            soapXml.append("</SOAP-ENV:Envelope>");

            return soapXml.toString();
        } else {
            return toFaultXml(mId, FaultCodeEnum.invalid_arguments_9003.getValue(), 
            		FaultCodeEnum.invalid_arguments_9003.name());
        }
    }

    private String getBody() {

        StringBuilder soapXml = new StringBuilder(64);
        if (null != mParameterList) {
            // The array size matches the list, so four nodes give [4]. A null list writes no
            // ParameterList at all, leaving the response element empty.
            soapXml.append("<ParameterList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterInfoStruct[")
                    .append(mParameterList.size()).append("]'>");

            for (int i = 0; i < mParameterList.size(); i++) {
                ParameterNode parameterValueStruct = mParameterList.get(i);
                // escapeXml10 turns markup in the value into entities, e.g. a<b becomes a&lt;b.
                // The name is appended as it is.
                soapXml.append("<ParameterValueStruct>");
                soapXml.append("<Name>").append(parameterValueStruct.getName()).append("</Name>");
                // The xsi:type comes from each node's syntax. A node whose syntax is null would
                // throw here.
                soapXml.append("<Value xsi:type='xsd:").append(parameterValueStruct.getSyntax().toXmlString())
                        .append("'>").append(StringEscapeUtils.escapeXml10(parameterValueStruct.getValue()))
                        .append("</Value>");

                soapXml.append("</ParameterValueStruct>");
            }

            soapXml.append("</ParameterList>");
        }

        return soapXml.toString();
    }

    @Override
    protected String getErrorDetails() {
        StringBuilder soapXml = new StringBuilder(64);
        soapXml.append("<GetParameterValuesFault>");
        soapXml.append("</GetParameterValuesFault>");
        return soapXml.toString();
    }

    // Failure Status
    public void setStatus(List<Integer> status) {
        this.mStatus = status;
    }

    public void setObjectName(List<String> objectName) {
        this.mObjectName = objectName;
    }

    public void setErrMsg(List<String> errMsg) {
        this.mErrMsg = errMsg;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public List<ParameterNode> getParameterList() {
        return mParameterList;
    }

    public void setParameterList(List<ParameterNode> mParameterList) {
        this.mParameterList = mParameterList;
    }

    @Override
    public String toString() {
        return "GetParameterValuesResponse [mId=" + mId + ", mParameterList=" + mParameterList + ", mStatus=" + mStatus
                + ", mObjectName=" + mObjectName + ", mErrMsg=" + mErrMsg + "]";
    }

}

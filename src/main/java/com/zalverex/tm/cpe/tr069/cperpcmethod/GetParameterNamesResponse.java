/*
 * Builds the reply to a GetParameterNames call. The caller fills in the id, the parameter list and
 * a status. toSoapXml then writes either a success envelope whose body comes from getBody or, for
 * a non-zero status, whatever toFaultXml returns for the id, the status as code and the error
 * message.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;

import java.util.List;

public class GetParameterNamesResponse extends CpeRpcMethodResponse {

	private String mId = "";
	private List<ParameterInfoStruct> mParameterList = null;
	
	/**
	 * Zero, the int default, selects the success envelope. Any other value is passed to toFaultXml
	 * as the fault code.
	 */
	private int mStatus;
    private String mObjectName;
	/**
	 * Passed to toFaultXml as the fault text when mStatus is non-zero. It is null if setErrMsg was
	 * never called.
	 */
	private String mErrMsg;

	@Override
	public String toSoapXml() {
		if (mStatus == 0) {
			StringBuilder soapXml  = new StringBuilder(256);		
			soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' " + 
					"xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' " + 
					"xmlns:xsd='http://www.w3.org/2001/XMLSchema' " + 
					"xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' " + 
					"xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
			soapXml.append("<SOAP-ENV:Header>");
			soapXml.append("<cwmp:ID"+" SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
			soapXml.append("</SOAP-ENV:Header>");
	        soapXml.append("<SOAP-ENV:Body>");
	        soapXml.append("<cwmp:GetParameterNamesResponse>");
	        soapXml.append(getBody(mParameterList));
	        soapXml.append("</cwmp:GetParameterNamesResponse>");
	        soapXml.append("</SOAP-ENV:Body>");
	        soapXml.append("</SOAP-ENV:Envelope>");
			
			return soapXml.toString();
		} else {
			return toFaultXml(mId, mStatus, mErrMsg);
		}
	}
	
	/**
	 * Returns "" for a null list, leaving the response element empty. Otherwise the array size
	 * equals the list size, so two structs give [2].
	 */
	private String getBody(List<ParameterInfoStruct> parameterList) {
		if (parameterList != null) {
			StringBuilder soapXml  = new StringBuilder(64);
			soapXml.append("<ParameterList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterInfoStruct[").append(parameterList.size()).append("]'>");
			
			for(int i = 0; i < parameterList.size(); i++){
				ParameterInfoStruct parameterInfoStruct = parameterList.get(i);
				soapXml.append("<ParameterInfoStruct>");			
				soapXml.append("<Name>").append(parameterInfoStruct.getName()).append("</Name>");
				// The boolean is written as a digit: true gives 1 and false gives 0.
				soapXml.append("<Writable>").append(parameterInfoStruct.isWritable() ? 1 : 0).append("</Writable>");
				soapXml.append("</ParameterInfoStruct>");
			}
			soapXml.append("</ParameterList>");
			return soapXml.toString();
		} else {
			return "";
		}
	}

	@Override
	protected String getErrorDetails() {
		StringBuilder soapXml  = new StringBuilder(64);
		soapXml.append("<GetParameterNamesFault>");
        soapXml.append("</GetParameterNamesFault>");
		return soapXml.toString();
	}
	

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public void setObjectName(String objectName) {
		this.mObjectName = objectName;
	}

	public void setErrMsg(String errMsg) {
		this.mErrMsg = errMsg;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public List<ParameterInfoStruct> getParameterList() {
		return mParameterList;
	}

	public void setParameterList(List<ParameterInfoStruct> mParameterList) {
		this.mParameterList = mParameterList;
	}
	
	@Override
	public String toString() {
		return "GetParameterNamesResponse [mId=" + mId + ", mParameterList="
				+ mParameterList + ", mStatus=" + mStatus + ", mObjectName="
				+ mObjectName + ", mErrMsg=" + mErrMsg + "]";
	}

}

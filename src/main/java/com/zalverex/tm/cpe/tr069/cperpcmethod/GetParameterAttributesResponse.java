/*
 * Builds the SOAP envelope that answers a GetParameterAttributes call. The caller sets the message
 * id and a list of attribute structs. toSoapXml then wraps the output of getBody in an envelope
 * whose header carries that id. getBody writes one ParameterAttributeStruct element per list
 * entry, and getAccessListBody adds each entry's access list. Names, notifications and access
 * entries are appended as they are, with no XML escaping.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterAttributeStruct;

import java.util.List;

public class GetParameterAttributesResponse extends CpeRpcMethodResponse {

	/**
	 * Echoed into cwmp:ID with mustUnderstand='1'. It defaults to empty, so the ID element is
	 * written even when setId is never called.
	 */
	private String mId = "";
	/**
	 * When this is null, getBody returns "" and the GetParameterAttributesResponse element is
	 * written with nothing inside.
	 */
	private List<ParameterAttributeStruct> mParameterList = null;

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public List<ParameterAttributeStruct> getParameterList() {
		return mParameterList;
	}

	public void setParameterList(List<ParameterAttributeStruct> mParameterList) {
		this.mParameterList = mParameterList;
	}


	@Override
	public String toSoapXml() {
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
        soapXml.append("<cwmp:GetParameterAttributesResponse>");
        soapXml.append(getBody());
        soapXml.append("</cwmp:GetParameterAttributesResponse>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");
		
		return soapXml.toString();
	}
	
	private String getBody() {		
		
		StringBuilder soapXml  = new StringBuilder(64);
		if (null != this.mParameterList) {
			// The array size is the list size, so three structs give [3]. An empty list gives [0]
			// and a ParameterList with no children.
			soapXml.append("<ParameterList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterInfoStruct[").append(mParameterList.size()).append("]'>");
			
			for(int i = 0; i < mParameterList.size(); i++){
				ParameterAttributeStruct parameterAttributeStruct = mParameterList.get(i);
				soapXml.append("<ParameterAttributeStruct>");			
				soapXml.append("<Name>").append(parameterAttributeStruct.getName()).append("</Name>");
				// The notification goes through StringBuilder.append, so it is written in whatever
				// text form its type produces.
				soapXml.append("<Notification>").append(parameterAttributeStruct.getNotification()).append("</Notification>");
				
				soapXml.append(getAccessListBody(parameterAttributeStruct.getAccessList()));
				
				soapXml.append("</ParameterAttributeStruct>");
			}
			
			soapXml.append("</ParameterList>");
		}
		
		return soapXml.toString();
	}

	@Override
	protected String getErrorDetails() {
		StringBuilder soapXml  = new StringBuilder(64);
		soapXml.append("<GetParameterAttributesFault>");
        soapXml.append("</GetParameterAttributesFault>");
		return soapXml.toString();
	}


	/**
	 * Returns "" for a null list, so that struct gets no AccessList element at all. An empty list
	 * gives an AccessList sized [0] with no string children, and two entries give [2] and two
	 * string elements.
	 */
	private String getAccessListBody(List<String> accessList) {
		
		StringBuilder soapXml  = new StringBuilder(64);
		if (null != accessList) {
			soapXml.append("<AccessList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterInfoStruct[").append(accessList.size()).append("]'>");
			for(int j = 0; j < accessList.size(); j++){
				soapXml.append("<string>").append(accessList.get(j)).append("</string>");
			}			
			soapXml.append("</AccessList>");
		}	
		
		return soapXml.toString();
	}
}

/*
 * Builds the reply to a GetRPCMethods call. The caller sets the id and the set of supported method
 * names. toSoapXml then wraps the MethodList from getBody in an envelope that starts with an XML
 * declaration and has a cwmp:ID header.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import java.util.Set;

public class GetRPCMethodsResponse extends CpeRpcMethodResponse {
	private Set<String> mMethodList = null;
	private String mId = "";

	public void setMethodList(Set<String> methodList) {
		mMethodList = methodList;
	}

	public void setId(String id) {
		mId = id;
	}

	@Override
	public String toSoapXml() {
		StringBuilder soapXml  = new StringBuilder(256);
		soapXml.append("<?xml version='1.0' encoding='UTF-8'?>");
		soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' "
				+ "xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' "
				+ "xmlns:xsd='http://www.w3.org/2001/XMLSchema' "
				+ "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' "
				+ "xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
		soapXml.append("<SOAP-ENV:Header>");
		soapXml.append("<cwmp:ID" + " SOAP-ENV:mustUnderstand='1'>")
				.append(mId).append("</cwmp:ID>");
		soapXml.append("</SOAP-ENV:Header>");
		soapXml.append("<SOAP-ENV:Body>");
		soapXml.append("<cwmp:GetRPCMethodsResponse>");
		soapXml.append(getBody());
		soapXml.append("</cwmp:GetRPCMethodsResponse>");
		soapXml.append("</SOAP-ENV:Body>");
		soapXml.append("</SOAP-ENV:Envelope>");

		return soapXml.toString();
	}

	private String getBody() {
		if (null != mMethodList) {
			StringBuilder soapXml  = new StringBuilder(64);
			// The size equals the set size, so five names give [5]. A null set makes getBody
			// return "", leaving the response element empty.
			soapXml.append("<MethodList xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cwmp:string[").append(mMethodList.size()).append("]\">");
			// Names come out in the set's own iteration order, so their order depends on the Set
			// implementation passed to setMethodList. Each name is appended without escaping.
			for (String method : mMethodList) {
				soapXml.append("<string>")
						.append(method).append("</string>");
			}
			soapXml.append("</MethodList>");
			return soapXml.toString();
		} else {
			return "";
		}
	}

	@Override
	protected String getErrorDetails() {
		StringBuilder soapXml  = new StringBuilder(64);
		soapXml.append("<GetRPCMethodsFault>");
		soapXml.append("</GetRPCMethodsFault>");
		return soapXml.toString();
	}
}

/*
 * Holds the values of a TransferComplete call that the CPE sends to the ACS and renders them with
 * toSoapXml as a single SOAP envelope string. Values are set through the setters before rendering,
 * and each call to toSoapXml builds a new string from whatever the fields hold at that moment.
 */
package com.zalverex.tm.cpe.tr069.acsrpcmethod;

import com.zalverex.tm.cpe.tr069.common.FaultStruct;

import org.apache.commons.lang3.StringEscapeUtils;

public class TransferCompleteRequest extends AcsRpcMethodRequest {

	private String mId;
	private String mCommandKey;
	private FaultStruct mFaultStruct;
	private String mStartTime;
	private String mCompleteTime;

	/**
	 * All string fields start as empty strings rather than null, so a request rendered before any
	 * setter runs produces empty elements instead of the text "null". The fault starts as null,
	 * which toSoapXml renders as fault code 0.
	 */
	public TransferCompleteRequest() {
		super("TransferComplete");
		mId = "";
		mCommandKey = "";
		mFaultStruct = null;
		mStartTime = "";
		mCompleteTime = "";
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		mId = id;
	}

	/**
	 * @return the commandKey
	 */
	public String getCommandKey() {
		return mCommandKey;
	}

	/**
	 * @param commandKey
	 *            the commandKey to set
	 */
	public void setCommandKey(String commandKey) {
		mCommandKey = commandKey;
	}

	/**
	 * @return the faultStruct
	 */
	public FaultStruct getFaultStruct() {
		return mFaultStruct;
	}

	/**
	 * @param faultStruct
	 *            the faultStruct to set
	 */
	public void setFaultStruct(FaultStruct faultStruct) {
		mFaultStruct = faultStruct;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return mStartTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(String startTime) {
		mStartTime = startTime;
	}

	/**
	 * @return the completeTime
	 */
	public String getCompleteTime() {
		return mCompleteTime;
	}

	/**
	 * @param completeTime
	 *            the completeTime to set
	 */
	public void setCompleteTime(String completeTime) {
		mCompleteTime = completeTime;
	}

	@Override
	public String toSoapXml() {

		StringBuilder soapXml = new StringBuilder();
		soapXml.append("<?xml version='1.0' encoding='UTF-8'?>");
		soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' ");
		soapXml.append("xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' ");
		soapXml.append("xmlns:xsd='http://www.w3.org/2001/XMLSchema' ");
		soapXml.append("xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' ");
		soapXml.append("xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");

		soapXml.append("<SOAP-ENV:Header>");
		soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId)
				.append("</cwmp:ID>");
		soapXml.append("</SOAP-ENV:Header>");

		soapXml.append("<SOAP-ENV:Body>");
		soapXml.append("<cwmp:TransferComplete>");
		// escapeXml10 turns XML special characters into entities, so a command key such as a&b is
		// written as a&amp;b and cannot break the envelope.
		soapXml.append("<CommandKey>").append(StringEscapeUtils.escapeXml10(mCommandKey))
				.append("</CommandKey>");

		soapXml.append("<FaultStruct>");
		// With no fault set, the FaultStruct element is still written, holding FaultCode 0 and an
		// empty FaultString, so the element is always present in the output.
		if (mFaultStruct != null) {
			soapXml.append("<FaultCode>").append(mFaultStruct.getFaultCode())
					.append("</FaultCode>");
			// The fault string is escaped the same way as the command key, while the numeric code
			// is appended as its decimal text.
			soapXml.append("<FaultString>")
					.append(StringEscapeUtils.escapeXml10(mFaultStruct.getFaultString())).append("</FaultString>");
		} else {
			soapXml.append("<FaultCode>0</FaultCode>");
			soapXml.append("<FaultString>").append("</FaultString>");
		}

		soapXml.append("</FaultStruct>");

		// Start and complete times are copied into the XML unchanged, so callers must pass them
		// already formatted as the ACS expects.
		soapXml.append("<StartTime>").append(mStartTime).append("</StartTime>");
		soapXml.append("<CompleteTime>").append(mCompleteTime)
				.append("</CompleteTime>");
		soapXml.append("</cwmp:TransferComplete>");
		soapXml.append("</SOAP-ENV:Body>");
		soapXml.append("</SOAP-ENV:Envelope>");
		return soapXml.toString();
	}

}

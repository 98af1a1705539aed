/*
 * Holds the fields of one autonomous transfer report and turns them into a SOAP envelope whose
 * header carries mId and whose body holds a cwmp:AutonomousTransferComplete element. Callers fill
 * the fields through the setters and then call toSoapXml. Every string field starts empty and the
 * size starts at 0, so unset fields come out as empty or zero elements rather than being left out.
 * Unlike the Inform and DUStateChangeComplete requests, this output has no leading XML
 * declaration.
 */
package com.zalverex.tm.cpe.tr069.acsrpcmethod;

import com.zalverex.tm.cpe.tr069.common.FaultStruct;

import org.apache.commons.lang3.StringEscapeUtils;

public class AutonomousTransferCompleteRequest extends AcsRpcMethodRequest {

    private String mId = "";

    private String mAnnounceURL = "";

    private String mTransferURL = "";

    private boolean mIsDownload;

    private String mFileType = "";

    private Integer mFileSize = 0;

    private String mTargetFileName = "";

    /**
     * Null by default, and toSoapXml returns an empty string until this is set.
     */
    private FaultStruct mFaultStruct = null;

    private String mStartTime = "";

    private String mCompleteTime = "";

    public AutonomousTransferCompleteRequest() {
        super("AutonomousTransferComplete");
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getAnnounceURL() {
        return mAnnounceURL;
    }

    public void setAnnounceURL(String announceURL) {
        this.mAnnounceURL = announceURL;
    }

    public String getTransferURL() {
        return mTransferURL;
    }

    public void setTransferURL(String transferURL) {
        this.mTransferURL = transferURL;
    }

    public boolean isDownload() {
        return mIsDownload;
    }

    public void setDownload(boolean isDownload) {
        this.mIsDownload = isDownload;
    }

    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    public Integer getFileSize() {
        return mFileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.mFileSize = fileSize;
    }

    public String getTargetFileName() {
        return mTargetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        this.mTargetFileName = targetFileName;
    }

    public FaultStruct getFaultStruct() {
        return mFaultStruct;
    }

    public void setFaultStruct(FaultStruct faultStruct) {
        this.mFaultStruct = faultStruct;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getCompleteTime() {
        return mCompleteTime;
    }

    public void setCompleteTime(String completeTime) {
        this.mCompleteTime = completeTime;
    }

    @Override
    public String toSoapXml() {
        // With no fault struct, nothing is built and the result is an empty string, so
        // setFaultStruct must be called before this method yields an envelope. The check also
        // keeps the getFaultCode and getFaultString calls below from running on null.
        if (mFaultStruct == null) {
            return "";
        }
        StringBuilder soapXml = new StringBuilder();

        soapXml
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");

        soapXml.append("<SOAP-ENV:Header>");
        // The id is appended as it stands. The URLs, file type, file name and fault string below
        // go through escapeXml10, so characters such as & or < become entities.
        soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
        soapXml.append("</SOAP-ENV:Header>");

        soapXml.append("<SOAP-ENV:Body>");
        soapXml.append("<cwmp:AutonomousTransferComplete>");
        soapXml.append("<AnnounceURL>").append(StringEscapeUtils.escapeXml10(mAnnounceURL))
                .append("</AnnounceURL>");
        soapXml.append("<TransferURL>").append(StringEscapeUtils.escapeXml10(mTransferURL))
                .append("</TransferURL>");
        // The boolean is written as 1 or 0; for example, a download gives
        // <IsDownload>1</IsDownload>.
        soapXml.append("<IsDownload>").append(mIsDownload ? 1 : 0).append("</IsDownload>");
        soapXml.append("<FileType>").append(StringEscapeUtils.escapeXml10(mFileType)).append("</FileType>");
        soapXml.append("<FileSize>").append(mFileSize).append("</FileSize>");
        soapXml.append("<TargetFileName>").append(StringEscapeUtils.escapeXml10(mTargetFileName))
                .append("</TargetFileName>");
        soapXml.append("<FaultStruct>");
        soapXml.append("<FaultCode>").append(mFaultStruct.getFaultCode()).append("</FaultCode>");
        soapXml.append("<FaultString>").append(StringEscapeUtils.escapeXml10(mFaultStruct.getFaultString()))
                .append("</FaultString>");
        soapXml.append("</FaultStruct>");
        // Start and complete times are the caller's strings, appended with no formatting or
        // escaping, so they must already be in the form the receiver expects.
        soapXml.append("<StartTime>").append(mStartTime).append("</StartTime>");
        soapXml.append("<CompleteTime>").append(mCompleteTime).append("</CompleteTime>");
        soapXml.append("</cwmp:AutonomousTransferComplete>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");

        return soapXml.toString();
    }

}

/*
 * Builds the SOAP reply for Download. When the status is 0 or 1, toSoapXml writes an envelope with
 * the stored ID, Status, StartTime and CompleteTime. Otherwise it returns the base class's fault
 * XML with an empty message. The nested enum gives each download file type a display label.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

public class DownloadResponse extends CpeRpcMethodResponse {
	/**
	 * Each constant overrides toString, which the enum declares abstract so every constant must
	 * supply its own label; for example, Tone_File_4 prints as 4 Tone File.
	 */
	public enum DOWNLOAD_FILETYPE{
		Firmware_Upgrade_Image{
			@Override
			public String toString() {
				return "1 Firmware Upgrade Image" ;
			}
		},
		Web_Content_2{
			@Override
			public String toString() {
				return "2 Web Content" ;
			}
		},
		Vendor_Configuration_File_3{
			@Override
			public String  toString() {
				return "3 Vendor Configuration File" ;
			}
		},
		Tone_File_4{
			@Override
			public String  toString() {
				return "4 Tone File" ;
			}
		},
		Ringer_File_5{
			@Override
			public String  toString() {
				return "5 Ringer File" ;
			}
		};
		
		@Override
		public abstract String  toString();
	}
    private String mId = "";

    private Integer mStatus = 0; // 0 and 1 mean ok

    /**
     * Written verbatim between StartTime tags; left empty, the reply carries
     * <StartTime></StartTime>.
     */
    private String mStartTime = "";

    private String mCompleteTime = "";

    @Override
    public String toSoapXml() {
        // Status 1 still takes this branch, so a reply with status 1 lists both times. Any other
        // value, such as 2, produces fault XML carrying only the ID and status.
        if ((mStatus == 0) || (mStatus == 1)) {
            StringBuilder soapXml = new StringBuilder();
            soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
            soapXml.append("<SOAP-ENV:Header>");
            soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
            soapXml.append("</SOAP-ENV:Header>");
            soapXml.append("<SOAP-ENV:Body>");
            soapXml.append("<cwmp:DownloadResponse>");
            soapXml.append("<Status>").append(mStatus).append("</Status>");
            soapXml.append("<StartTime>").append(mStartTime).append("</StartTime>");
            soapXml.append("<CompleteTime>").append(mCompleteTime).append("</CompleteTime>");
            soapXml.append("</cwmp:DownloadResponse>");
            soapXml.append("</SOAP-ENV:Body>");
            soapXml.append("</SOAP-ENV:Envelope>");

            return soapXml.toString();
        } else {
            // No error message is kept for Download, so the fault always gets an empty string.
            return toFaultXml(mId, mStatus, "");
        }
    }
    @Override
    protected String getErrorDetails() {
        // Returns an empty DownloadFault element with no child content.
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<DownloadFault>");
        soapXml.append("</DownloadFault>");
        return soapXml.toString();
    }
    public String getId() {
        return mId;
    }


    public void setId(String id) {
        this.mId = id;
    }


    public Integer getStatus() {
        return mStatus;
    }


    public void setStatus(Integer status) {
        this.mStatus = status;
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
    public String toString()
    {
        // Lists ID, status, start time and complete time in that order.
        return new StringBuilder("SetParameterValuesResponse [id=").append(mId)
                .append(", status=").append(mStatus).append(", startTime=")
                .append(mStartTime).append(", completeTime=").append(mCompleteTime)
                .append("]").toString();
    }
}

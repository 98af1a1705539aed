/*
 * Builds the SOAP envelope for a DUStateChangeComplete message. The header carries mId, and the
 * body carries the command key and one OpResultStruct element per entry in mResults. Callers set
 * the id, the command key and the results array, then call toSoapXml, which reads them once and
 * keeps no other state. Each result holds strings, a resolved flag and an optional FaultStruct. A
 * missing fault is filled in with code 0 so that every result entry has the same shape.
 */
package com.zalverex.tm.cpe.tr069.acsrpcmethod;

import com.zalverex.tm.cpe.tr069.common.FaultStruct;

import org.apache.commons.lang3.StringEscapeUtils;

public class DUStateChangeCompleteRequest extends AcsRpcMethodRequest {

    private String mId = "";

    /**
     * Starts as an empty string, so an unset key gives an empty CommandKey element.
     */
    private String mCommandKey = "";

    public OpResultStruct[] getResults() {
        return mResults;
    }

    public void setResults(OpResultStruct[] Results) {
        this.mResults = Results;
    }

    /**
     * May stay null. toSoapXml then writes an empty Results element instead of failing.
     */
    private OpResultStruct[] mResults;

    /**
     * A non-static inner class, so each instance needs an enclosing request, as in request.new
     * OpResultStruct(). All of its string fields start as null, and StringBuilder.append writes a
     * null String as the text null, so every field should be set before toSoapXml runs.
     */
    public class OpResultStruct {
        private String mUUID;

        private String mDeploymentUnitRef;

        private String mVersion;

        private String mCurrentState;

        private boolean mResolved;

        private String mExecutionUnitRefList;

        private String mStartTime;

        private String mCompleteTime;

        private FaultStruct mFault;

        public OpResultStruct() {
        }

        public String getUUID() {
            return mUUID;
        }

        public void setUUID(String uUID) {
            this.mUUID = uUID;
        }

        public String getDeploymentUnitRef() {
            return mDeploymentUnitRef;
        }

        public void setDeploymentUnitRef(String deploymentUnitRef) {
            this.mDeploymentUnitRef = deploymentUnitRef;
        }

        public String getVersion() {
            return mVersion;
        }

        public void setVersion(String version) {
            this.mVersion = version;
        }

        public String getCurrentState() {
            return mCurrentState;
        }

        public void setCurrentState(String currentState) {
            this.mCurrentState = currentState;
        }

        public boolean isResolved() {
            return mResolved;
        }

        public void setResolved(boolean resolved) {
            this.mResolved = resolved;
        }

        public String getExecutionUnitRefList() {
            return mExecutionUnitRefList;
        }

        public void setExecutionUnitRefList(String executionUnitRefList) {
            this.mExecutionUnitRefList = executionUnitRefList;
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

        public FaultStruct getFault() {
            return mFault;
        }

        public void setFault(FaultStruct fault) {
            this.mFault = fault;
        }
    }

    /**
     * Passes the method name to the base class.
     */
    public DUStateChangeCompleteRequest() {
        super("DUStateChangeComplete");
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getCommandKey() {
        return mCommandKey;
    }

    public void setCommandKey(String commandKey) {
        this.mCommandKey = commandKey;
    }

    @Override
    public String toSoapXml() {
        StringBuilder soapXml = new StringBuilder();
        // Starts with an XML declaration naming UTF-8, ahead of the same envelope namespaces used
        // by the other requests here.
        soapXml.append("<?xml version='1.0' encoding='UTF-8'?>");
        soapXml
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
        soapXml.append("<SOAP-ENV:Header>");
        soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
        soapXml.append("</SOAP-ENV:Header>");
        soapXml.append("<SOAP-ENV:Body>");
        soapXml.append("<cwmp:DUStateChangeComplete>");
        // Only the command key and each fault string go through escapeXml10. Every other result
        // value is appended as it stands, so it must not contain characters such as & or <.
        soapXml.append("<CommandKey>").append(StringEscapeUtils.escapeXml10(mCommandKey)).append("</CommandKey>");
        soapXml.append("<Results>");
        // A null or zero-length array yields <Results></Results> with no entries. Otherwise the
        // entries are written in array order.
        if (mResults != null && mResults.length != 0) {
            for (OpResultStruct opResultStruct : mResults) {
                soapXml.append("<OpResultStruct>");
                soapXml.append("<UUID>").append(opResultStruct.getUUID()).append("</UUID>");
                soapXml.append("<DeploymentUnitRef>").append(opResultStruct.getDeploymentUnitRef())
                        .append("</DeploymentUnitRef>");
                soapXml.append("<Version>").append(opResultStruct.getVersion()).append("</Version>");
                soapXml.append("<CurrentState>").append(opResultStruct.getCurrentState())
                        .append("</CurrentState>");
                // Written as Java's boolean text, true or false, not as the 1 or 0 used for
                // IsDownload in AutonomousTransferCompleteRequest.
                soapXml.append("<Resolved>").append(opResultStruct.isResolved()).append(
                        "</Resolved>");
                soapXml.append("<ExecutionUnitRefList>").append(
                        opResultStruct.getExecutionUnitRefList()).append("</ExecutionUnitRefList>");
                soapXml.append("<StartTime>").append(opResultStruct.getStartTime()).append(
                        "</StartTime>");
                soapXml.append("<CompleteTime>").append(opResultStruct.getCompleteTime()).append(
                        "</CompleteTime>");
                // The Fault element is always emitted. A null fault becomes
                // <Fault><FaultCode>0</FaultCode><FaultString></FaultString></Fault>.
                soapXml.append("<Fault>");
                FaultStruct faultStruct = opResultStruct.getFault();
                if (faultStruct != null) {
                    soapXml.append("<FaultCode>").append(faultStruct.getFaultCode()).append(
                            "</FaultCode>");
                    soapXml.append("<FaultString>").append(
                            StringEscapeUtils.escapeXml10(faultStruct.getFaultString())).append("</FaultString>");
                } else {
                    soapXml.append("<FaultCode>0</FaultCode>");
                    soapXml.append("<FaultString>").append("</FaultString>");
                }
                soapXml.append("</Fault>");
                soapXml.append("</OpResultStruct>");
            }
        }
        soapXml.append("</Results>");
        soapXml.append("</cwmp:DUStateChangeComplete>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");
        return soapXml.toString();
    }

}

/*
 * Base for outgoing requests. It keeps the method name that each subclass constructor passes up
 * and a retry count starting at 0. Each subclass must render itself as SOAP XML.
 */
package com.zalverex.tm.cpe.tr069.acsrpcmethod;

public abstract class AcsRpcMethodRequest {
    protected int mRetryCount = 0;
    protected String mAcsRpcMethodRequestName;

    public AcsRpcMethodRequest(String acsRpcMethodRequestName) {
        mAcsRpcMethodRequestName = acsRpcMethodRequestName;
    }

    public int getmRetryCount() {
        return mRetryCount;
    }

    public String getAcsRpcMethodRequestName() {
        return mAcsRpcMethodRequestName;
    }

    public abstract String toSoapXml();
}

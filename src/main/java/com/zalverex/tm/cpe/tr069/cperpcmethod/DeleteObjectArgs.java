/*
 * Holds the three values read from a DeleteObject request: the cwmp:ID header value, the object
 * name and the parameter key. It exposes them through plain getters and setters and a bracketed
 * toString for logging.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * The data entity of DeleteObject request arguments.
 */
public class DeleteObjectArgs implements CpeRpcMethodRequestArgs {
    /**
     * All three fields start as empty strings, so the getters return "" rather than null until a
     * setter stores something else.
     */
    private String mId = "";

    private String mObjectName = "";

    private String mParameterKey = "";

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getObjectName() {
        return mObjectName;
    }

    public void setObjectName(String objectName) {
        mObjectName = objectName;
    }

    public String getParameterKey() {
        return mParameterKey;
    }

    public void setParameterKey(String parameterKey) {
        mParameterKey = parameterKey;
    }

    @Override
    public String toString() {
        return new StringBuilder("DeleteObjectArgs [id=").append(mId).append(",objectName=").append(
                mObjectName).append(",parameterKey=").append(mParameterKey).append("]")
                .toString();
    }
}

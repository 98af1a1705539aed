/*
 * Holds the cwmp:ID and CommandKey of a reboot request; both start as empty strings, are plain
 * get/set fields, and are both printed by toString.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * Model reboot args.
 */
public class RebootArgs implements CpeRpcMethodRequestArgs {

    /**
     * mId.
     */
    private String mId = "";
    /**
     * mCommandKey.
     */
    private String mCommandKey = "";

    /**
     * get Id.
     */
    @Override
    public String getId() {
        return mId;
    }

    /**
     * set id.
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * get CommandKey.
     */
    public String getCommandKey() {
        return mCommandKey;
    }

    /**
     * set CommandKey.
     */
    public void setCommandKey(String commandKey) {
        mCommandKey = commandKey;
    }

    @Override
    public String toString() {
        return "RebootArgs [id=" + mId + ",CommandKey=" + mCommandKey + "]";
    }
}

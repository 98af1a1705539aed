package com.zalverex.tm.cpe.autoconfig;

/**
 * An object row as it arrives over AIDL (DomUtility.combObjAndParByList).
 */
public class AidlObjectNode {

    /**
     * No field is assigned in this class, so each getter returns what was set from outside it, or
     * the Java default 0 or null.
     */
    private int mId;
    private String mName;
    private String mAccess;
    private int mMinEntries;
    private int mMaxEntries;
    private String mDescription;

    public int getId() {
        return mId;
    }

    public String getmName() {
        return mName;
    }

    public String getAccess() {
        return mAccess;
    }

    public int getMinEntries() {
        return mMinEntries;
    }

    public int getMaxEntries() {
        return mMaxEntries;
    }

    public String getDescription() {
        return mDescription;
    }
}

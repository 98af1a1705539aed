package com.zalverex.tm.cpe.autoconfig;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Syntax;

/**
 * A parameter row as it arrives over AIDL (DomUtility.combObjAndParByList).
 */
public class AidlParameterNode {

    /**
     * No field is assigned in this class, so each getter returns what was set from outside it, or
     * the Java default 0, false or null.
     */
    private int mId;
    private String mName;
    private String mAccess;
    /**
     * The data type is held as a Syntax value, not as syntax text.
     */
    private Syntax mDatatype;
    private boolean mHidden;
    private String mParent;
    private int mActiveNotify;
    private boolean mForcedInform;
    private String mValue;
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

    public Syntax getmDatatype() {
        return mDatatype;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public String getParent() {
        return mParent;
    }

    public int getmActiveNotify() {
        return mActiveNotify;
    }

    public boolean ismForcedInform() {
        return mForcedInform;
    }

    public String getValue() {
        return mValue;
    }

    public String getDescription() {
        return mDescription;
    }
}

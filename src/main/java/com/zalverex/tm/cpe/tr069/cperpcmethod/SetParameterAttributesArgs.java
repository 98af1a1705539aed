/*
 * Holds the cwmp:ID and the list of SetParameterAttributesStruct entries of a
 * set-parameter-attributes request. The ID starts empty and the list stays null until
 * setParameterList stores the given reference; toString prints both, using the list's own
 * toString.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;

import java.util.List;

/**
 * args requests. .
 */
public class SetParameterAttributesArgs implements CpeRpcMethodRequestArgs {

    /**
     * mId.
     */
    private String mId = "";
    /**
     * mParameterList.
     */
    private List<SetParameterAttributesStruct> mParameterList = null;

    /**
     * get Id.
     */
    @Override
    public String getId() {
        return mId;
    }

    /**
     * set Id.
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * get ParameterList.
     */
    public List<SetParameterAttributesStruct> getParameterList() {
        return mParameterList;
    }

    /**
     * set ParameterList.
     */
    public void setParameterList(List<SetParameterAttributesStruct> parameterList) {
        mParameterList = parameterList;
    }

    @Override
    public String toString() {
        return "SetParameterAttributesArgs [id=" + mId + ",parameterList=" + mParameterList + "]";
    }

}

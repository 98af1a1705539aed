/*
 * Holds the parsed arguments of a parameter-values request: the cwmp:ID, the parameters both as an
 * ordered list and as a map keyed by name, and the ParameterKey. Setters store the given
 * references as they are, and the list and map stay null until set.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.List;
import java.util.Map;

/**
 * Model class .
 */
public class ParameterValuesArgs implements CpeRpcMethodRequestArgs {

    /**
     * mId.
     */
    private String mId = "";

    /**
     * SetParameterValuesRequest fills this with the same nodes as mParameterList; when names
     * repeat, the list keeps every node but the map only the last one put.
     */
    private Map<String, ParameterNode> mParameters = null;

    /**
     * mParameterList.
     */
    private List<ParameterNode> mParameterList = null;

    /**
     * mParameterKey.
     */
    private String mParameterKey = "";

    /**
     * get Id.
     */
    @Override
    public String getId() {
        return mId;
    }

    /**
     *  set Id.
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * get ParameterList.
     */
    public List<ParameterNode> getParameterList() {
        return mParameterList;
    }

    /**
     *  set ParameterList.
     */
    public void setParameterList(List<ParameterNode> parameterList) {
        mParameterList = parameterList;
    }

    
    /**
     * get Parameters.
     */
    public Map<String, ParameterNode> getParameters() {
        return mParameters;
    }

    /**
     * set Parameters.
     */
    public void setParameters(Map<String, ParameterNode> parameters) {
        mParameters = parameters;
    }

    /**
     * get ParameterKey.
     */
    public String getParameterKey() {
        return mParameterKey;
    }

    /**
     * set ParameterKey.
     */
    public void setParameterKey(String parameterKey) {
        mParameterKey = parameterKey;
    }

    @Override
    public String toString() {
        // Leaves out mParameters and labels the text SetParameterValuesRequest.
        return "SetParameterValuesRequest [id=" + mId + ", parameterList=" + mParameterList
                + ", ParameterKey=" + mParameterKey + "]";
    }

}

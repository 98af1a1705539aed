/*
 * Holds the request ID and the list of parameter names for a GetParameterAttributes request;
 * GetParameterAttributesRequest fills both after parsing.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import java.util.List;

/**
 * bean for GetParameterAttributes.
 */
public class GetParameterAttributesArgs implements CpeRpcMethodRequestArgs {

    private String mId = ""; /* used to match request and response */

    private List<String> mParameterNames = null; /*
                                            * Each entry is the name of a
                                            * parameter
                                            */

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public List<String> getParameterNames() {
        return mParameterNames;
    }

    /**
     * Stores the given list itself, with no copy, so later changes to it show through
     * getParameterNames.
     */
    public void setParameterNames(List<String> parameterNames) {
        mParameterNames = parameterNames;
    }

    @Override
    public String toString()
    {
        // Prints parameterNames as null until a list is set.
        return new StringBuilder("GetParameterAttributesrArgs [id=").append(mId)
                .append(",parameterNames=").append(mParameterNames).append("]")
                .toString();
    }

}

package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * The args of the rpc method requests which received from acs implement this interface.
 */
public interface CpeRpcMethodRequestArgs {
    /**
     * This method used to get id.
     * 
     * @return id
     */
    public String getId();
}

package com.zalverex.tm.cpe.tr069.cperpcmethod;

import org.w3c.dom.Document;

/**
 * The data entity of FactoryReset RpcRequest: it carries only the ID.
 */
public class FactoryResetRequest extends SimpleCpeRpcMethodRequest {

    /**
     * Null until readArgs has run.
     */
    private CpeRpcMethodRequestArgs mArgs;

    public FactoryResetRequest(String soapXml) {
        super(soapXml);
    }

    @Override
    public CpeRpcMethodRequestArgs getCpeRpcMethodRequestArgs() {
        return mArgs;
    }

    @Override
    protected void readArgs(Document doc, final String id) {
        // Everything in the document except the ID handed in is ignored.
        mArgs = new CpeRpcMethodRequestArgs() {
            @Override
            public String getId() {
                return id;
            }
        };
    }
}

package com.zalverex.tm.cpe.tr069.cperpcmethod;

import org.w3c.dom.Document;

/**
 * The data entity of FactoryVersionReset RpcRequest: it carries only the ID.
 */
public class FactoryVersionResetRequest extends SimpleCpeRpcMethodRequest {

    /**
     * Null until readArgs has run.
     */
    private CpeRpcMethodRequestArgs mArgs;

    public FactoryVersionResetRequest(String soapXml) {
        super(soapXml);
    }

    @Override
    public CpeRpcMethodRequestArgs getCpeRpcMethodRequestArgs() {
        return mArgs;
    }

    @Override
    protected void readArgs(Document doc, final String id) {
        // The document itself is ignored; only the ID passed in is kept.
        mArgs = new CpeRpcMethodRequestArgs() {
            @Override
            public String getId() {
                return id;
            }
        };
    }
}

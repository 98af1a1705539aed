package com.zalverex.tm.cpe.tr069.cperpcmethod;

import org.w3c.dom.Document;

/**
 * The data entity of GetRPCMethods RpcRequest.
 */
public class GetRPCMethodsRequest extends SimpleCpeRpcMethodRequest {

    private GetRPCMethodsArgs mArgs;

    public GetRPCMethodsRequest(String soapXml) {
        super(soapXml);
    }

    @Override
    public GetRPCMethodsArgs getCpeRpcMethodRequestArgs() {
        return mArgs;
    }

    /**
     * Only the ID is kept and the rest of the document is ignored. mArgs stays null until this
     * runs.
     */
    @Override
    protected void readArgs(Document doc, final String id) {
        mArgs = new GetRPCMethodsArgs();
        mArgs.setId(id);
    }
}

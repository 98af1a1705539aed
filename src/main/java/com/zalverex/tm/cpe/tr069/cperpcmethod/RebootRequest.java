package com.zalverex.tm.cpe.tr069.cperpcmethod;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The data entity of Reboot RpcRequest.
 */
public class RebootRequest extends SimpleCpeRpcMethodRequest {

    private RebootArgs mArgs;

    public RebootRequest(String soapXml) {
        super(soapXml);
    }

    @Override
    public RebootArgs getCpeRpcMethodRequestArgs() {
        return mArgs;
    }

    /**
     * Only the first CommandKey in the document is read. A missing CommandKey, or one with no
     * child node, leaves the command key unset instead of failing the request.
     */
    @Override
    protected void readArgs(Document doc, final String id) {
        mArgs = new RebootArgs();
        mArgs.setId(id);
        NodeList commandKey = doc.getElementsByTagName("CommandKey");
        if (commandKey != null && commandKey.getLength() != 0
                && commandKey.item(0).getFirstChild() != null) {
            mArgs.setCommandKey(commandKey.item(0).getFirstChild().getNodeValue());
        }
    }
}

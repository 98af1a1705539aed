package com.zalverex.tm.cpe.core;

import com.zalverex.tm.component.AbstractLifeCycle;
import com.zalverex.tm.cpe.server.CpeServer;
import com.zalverex.tm.cpe.tr069.connection.Tr069Handler;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

/**
 * <p>
 * Executor for Cpe rpc method. {@link CpeRpcMethodRequest}
 * </p>
 */
public abstract class CpeRpcMethodHandler extends AbstractLifeCycle implements CpeContextAware {

    protected static final JrmLogger LOG = JrmLoggerFactory.getInstance(CpeServer.class);

    protected CpeContext mContext;

    @Override
    public void setContext(CpeContext context) {
        this.mContext = context;
    }

    /**
     * execute specified callcpe rpc method
     * 
     * @param handle tr069handler
     * @param args rpc args
     */
    public void execute(Tr069Handler handle, CpeRpcMethodRequestArgs args) {
        // A null response, from an exception or from the handler returning null, is never sent.
        CpeRpcMethodResponse response = null;
        try {
            response = handleCpeRpcMethodRequest(args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The response goes out before post-handling, so post-handling work runs only after
            // the ACS has been answered.
            if (response != null) {
                handle.responseRpcMethod(response);
                postHandleCpeRpcMethod(args, response);
            } else {
                // Throwing here replaces the original exception, which is only printed to the
                // stack trace output.
                throw new RuntimeException(new StringBuilder().append("cpe rpc method execute exceptione ! args :").append(args).toString());
            }
        }
    }

    /**
     * handle the Cpe rpc method request after response
     * 
     * @see CpeRpcMethodRequest
     * @param cpeRpcMethodRequestArgs Cpe rpc method request args
     * @param cpeRpcMethodResponse Cpe rpc method response
     */
    protected abstract void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs,
            CpeRpcMethodResponse cpeRpcMethodResponse);

    /**
     * handle the Cpe rpc method request
     * 
     * @see CpeRpcMethodRequest
     * @param cpeRpcMethodRequestArgs Cpe rpc method request args
     * @return cpe Rpc Method Response
     * @throws Exception the exception when handle rpc method request
     */
    protected abstract CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs)
            throws Exception;

}

/*
 * Declares one callback that receives the arguments of a CPE RPC method request.
 */
package com.zalverex.tm.cpe.handler;

import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;

/**
 * handler listener.
 */
public interface BaseHandlerListener {
	void onCall(CpeRpcMethodRequestArgs arg);
}

/*
 * Holds the one argument of a GetRPCMethods request, the message id, which is empty by default.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

public class GetRPCMethodsArgs implements CpeRpcMethodRequestArgs {
	private String mId = "";

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

}

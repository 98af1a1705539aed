/*
 * Holds the arguments read from a GetParameterValues request: the message id and the requested
 * parameter names, a list that stays null until set.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import java.util.List;

public class GetParameterValuesArgs implements CpeRpcMethodRequestArgs {

	private String mId = "";             //编号
	private List<String> mParameterNames = null;  //参数名列表
	
	@Override
	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public List<String> getParameterNames() {
		return mParameterNames;
	}

	public void setParameterNames(List<String> mParameterNames) {
		this.mParameterNames = mParameterNames;
	}
	
	@Override
	public String toString() {
		return "GetParameterValuesArgs [id=" + mId + ", parameterNames=" + mParameterNames + "]";
	}

}

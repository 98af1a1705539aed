/*
 * Holds the arguments read from a GetParameterNames request: the message id, the parameter path
 * and the next-level flag.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

public class GetParameterNamesArgs implements CpeRpcMethodRequestArgs {

	private String mId = "";             //编号
	private String mParameterPath = "";  //参数路径
	private boolean mNextLevel;          //是否只读取下一级，为true(1) 则只读取下一级，为false（0）则读取当前路径下所有子目录
	
	@Override
	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getParameterPath() {
		return mParameterPath;
	}

	public void setParameterPath(String mParameterPath) {
		this.mParameterPath = mParameterPath;
	}
	
	public boolean isNextLevel() {
		return mNextLevel;
	}

	public void setNextLevel(boolean mNextLevel) {
		this.mNextLevel = mNextLevel;
	}
	
	/**
	 * Shows all three fields in one line, e.g. "GetParameterNamesArgs [id=1,
	 * parameterPath=Device., nextLevel=true]".
	 */
	@Override
	public String toString() {
		return "GetParameterNamesArgs [id=" + mId + ", parameterPath=" + mParameterPath + ", nextLevel=" + mNextLevel +"]";
	}

}

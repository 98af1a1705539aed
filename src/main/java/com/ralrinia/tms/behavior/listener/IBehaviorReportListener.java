/*
 * Callback pair for the result of uploading statistics to the server.
 */
package com.ralrinia.tms.behavior.listener;

import org.json.JSONObject;

public interface IBehaviorReportListener {

	/**
	 * 统计上传成功
	 * @param result 上传服务器返回返回结果
	 */
	public void onSuccess(JSONObject result);
	
	public void onFailed();
	
}

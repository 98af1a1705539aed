/*
 * Callbacks LoadSessionFile invokes with the parsed file or the cause of failure.
 */
package com.ralrinia.tms.behavior.listener;

import org.json.JSONObject;

/**
 * 加载统计文件结果
 *
 */
public interface IJsonLoadListener {

	public void onSuccess(JSONObject jsonObject);
	
	public void onFailed(Exception e);
}

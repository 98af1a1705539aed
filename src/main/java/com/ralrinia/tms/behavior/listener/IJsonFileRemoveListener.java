/*
 * Callbacks RemoveSessionFile invokes on its worker thread after a delete attempt.
 */
package com.ralrinia.tms.behavior.listener;

/**
 * 删除统计文件是否成功
 */
public interface IJsonFileRemoveListener {

	public void onSuccess();
	
	public void onFailed();
}

/*
 * Background thread that deletes one saved session file and reports the boolean from
 * JsonFileCommon.removeFile through onSuccess or onFailed, called on this worker thread.
 */
package com.ralrinia.tms.behavior.file;

import com.ralrinia.tms.behavior.listener.IJsonFileRemoveListener;

/**
 * 删除统计数据类
 *
 */
public class RemoveSessionFile extends Thread{
	
	private String saveFilePath;
	
	private IJsonFileRemoveListener listener;
	
	public RemoveSessionFile(String saveFilePath, IJsonFileRemoveListener listener) {
		this.listener = listener;
		this.saveFilePath = saveFilePath;
	}
	
	@Override
	public void run() {
		super.run();
		boolean result = JsonFileCommon.removeFile(saveFilePath);
		if(result){
			listener.onSuccess();
		}else {
			listener.onFailed();
		}
	}

}

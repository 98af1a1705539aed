/*
 * Background thread that writes a ready-made JSON string to the given path through
 * JsonFileCommon.save and reports nothing back.
 */
package com.ralrinia.tms.behavior.file;

/**
 * 保存统计数据对象
 *
 */
public class SaveSessionFile extends Thread{
	
	private String saveFilePath;
	
	private String json;
	
	public SaveSessionFile(String saveFilePath, String json) {
		this.json = json;
		this.saveFilePath = saveFilePath;
	}
	
	@Override
	public void run() {
		super.run();
		JsonFileCommon.save(saveFilePath, json);
	}

}

/*
 * Background thread that loads one saved session JSON file and reports the outcome to its
 * listener, which is called on this worker thread.
 */
package com.ralrinia.tms.behavior.file;

import com.ralrinia.tms.behavior.listener.IJsonLoadListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadSessionFile extends Thread{
	
	private String saveFilePath;
	
	private IJsonLoadListener listener;
	
	public LoadSessionFile(String saveFilePath, IJsonLoadListener listener) {
		this.listener = listener;
		this.saveFilePath = saveFilePath;
	}
	
	@Override
	public void run() {
		super.run();
		JSONObject jsonObject;
		try {
			jsonObject = JsonFileCommon.load(saveFilePath);
			// A null load is reported through onFailed with its own exception, the same way as an
			// I/O or parse error.
			if(jsonObject == null){
				listener.onFailed(new Exception("jsonObject is null"));
			}else{
				listener.onSuccess(jsonObject);
			}
		} catch (IOException e) {
			listener.onFailed(e);
			e.printStackTrace();
		} catch (JSONException e) {
			listener.onFailed(e);
			e.printStackTrace();
		}
		
	}

}

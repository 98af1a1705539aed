/*
 * Background upload pass over a directory of saved session files. Each file whose status is
 * statusComplete is rebuilt as a BehaviorSession and posted with headers taken from the shared
 * AuthObject. The file is deleted once the server answers with err "0", and sessions that are not
 * yet complete are left for a later pass.
 */
package com.ralrinia.tms.behavior.http;

import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.behavior.common.StringCommon;
import com.ralrinia.tms.behavior.entity.BehaviorSession;
import com.ralrinia.tms.behavior.file.JsonFileCommon;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行为统计 上传统计数据
 *
 */
public class BehaviorReport extends Thread{
	
	private String jsonFilePath;
	
	private AuthObject authObject;
	
	public BehaviorReport(String jsonFilePath, AuthObject authObject) {
		this.jsonFilePath = jsonFilePath;
		this.authObject = authObject;
	}
	
	@Override
	public void run() {
		super.run();
		File dir = new File(jsonFilePath);
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			for (File file : files) {
				try {
					JSONObject jsonobject = JsonFileCommon.load(jsonFilePath + "/" +file.getName());
					if(StringCommon.statusComplete.equals(jsonobject.getString(StringCommon.statusKey))){
						BehaviorSession session = new BehaviorSession(jsonobject);
						String bb = "105075";
						String specialNumber = "BQ00A3000000STB0";
						// The lock on authObject is held only while its two fields are read; a
						// null or empty value keeps the default set just above.
						synchronized (authObject) {
							if(authObject.getBbNO()!=null && !authObject.getBbNO().equals("")){
								bb = authObject.getBbNO();
							}
							if(authObject.getSpecialNumber()!=null && !authObject.getSpecialNumber().equals("")){
								specialNumber = authObject.getSpecialNumber();
							}
						}
						String response = HttpRequest.doPost(session.toJson(), getHeaders(bb, specialNumber), StringCommon.interUrl);
						// An empty response means HttpRequest.doPost caught an error, so the file
						// stays for a later pass.
						if(!"".equals(response)){
							JSONObject jsonResponse = new JSONObject(response);
							if("0".equals(jsonResponse.getString("err"))){
								file.delete();
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					file.delete();
				}
			}
			
		}
	}
	
	/**
	 * Tcip is the user id followed by fixed parts, so "42" becomes "42_0_1235456543_0"; Ttag
	 * appends a fixed suffix to the special number.
	 */
	private Map<String, String> getHeaders(String userId, String specialNumber){
		Map<String,String> headers = new HashMap<String,String>();
		headers.put("Accept", "json");
		headers.put("Tcip", userId +"_0_"+ "1235456543" + "_0");
		headers.put("Ttag", specialNumber +"_0.0.3490.1_1");
		return headers;
	}
}

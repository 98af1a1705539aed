/*
 * Holds one usage-statistics session and converts it between three forms. The JSONObject
 * constructor and toFileJson form a round trip over the six StringCommon keys, used for saved
 * session files, while toJson builds the separate upload payload that BehaviorReport posts. Status
 * starts as statusNew, and BehaviorReport uploads only sessions whose saved status is
 * statusComplete.
 */
package com.ralrinia.tms.behavior.entity;

import com.ralrinia.tms.behavior.common.StringCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计session类
 *
 */
public class BehaviorSession {
	
	private Long startTime = (long) 0;
	
	private Long updateTime = (long) 0;
	
	private Long useTime = (long) 0;
	
	private String desc = "";
	
	private String status = StringCommon.statusNew;
	
	private String pkgName = "";

	/**
	 * Every key must be present: getLong and getString throw JSONException on a missing key, so a
	 * partly written file fails here instead of yielding defaults.
	 */
	public BehaviorSession(JSONObject jsonObj) throws JSONException {
		startTime = jsonObj.getLong(StringCommon.startTimeKey);
		updateTime = jsonObj.getLong(StringCommon.updateTimeKey);
		useTime = jsonObj.getLong(StringCommon.useTimeKey);
		desc = jsonObj.getString(StringCommon.descKey);
		status = jsonObj.getString(StringCommon.statusKey);
		pkgName = jsonObj.getString(StringCommon.pkgNameKey);
	}
	
	public BehaviorSession() {
		
	}
	
	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public Long getUseTime() {
		return useTime;
	}

	public void setUseTime(Long useTime) {
		this.useTime = useTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Only pkgName, useTime and desc reach the payload; start time, update time and status are
	 * left out. For a useTime of 1500 the single bd entry carries pl "1500". A JSONException is
	 * swallowed, so the string holds whatever was put before it.
	 */
	public String toJson(){
		
		JSONObject root = new JSONObject();
		
		try {
			root.put("ns", "Babao");
			root.put("nm", "AddCommSeq");
			root.put("op", "2");
			JSONArray jsonArray = new JSONArray();
			JSONObject bd = new JSONObject();
			bd.put("id", "-1");
			bd.put("nm", pkgName);
			bd.put("tp", "12");
			bd.put("pl", String.valueOf(useTime));
			bd.put("ps", "0");
			bd.put("ds", desc);
			jsonArray.put(bd);
			root.put("bd", jsonArray);
		} catch (JSONException e) {
			
		}
		return root.toString();
	}
	
	public String toFileJson() throws JSONException{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(StringCommon.startTimeKey, startTime);
		jsonObj.put(StringCommon.updateTimeKey, updateTime);
		jsonObj.put(StringCommon.useTimeKey, useTime);
		jsonObj.put(StringCommon.descKey, desc);
		jsonObj.put(StringCommon.statusKey, status);
		jsonObj.put(StringCommon.pkgNameKey, pkgName);
		return jsonObj.toString();
	}
}

/*
 * Plain holder for a string key and two Long timestamps, a resume time and a pause time, which
 * start as an empty string and zero, so getters return null only after a setter is given null.
 */
package com.ralrinia.tms.behavior.entity;

/**
 * 数据对象
 *
 */
public class BehaviorObject {

	private String key = "";
	
	private Long resumeTime = (long) 0;
	
	private Long pauseTime = (long) 0;
	
	public Long getResumeTime() {
		return resumeTime;
	}

	public void setResumeTime(Long resumeTime) {
		this.resumeTime = resumeTime;
	}

	public Long getPauseTime() {
		return pauseTime;
	}

	public void setPauseTime(Long pauseTime) {
		this.pauseTime = pauseTime;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}

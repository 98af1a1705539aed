/*
 * Plain mutable holder for six string fields, each with a getter and setter and no validation, so
 * every field stays null until it is set.
 */
package com.ralrinia.tms.authorize;

public class AuthObject {
	private String facturer;
	/**
	 * This is the only field the shown callers check: a null or empty value makes the
	 * authorization lookup report failure instead of success.
	 */
	private String bbNO;
	private String serid;
	private String mac;
	private String specialNumber;
	private String clintId;

	public String getSerid() {
		return serid;
	}

	public void setSerid(String serid) {
		this.serid = serid;
	}

	public String getBbNO() {
		return bbNO;
	}

	public void setBbNO(String bbNO) {
		this.bbNO = bbNO;
	}

	public String getFacturer() {
		return facturer;
	}

	public void setFacturer(String facturer) {
		this.facturer = facturer;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSpecialNumber() {
		return specialNumber;
	}

	public void setSpecialNumber(String specialNumber) {
		this.specialNumber = specialNumber;
	}

	public String getClintId() {
		return clintId;
	}

	public void setClintId(String clintId) {
		this.clintId = clintId;
	}

}

/*
 * Shared constants: the JSON key names BehaviorSession writes to and reads from its saved files,
 * the two session status values, and the endpoint BehaviorReport uploads to.
 */
package com.ralrinia.tms.behavior.common;

/**
 * 公共描述类
 *
 */
public class StringCommon {
	
	public static String startTimeKey = "startTime";
	
	public static String updateTimeKey = "updateTime";
	
	public static String useTimeKey = "useTime";
	
	public static String descKey = "desc";
	
	public static String statusNew = "New";
	
	public static String statusComplete = "Complete";
	
	public static String statusKey = "status";
	
	public static  String pkgNameKey = "pkgName";
	
	public static String interUrl = "http://transaction.reportserver.example/interface/babaoService.jsp";
}

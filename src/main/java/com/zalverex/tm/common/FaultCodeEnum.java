/*
 * Enumerates CWMP fault codes; each constant stores its numeric code, which getValue returns, and
 * that number matches the suffix of the constant's name.
 */
package com.zalverex.tm.common;

/**
 * Fault code type.
 */
public enum FaultCodeEnum {
	
	/**
	 * CWMP Fault code.
	 */
	method_notSupport_9000(9000),
	request_denied_9001(9001),
	internal_error_9002(9002),
	invalid_arguments_9003(9003),
	resources_exceeded_9004(9004),
	invalid_parameter_name_9005(9005),
	invalid_parameter_type_9006(9006),
	invalid_parameter_value_9007(9007),
	attempt_to_set_a_non_writable_parameter_9008(9008),
	notification_request_rejected_9009(9009);
	
	private int value;
	/**
	 * The constructor stores the code given by each constant.
	 */
	private FaultCodeEnum(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
}

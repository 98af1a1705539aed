/*
 * Shared constants: an archive file name and two integer codes distinguishing setup failure from
 * success.
 */
package com.zalverex.tm.cpe.setting.common;

public class Constants {
	public static final String KEY_WAR_NAME = "cpe.war";

	public static final int KEY_JETTY_SETUP_FAILURE = 100;
	public static final int KEY_JETTY_SETUP_SUCCESS = 101;
}

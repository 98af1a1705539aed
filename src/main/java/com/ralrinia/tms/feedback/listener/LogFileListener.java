/*
 * CreatLogFile calls this with the directory and name of a finished log file.
 */
package com.ralrinia.tms.feedback.listener;

public  interface LogFileListener{
	public void callUpload(String filePath,String fileName);
}

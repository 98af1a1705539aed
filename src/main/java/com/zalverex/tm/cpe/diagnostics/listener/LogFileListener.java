package com.zalverex.tm.cpe.diagnostics.listener;

/**
 * Callback for handing a log file off for upload, given its directory and file name.
 */
public interface LogFileListener {
	public void callUpload(String filePath, String fileName);
}

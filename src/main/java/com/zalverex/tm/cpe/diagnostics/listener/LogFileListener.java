package com.zalverex.tm.cpe.diagnostics.listener;

/**
 * Callback for handing a log file off for upload under the command key it belongs to.
 */
public interface LogFileListener {
	public void callUpload(String commandkey, String filePath);
}

/*
 * Contract for a diagnostic command; the interface fields are implicitly static final constants
 * shared by all implementations.
 */
package com.zalverex.tm.cpe.diagnostics.method;

import com.zalverex.tm.cpe.core.CpeContext;

import java.util.Map;

public interface DiagnosticsInterface {
	boolean isNeedAdd2CommandGroup = true;
	String[] nodsName = new String[] {};
	void isNeedThisCommand();
	void execute(Map<String, String> parmsAcs, CpeContext context,
	      String parameterKey, String taskId, boolean isNeedUpload);
}

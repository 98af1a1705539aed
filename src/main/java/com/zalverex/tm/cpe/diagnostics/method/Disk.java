/*
 * Reports total RAM and internal storage size as a diagnostic. Both sizes are written into the
 * parameter map, which is wrapped in a CheckResult and passed to IDiagnosticsComponentImp as
 * finished. Any exception leads to onFailed with DiagnosticsConstance.DIAGNOSTIC_ERROR.
 */
package com.zalverex.tm.cpe.diagnostics.method;

import com.zalverex.tm.common.StorageUtil;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.zalverex.tm.cpe.diagnostics.IDiagnosticsComponentImp;
import com.zalverex.tm.cpe.diagnostics.util.DiagnosticsConstance;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class Disk {

	private static final JrmLogger LOG = JrmLoggerFactory.getInstance(Disk.class);

	public void execute(Map<String, String> parmsAcs, CpeContext context,
			String parameterKey, String taskId, boolean isNeedUpload) {
		IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(
				context);
		try {
			// A null map is replaced locally, so the sizes reach only the completion callback.
			if (parmsAcs == null) {
				parmsAcs = new HashMap<String, String>();
			}
			long ramSize = StorageUtil.getTotalRAM();
			parmsAcs.put("Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize",
					String.valueOf(ramSize));
			// If this lookup throws, the RAM entry is already in the caller's map, but failure is
			// reported instead of the result.
			long taltolMemorySize = StorageUtil.getTotalInternalMemorySize();
			parmsAcs.put("Device.X_JRM_TMC.CheckDiskDiagnostics.StorageSize",
					String.valueOf(taltolMemorySize));
			CheckResult checkResult = new CheckResult();
			checkResult.setResults(parmsAcs);
			mIDiagnosticsComponent.onCheckFinished(checkResult,
					"8 DIAGNOSTICS COMPLETE", parameterKey, isNeedUpload);
		} catch (Exception e) {
			LOG.error(e.getMessage());
			mIDiagnosticsComponent.onFailed(
					DiagnosticsConstance.DIAGNOSTIC_ERROR,
					"8 DIAGNOSTICS COMPLETE", parameterKey, isNeedUpload);
		}
	}

}

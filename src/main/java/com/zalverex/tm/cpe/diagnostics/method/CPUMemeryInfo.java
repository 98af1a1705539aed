/*
 * Runs a CPU and memory sampling diagnostic on the calling thread. It reads sample counts and
 * intervals from the parameter map, using 5 samples and 1 second when absent. It samples CPU first
 * and memory second, and writes each series back into the same map. The map then goes to
 * IDiagnosticsComponentImp as a finished check. The two static samplers are also called directly
 * by CpeHealthy with fresh maps.
 */
package com.zalverex.tm.cpe.diagnostics.method;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.zalverex.tm.cpe.diagnostics.IDiagnosticsComponentImp;
import com.zalverex.tm.cpe.diagnostics.util.HardwareInfoMationUtil;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CPUMemeryInfo {

  private static final JrmLogger LOG = JrmLoggerFactory
      .getInstance(CPUMemeryInfo.class);

  /**
   * Fallback sample count for both samplers, used when the count is missing, not all digits, or
   * zero.
   */
  private static final int DEFAULT_NUMBER = 5;

  public void execute(Map<String, String> parmsAcs, CpeContext context,
      String parameterKey, String taskId,
      boolean isNeedUpload) {
    IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(
        context);
    try {
      // A null map is replaced locally so the samplers have somewhere to write; the results then
      // reach only the completion callback.
      if (parmsAcs == null) {
        parmsAcs = new HashMap<String, String>();
      }

      // Missing keys fall back to "5" for counts and "1" for intervals; present values pass
      // through unchecked, and the samplers validate them.
      String testCPUNumber = parmsAcs
          .get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUNumber") == null ? String
          .valueOf(DEFAULT_NUMBER)
          : parmsAcs
              .get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUNumber")
              .toString();

      String cpuInterval =

      parmsAcs.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUInterval") == null ? "1"
          : parmsAcs
              .get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUInterval")
              .toString();

      String testMemeryNumber =

      parmsAcs
          .get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryNumber") == null ? String
          .valueOf(DEFAULT_NUMBER)
          : parmsAcs
              .get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryNumber")
              .toString();

      String memeryInterval =

      parmsAcs
          .get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryInterval") == null ? "1"
          : parmsAcs
              .get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryInterval")
              .toString();

      // The two runs are sequential and both sleep, so counts of 5 and intervals of 1 block for
      // about ten seconds in total.
      startCPUDiag(parmsAcs, testCPUNumber, cpuInterval);
      startMemeryDiag(parmsAcs, testMemeryNumber, memeryInterval);
      CheckResult checkResult = new CheckResult();
      checkResult.setResults(parmsAcs);
      mIDiagnosticsComponent.onCheckFinished(
          checkResult, "8 DIAGNOSTICS COMPLETE", parameterKey, isNeedUpload);
    } catch (Exception e) {
      // Any exception that escapes the samplers or reporting is logged and reported through
      // onFailed with the same status string.
      LOG.error(e.getMessage());
      mIDiagnosticsComponent.onFailed(
          0,
          "8 DIAGNOSTICS COMPLETE", parameterKey, isNeedUpload);
    }

  }

  static void startMemeryDiag(Map<String, String> parmsAcs, String testNumber,
      String interval) {
    StringBuilder memeryUtilization = new StringBuilder();
    int intTestNumber = DEFAULT_NUMBER;
    // Only ASCII digit strings are parsed: "-3", "2.5" or "" keep 5, and "0" also maps to 5; a
    // digit string too large for int makes parseInt throw here.
    if (Pattern.matches("[0-9]+", testNumber)) {
      intTestNumber = Integer.parseInt(testNumber) == 0 ? DEFAULT_NUMBER
          : Integer.parseInt(testNumber);
    }
    int intInterval = 1;
    if (Pattern.matches("[0-9]+", interval)) {
      intInterval = Integer.parseInt(interval) == 0 ? 1
          : Integer.parseInt(interval);
    }
    // Stays "0" if every sample fails; otherwise it holds MemTotal from the last successful read.
    String totalMemery = "0";
    for (int i = 1; i <= intTestNumber; i++) {

      try {
        Map<String, String> maps = HardwareInfoMationUtil.getMemoryInfo();
        totalMemery = maps.get("MemTotal");
        // Free memory counts MemFree plus Buffers plus Cached; a missing or non-numeric entry
        // throws, which skips this sample and its sleep.
        int freeMemery = Integer.parseInt(maps.get("MemFree"))
            + Integer.parseInt(maps.get("Buffers"))
            + Integer.parseInt(maps.get("Cached"));
        long time = System.currentTimeMillis();
        // Each sample appends "<millis>$<free>|", so the finished string ends with a trailing "|".
        memeryUtilization.append(time).append("$").append(freeMemery)
            .append("|");

        // The interval is in seconds, so an interval of 1 waits one second between samples.
        Thread.sleep(intInterval * 1000L);
      } catch (Exception e) {
        // Failed samples are only logged, so the loop still runs the full count, and the next
        // attempt starts without waiting.
        LOG.error(e.getMessage());
      }
    }
    parmsAcs.put("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults",
        memeryUtilization.toString());
    parmsAcs.put("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal",
        totalMemery);
  }

  static void startCPUDiag(Map<String, String> parmsAcs, String testNumber,
      String interval) {
    StringBuilder cpuUtilization = new StringBuilder();
    int intTestNumber = DEFAULT_NUMBER;
    // Same rules as the memory count: digits only, zero maps to 5, and an interval of zero maps to
    // 1 s.
    if (Pattern.matches("[0-9]+", testNumber)) {
      intTestNumber = Integer.parseInt(testNumber) == 0 ? DEFAULT_NUMBER
          : Integer.parseInt(testNumber);
    }
    int intInterval = 1;
    if (Pattern.matches("[0-9]+", interval)) {
      intInterval = Integer.parseInt(interval) == 0 ? 1
          : Integer.parseInt(interval);
    }
    // The sleep follows every sample, including the last, so even a single sample costs one full
    // interval.
    for (int i = 1; i <= intTestNumber; i++) {
      float cpu = HardwareInfoMationUtil.getCpuUtilization();
      long time = System.currentTimeMillis();
      // Two decimal places in the default locale, so 12.3456 becomes "12.35".
      DecimalFormat df = new DecimalFormat("0.00");
      cpuUtilization.append(time).append("$").append(df.format(cpu))
          .append("|");
      try {
        Thread.sleep(intInterval * 1000L);
      } catch (InterruptedException e) {
        // The interrupt is only printed; the loop carries on with the remaining samples and
        // sleeps.
        e.printStackTrace();
      }
    }
    parmsAcs.put("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults",
        cpuUtilization.toString());
  }
}

/*
 * Runs an IP ping diagnostic by calling the system ping command once per repetition and
 * summarising the replies as Device.LAN.IPPingDiagnostics values. execute hands the request map to
 * doPing, which reads the repetitions, host and timeout from it. doPing then writes the state,
 * maximum, minimum, average, success and failure counts back into that same map. The map is then
 * passed to onCheckFinished as the check result. pingMethod starts one ping process, and
 * parseResult takes the reply time from each output line.
 */
package com.zalverex.tm.cpe.diagnostics.method;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.zalverex.tm.cpe.core.settings.SettingsFactory;
import com.zalverex.tm.cpe.diagnostics.IDiagnosticsComponentImp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class IPPingCommand {
    private static String TAG = "IPPingCommand";

    /**
     * Holds the last single-ping time between pingMethod and doPing. It is reset to 0 once copied.
     */
    private long executeTime = 0;

    private static final String DEFAULT_HOST = "www.baidu.com";

    /**
     * Reassigned on every call; each instance has its own, so concurrent runs on different
     * instances keep their results apart.
     */
    private Map<String, String> rebackMap;

    /**
     * synchronized keeps one run per instance at a time while the fields are in use. The caller's
     * map is filled in place, so the caller sees the results after return. A null map is replaced
     * by a new one that only the check result sees.
     */
    public synchronized void execute(Map<String, String> mapParms, CpeContext context, String parameterKey, String taskId, boolean isNeedUpload) {

        IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(context);
        if (mapParms == null) {
            mapParms = new HashMap<String, String>();
        }
        rebackMap = mapParms;

        // The ping must finish before the CheckResult is built from rebackMap.
        doPing(mapParms, parameterKey, mIDiagnosticsComponent, isNeedUpload);

        CheckResult checkResult = new CheckResult();
        checkResult.setResults(rebackMap);
        mIDiagnosticsComponent.onCheckFinished(checkResult, "8 DIAGNOSTICS COMPLETE",
                parameterKey, isNeedUpload);

    }

    private void doPing(Map<String, String> paramsAcs, String parameterKey,
            IDiagnosticsComponentImp mIDiagnosticsComponent, boolean isNeedUpload) {
        // get NumberOfRepetitions from map
        String numberOfRepetitionsString = paramsAcs
                .get("Device.LAN.IPPingDiagnostics.NumberOfRepetitions") == null ? "5" : paramsAcs
                .get("Device.LAN.IPPingDiagnostics.NumberOfRepetitions");
        // A missing value means 5 tries. A value that is not all digits, such as "-2", means 1,
        // and "0" is raised to 1 so the array is never empty. More digits than an int holds make
        // parseInt throw.
        int numberOfRepetitionsInt = 1;
        if (Pattern.matches("[0-9]+", numberOfRepetitionsString)) {
            numberOfRepetitionsInt = Integer.parseInt(numberOfRepetitionsString) == 0 ? 1 : Integer
                    .parseInt(numberOfRepetitionsString);
        }

        // get Host from map; the default can be overridden through Settings
        String defaultHost = SettingsFactory.getSettings(null).getConfigStringValue("PING_DEFAULT_HOST", DEFAULT_HOST);
        // A missing or blank Host falls back to PING_DEFAULT_HOST from Settings. Any other value
        // is trimmed.
        String host = paramsAcs.get("Device.LAN.IPPingDiagnostics.Host") == null ? defaultHost : paramsAcs
                .get("Device.LAN.IPPingDiagnostics.Host").toString().trim();

        if (host.equals("")) {
            host = defaultHost;
        }
        // get Timeout from map
        String timeOutStr = paramsAcs.get("Device.LAN.IPPingDiagnostics.Timeout") == null ? "3"
                : paramsAcs.get("Device.LAN.IPPingDiagnostics.Timeout");

        // Timeout is read as whole seconds. A value that is not all digits keeps 3, and pingMethod
        // caps anything above 3.
        long timeOutInt = 3;
        if (Pattern.matches("[0-9]+", timeOutStr)) {
            timeOutInt = Integer.parseInt(timeOutStr);
        }

        // Failed attempts leave 0 in their slot, so after sorting, the successful replies are the
        // last success entries.
        long[] responseTimes = new long[numberOfRepetitionsInt];

        // Each repetition is a separate process, so the defaults take up to about 5 × 3 = 15
        // seconds.
        for (int i = 1; i <= numberOfRepetitionsInt; i++) {

            executeTime = pingMethod(host, timeOutInt);

            if (executeTime != 0) {
                responseTimes[i - 1] = executeTime;
                executeTime = 0;
            }

        }
        // Sorting puts the maximum at the end and the failures (0) first.
        Arrays.sort(responseTimes);

        long sumTime = 0;
        int success = 0;
        for (int i = 0; i < responseTimes.length; i++) {
            sumTime += responseTimes[i];
            if (responseTimes[i] > 0) {
                success = success + 1;
            }
        }

        if (success > 0) {
            rebackMap.put("Device.LAN.IPPingDiagnostics.DiagnosticsState", "Complete");
        } else {
            // A run with no reply at all reports this state, whatever the cause.
            rebackMap.put("Device.LAN.IPPingDiagnostics.DiagnosticsState",
                    "Error_CannotResolveHostName");
        }

        // With no replies, every slot is 0, so this is 0.
        rebackMap.put("Device.LAN.IPPingDiagnostics.MaximumResponseTime",
                String.valueOf(responseTimes[responseTimes.length - 1]));

        // The successes sit at the end after sorting, so index length - success holds the smallest
        // reply. For example, sorted [0, 10, 20] with 2 successes gives index 1, which is 10 ms.
        rebackMap.put("Device.LAN.IPPingDiagnostics.MinimumResponseTime",
                String.valueOf(success > 0 ? responseTimes[responseTimes.length - success] : 0));

        // The average divides by the successes. For example, 10 and 20 ms with one failure out of
        // 3 gives 30/2 = 15.
        rebackMap.put("Device.LAN.IPPingDiagnostics.AverageResponseTime",
                String.valueOf(success > 0 ? sumTime / success : 0));

        rebackMap.put("Device.LAN.IPPingDiagnostics.SuccessCount", String.valueOf(success));

        rebackMap.put("Device.LAN.IPPingDiagnostics.FailureCount",
                String.valueOf(numberOfRepetitionsInt - success));


    }

    /**
     * Runs a single ping and returns its response time in ms, 0 on failure.
     */
    private long pingMethod(String host, long timeOut) {
        // The -w deadline is capped at 3 seconds, so a requested 10 still pings for 3.
        timeOut=timeOut>3?3:timeOut;
        // host is passed as one argument so it cannot add further ping options
        String[] pingCommand = {"ping", "-c", "1", "-w", String.valueOf(timeOut), host};
        long responseTime = 0;
        Process process = null;

        InputStream input = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            process = Runtime.getRuntime().exec(pingCommand);
            input = process.getInputStream();
            isr = new InputStreamReader(input);
            br = new BufferedReader(isr);
            String line = null;

            // All output is read until the process closes it. The last line with a time wins, and
            // with -c 1 that is the only reply.
            while ((line = br.readLine()) != null) {
                long response = parseResult(line);
                if (response != 0) {
                    responseTime = response;
                }
            }

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }

        }
        return responseTime;
    }

    /**
     * Parses the "time=" value of a ping reply line.
     * 
     * @param string
     * @return response time in ms, at least 1 for a reply, 0 if none
     */
    private long parseResult(String string) {
        try {
            // Lines without icmp_seq, such as the summary lines, give 0. An "unreachable" line has
            // icmp_seq but no "time=", so it also gives 0.
            if (!string.contains("icmp_seq")) {
                return 0;
            }
            String[] strs = string.split("time=");
            if (strs.length <= 1) {
                return 0;
            }
            String[] ss = strs[1].split(" ");
            if (ss.length == 0) {
                return 0;
            } else {
                // Fractions are cut off: "time=0.45 ms" gives 0, which is raised to 1 so a fast
                // reply still counts as a success. A value that cannot be parsed is caught and
                // gives 0.
                long time = (long) Float.parseFloat(ss[0]);
                return time == 0 ? 1 : time;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}

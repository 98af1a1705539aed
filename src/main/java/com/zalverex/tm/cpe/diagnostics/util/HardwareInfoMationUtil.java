package com.zalverex.tm.cpe.diagnostics.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory and CPU figures read from /proc.
 */
public class HardwareInfoMationUtil {
    private static final String MEMINFO = "/proc/meminfo";

    private static final String STAT = "/proc/stat";

    private static final String[] MEMORY_KEYS = {
            "MemTotal", "MemFree", "Buffers", "Cached"
    };

    // Time between the two /proc/stat samples, in milliseconds.
    private static final long CPU_SAMPLE_INTERVAL = 100;

    /**
     * MemTotal, MemFree, Buffers and Cached from /proc/meminfo, in kB without the unit, e.g.
     * "MemTotal:  2048000 kB" gives "2048000". A key the file lacks is left out.
     */
    public static Map<String, String> getMemoryInfo() throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        // FileNotFoundException, an IOException, propagates to the caller.
        BufferedReader reader = new BufferedReader(new FileReader(MEMINFO));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                // A key that appears twice in the file keeps the value from its last line.
                for (String wanted : MEMORY_KEYS) {
                    if (wanted.equals(key)) {
                        result.put(key, line.substring(colon + 1).replace("kB", "").trim());
                    }
                }
            }
        } finally {
            reader.close();
        }
        return result;
    }

    /**
     * The share of CPU time spent busy (not idle or waiting for I/O) between two /proc/stat
     * samples, as a percentage from 0 to 100. Returns 0 if /proc/stat cannot be read.
     */
    public static float getCpuUtilization() {
        try {
            long[] first = readCpuTimes();
            // Two samples make the result a rate over this window. A single read would only give
            // totals since boot.
            Thread.sleep(CPU_SAMPLE_INTERVAL);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            // Prevents division by zero when the counters did not move during the interval.
            if (total <= 0) {
                return 0f;
            }
            // For example, total 200 and idle 150 gives 50 * 100 / 200 = 25.
            return (total - idle) * 100f / total;
        } catch (IOException e) {
            return 0f;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
            return 0f;
        }
    }

    /**
     * Total and idle jiffies from the "cpu" line: user nice system idle iowait irq softirq steal;
     * idle counts idle plus iowait.
     */
    private static long[] readCpuTimes() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(STAT));
        try {
            // Only the first line is read, which is the aggregate "cpu" line across all cores.
            String line = reader.readLine();
            String[] fields = line.trim().split("\\s+");
            long total = 0;
            // Guest times (fields 9 and 10) are already counted in user and nice.
            int last = Math.min(fields.length, 9);
            for (int i = 1; i < last; i++) {
                total += Long.parseLong(fields[i]);
            }
            // fields[0] is the "cpu" label, so fields[4] and fields[5] are idle and iowait.
            long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
            return new long[] {
                    total, idle
            };
        } finally {
            reader.close();
        }
    }
}

/*
 * Reports whether internal storage is nearly full by comparing the available size from StorageUtil
 * with a fixed threshold of 5 * 1024 = 5120.
 */
package com.zalverex.tm.cpe.monitor.monitortask;

import com.zalverex.tm.common.StorageUtil;

public class DeskMonitorTask {

    private static final int DISK_SIZE = 5;
    private static final int BLOCK_SIZE = 1024;

    /**
     * return if disk is almost full
     * @return
     */
    public static boolean isDeskFull() {
        long availSize = StorageUtil.getAvailableInternalMemorySize();
        return availSize < DISK_SIZE * BLOCK_SIZE;
    }
}

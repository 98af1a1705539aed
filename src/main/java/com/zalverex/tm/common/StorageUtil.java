package com.zalverex.tm.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.diagnostics.util.HardwareInfoMationUtil;

import java.io.File;
import java.io.IOException;

/**
 * Memory and storage sizes, all in kB.
 */
public class StorageUtil {
    private static final long KB = 1024;

    /**
     * The folder for the app-status file: the app's external files dir, or its files dir when
     * there is no external storage.
     */
    public static String getExternalPath(CpeContext cpeContext) {
        Context context = cpeContext.getAndroidContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }

    /**
     * MemTotal from /proc/meminfo.
     */
    public static long getTotalRAM() throws IOException {
        // If the MemTotal value is missing or is not a plain number, Long.parseLong throws
        // NumberFormatException.
        return Long.parseLong(HardwareInfoMationUtil.getMemoryInfo().get("MemTotal"));
    }

    /**
     * Size of the data partition.
     */
    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Multiplying in long before dividing keeps large sizes exact. For example, 1,000,000
        // blocks of 4096 bytes is 4,096,000,000 bytes, which is 4,000,000 kB.
        return stat.getBlockCountLong() * stat.getBlockSizeLong() / KB;
    }

    /**
     * Free space on the data partition that apps may use.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Available blocks leave out the blocks reserved for root, so this can be below the
        // free-block count.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / KB;
    }
}

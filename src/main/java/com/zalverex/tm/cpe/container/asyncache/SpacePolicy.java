package com.zalverex.tm.cpe.container.asyncache;

import java.io.File;

/**
 * used for choosing eject files if the disk-cache size oversteps user-defined size.
 */
public class SpacePolicy extends DiskCachePolicy {

    private int maxSizeInMb;

    private float percent;

    private long currentSizeInByte;

    private float currentPercent;

    private static final int KILO = 1024;

    /**
     * 
     * @param maxSize max capacity in Mega-Byte.
     */
    public SpacePolicy(int maxSize, float percent) {
        this.maxSizeInMb = maxSize;
        this.percent = percent;
    }

    /**
     * with a new file written to dist cache directory, add it's file size to the summary.
     * 
     */
    @Override
    public boolean eject(File file) {
        // Every file passed in adds to the running total, even one already held in memory, until
        // reset() clears it.
        long size = file.length();
        currentSizeInByte += size;
        boolean isInMemory = getCache().cache.containsKey(file.getName());
        if (isInMemory) {
            return false;
        }
        // Accumulated megabytes over the limit; 60 MB counted against maxSizeInMb 100 gives 0.6.
        currentPercent = convertToMb(currentSizeInByte) / maxSizeInMb;

        // Only a ratio strictly above percent ejects; reaching it exactly keeps the file.
        if (currentPercent > percent) {
            return true;
        }
        return false;
    }

    /**
     * Bytes to MBs transition.
     * 
     * @param size Original bytes number.
     * @return MBs
     */
    private float convertToMb(long size) {
        return (size / KILO / KILO);
    }

    /**
     * reset the vars.
     */
    @Override
    protected void reset() {
        currentPercent = 0;
        currentSizeInByte = 0;
    }

}

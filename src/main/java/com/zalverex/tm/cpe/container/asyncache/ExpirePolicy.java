/*
 * Ejects files whose last-modified time is older than a limit given in seconds and stored in
 * milliseconds, e.g. 3600 becomes 3,600,000.
 */
package com.zalverex.tm.cpe.container.asyncache;

import java.io.File;

public class ExpirePolicy extends DiskCachePolicy {
    private long mEpireTime;

    private static final int MILLIS_PER_SECOND = 1000;

    public ExpirePolicy(int timeInSeconds) {
        mEpireTime = (long) timeInSeconds * MILLIS_PER_SECOND;
    }

    @Override
    public boolean eject(File file) {
        // lastModified returns 0 for a missing file, so such a file always counts as expired.
        if (System.currentTimeMillis() - file.lastModified() > mEpireTime) {
            return true;
        }

        return false;
    }
}

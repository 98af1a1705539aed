package com.zalverex.tm.cpe.container.asyncache;

import java.io.File;

/**
 * Ejects files older than the given number of seconds, judged by their last-modified time.
 */
public class ExpirePolicy extends DiskCachePolicy {
    private int mEpireTime;

    private static final int CONSTANT_1000 = 1000;

    public ExpirePolicy(int timeInSeconds) {
        // This int multiply overflows for times above about 24.8 days (2147483 seconds).
        mEpireTime = timeInSeconds * CONSTANT_1000;
    }

    @Override
    public boolean eject(File file) {
        if (System.currentTimeMillis() - file.lastModified() > mEpireTime) {
            return true;
        }

        return false;
    }
}

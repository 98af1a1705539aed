/*
 * Base for disk eviction rules. eject decides whether a file should be deleted, and the cleaner
 * calls setCache and reset on each policy before every pass.
 */
package com.zalverex.tm.cpe.container.asyncache;

import java.io.File;

public abstract class DiskCachePolicy {
    private CacheBase mCache;

    public abstract boolean eject(File file);

    protected CacheBase getCache() {
        return mCache;
    }

    protected void setCache(CacheBase cache) {
        mCache = cache;
    }

    protected void reset(){

    }
}

/*
 * Generic memory cache that keeps values as soft references in a synchronized, access-ordered
 * LinkedHashMap of bounded size, with an optional disk root directory created at construction.
 * Subclasses read and change it only through the protected get, put, remove and clear methods.
 */
package com.zalverex.tm.cpe.container.asyncache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CacheBase<K, V> {
    private File cacheRoot = null;

    private int maxSize = 0;

    /**
     * Access order moves an entry to the end on each get. removeEldestEntry runs after each put
     * and drops the least recently used entry once the size exceeds maxSize, so with maxSize 100
     * the 101st key evicts the oldest.
     */
    protected Map<K, SoftReference<V>> cache =
            Collections.synchronizedMap(new LinkedHashMap<K, SoftReference<V>>(50, 0.75f, true) {
                protected boolean removeEldestEntry(Map.Entry eldest) {
                    if (size() > maxSize) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

    public CacheBase(File cacheRoot, int maxSize) {
        this.cacheRoot = cacheRoot;
        this.maxSize = maxSize;
        // If mkdirs fails, the root becomes null and subclasses treat the cache as memory-only; a
        // path that already exists is kept as the root without being checked.
        if (cacheRoot != null && !cacheRoot.exists()) {
            boolean canCreate = cacheRoot.mkdirs();
            if (!canCreate) {
                this.cacheRoot = null;
            }
        }
    }

    protected V get(K key) {
        SoftReference<V> ref = cache.get(key);
        // A reference cleared by GC returns null, the same as a missing key.
        return ref == null ? null : ref.get();
    }

    protected void put(K key, V value) {
        if (cache != null) {
            cache.put(key, new SoftReference<V>(value));
        }
    }

    protected void remove(K key) {
        if (cache != null) {
            cache.remove(key);
        }
    }

    // If you have used this cache when you set cache root.
    // please delete the directory manually. Or else flash memory
    // may be wasted.
    protected void clear() {
        if (cache != null) {
            cache.clear();
        }
    }

    protected File getCacheRoot() {
        return cacheRoot;
    }
}

/*
 * Two-level cache. In memory it keeps soft references in an LRU map keyed by the MD5 hex of the
 * key, and on disk it keeps one file per entry under the cache root, named by the same hash. init
 * creates the singleton and the static disk policies. writeCache stores in memory first and then
 * writes a Bitmap or Drawable as PNG or a Serializable through object streams. readCache falls
 * back to decoding from disk using a class hint. When written bytes pass a share of the size
 * limit, a background thread deletes the files the policies eject and then trims the oldest
 * entries.
 */
package com.zalverex.tm.cpe.container.asyncache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AsyncCache extends CacheBase<String, Object> {
    private static final int KILO = 1024;

    private static final String TAG = "AsyncCache";

    private static DiskCachePolicy spacePolicy = null;

    private static DiskCachePolicy expirePolicy = null;

    private static DiskCachePolicy[] policies;

    private static int maxSizeInMb;

    // Maintain 75% of maximum size when clears cache.
    private static float percent = 0.75f;

    /**
     * 1 - 0.75 - 0.05 = 0.2, so a clean starts once writes since the last clean exceed 20% of the
     * limit; with maxSize 10 MB that is just over 2 MB.
     */
    private static float runCleanFactor = 1.0f - percent - 0.05f;

    /**
     * Static and shared by all instances; writeCache resets it to zero when it starts a clean.
     */
    private static long bytesWrittenSinceLastClean = 0;

    /**
     * Set to true by readCache and to false only by a writeCache that succeeds, so a failed write
     * leaves it unchanged.
     */
    private boolean mIsLastActionRead = false;

    private static AsyncCache mCache;

    public static AsyncCache getInstance() {
        return mCache;
    }

    /**
     * Returns false without changes if an instance already has an existing root. maxSize <= 0
     * gives a memory-only cache with a null root. It returns true only when the root ends up as a
     * directory.
     */
    public static synchronized boolean init(String cacheRoot, int maxSize, int maxExpireTime) {
        if (mCache != null && mCache.getCacheRoot() != null && mCache.getCacheRoot().exists()) {
            // the async cache has been initialized before
            return false;
        }

        File folder = new File(cacheRoot);
        if (maxSize <= 0) {
            folder = null;
        } else {
            maxSizeInMb = maxSize;
            spacePolicy = new SpacePolicy(maxSizeInMb, percent);
            if (maxExpireTime > 0) {
                expirePolicy = new ExpirePolicy(maxExpireTime);
            }

            if (expirePolicy != null) {
                policies = new DiskCachePolicy[] {
                        spacePolicy, expirePolicy
                };
            } else {
                policies = new DiskCachePolicy[] {
                        spacePolicy
                };
            }
        }

        mCache = new AsyncCache(folder);
        File cacheFolder = mCache.getCacheRoot();
        if (cacheFolder != null && cacheFolder.isDirectory()) {
            return true;
        }

        return false;
    }

    /**
     * A memory miss, including a soft reference cleared by GC, goes to disk only when there is a
     * root; cl picks the decoder there.
     */
    public <T> T readCache(String key, Class<?> cl) {

        Object result = super.get(AsyncCache.md5(key));

        if (result == null) {
            if (getCacheRoot() != null) {
                // read from disk
                result = getFromDisk(key, cl);
            }
        }

        mIsLastActionRead = true;

        return (T)result;
    }

    /**
     * Values that are not Bitmap, Drawable or Serializable write no file, so the file length is 0
     * and the call returns true with the value only in memory.
     */
    public boolean writeCache(String key, Object value) {
        /* write to the memory */
        super.put(md5(key), value);

        if (getCacheRoot() == null) {
            return false;
        }

        /* write to the disk */
        File file = buildCachedPath(key);
        try {
            if (value instanceof Bitmap) {
                writeBitmap((Bitmap)value, file);
            } else if (value instanceof Drawable) {
                // A Drawable that is not a BitmapDrawable throws ClassCastException; the catch
                // deletes any partial file and returns false, but the memory entry stays.
                BitmapDrawable bd = (BitmapDrawable)value;
                Bitmap bmp = bd.getBitmap();
                writeBitmap(bmp, file);
            } else if (value instanceof Serializable) {
                FileOutputStream fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(value);
                oos.flush();
                oos.close();
            }
        } catch (Throwable e) {
            if (file.exists()) {
                // failed to write the file, delete the file.
                file.delete();
            }
            return false;
        }

        // the single file size can't more than 50% of the whole size.
        if (file != null && (file.length() > ((float)maxSizeInMb * 0.5f * 1024f * 1024f))) {
            // removeCache expects the already-hashed key, because it uses that key as both the map
            // key and the file name.
            removeCache(md5(key));
            return false;
        }

        bytesWrittenSinceLastClean += file.length();
        float factor = (float) bytesWrittenSinceLastClean / 1024 / 1024 / maxSizeInMb;
        if (factor > runCleanFactor) {
            // The counter is reset even when runClean skips because a clean is already in
            // progress.
            runClean(policies);
            bytesWrittenSinceLastClean = 0;
        }

        mIsLastActionRead = false;

        return true;
    }

    public void removeCache(String key) {
        super.remove(key);
        File file = new File(getCacheRoot(), key);
        if (file.exists()) {
            file.delete();
        }
    }

    public void clearCache() {
        super.clear();
        clearDirectory(getCacheRoot());
    }

    public void clearMemeryCache() {
        super.clear();
    }

    public boolean isLastActionRead() {
        return mIsLastActionRead;
    }

    private AsyncCache(File cacheRoot) {
        // The memory map holds at most 100 entries.
        super(cacheRoot, 100);

        // With a disk root, a clean runs at construction to apply the policies to files left from
        // earlier runs.
        if (null != cacheRoot && null != policies && policies.length > 0) {
            runClean(policies);
        }
    }

    private static boolean isInCleaning = false;

    /**
     * Each byte goes through toHexString without padding, e.g. 0x0a gives "a" not "0a", so names
     * are 16 to 32 characters; the raw key is returned if MD5 is unavailable, and getBytes uses
     * the platform default charset.
     */
    private static String md5(String s) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return s;
        }

        md.update(s.getBytes());

        byte[] digest = md.digest();

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {
            result.append(Integer.toHexString(0xff & digest[i]));
        }

        return result.toString();
    }

    private File buildCachedPath(String key) {
        return buildCachedPath(this.getCacheRoot(), key);
    }

    private static File buildCachedPath(File cacheRoot, String key) {
        return new File(cacheRoot, AsyncCache.md5(key));
    }

    /**
     * In the first pass each policy is bound to this cache and reset, and each file is deleted by
     * the first policy that ejects it. That pass leaves the memory entries in place.
     */
    private Runnable cleanTask = new Runnable() {

        @Override
        public void run() {
            setCleaning();

            if (getCacheRoot() == null) {
                return;
            }

            for (DiskCachePolicy policy : policies) {
                policy.setCache(AsyncCache.this);
                policy.reset();
            }

            File[] files = getCacheRoot().listFiles();
            if (files == null) {
                return;
            }

            for (File file : files) {
                check(file, policies);
            }

            // remove the files when it is necessary.
            files = getCacheRoot().listFiles();
            // Trimming runs only when the file count matches the memory entry count. It walks keys
            // from most to least recently used and adds up file sizes until they reach 75% of the
            // limit. It then removes the entry where it stopped and all older ones. Example: with
            // a 10 MB limit and newest files of 3, 3 and 2 MB, the running totals are 3, 6 and 8
            // MB. At 80% it stops, and the 2 MB file and everything older are removed.
            if (files != null && files.length == cache.size()) {

                long sizeInBytes = 0;
                // convert the max size from mb to bytes.
                long limits = maxSizeInMb * KILO * KILO;
                int size = cache.size();
                String[] paths = new String[size];
                AsyncCache.this.cache.keySet().toArray(paths);
                int index = size - 1;
                for (; index >= 0; index--) {
                    String path = paths[index];
                    File file = new File(getCacheRoot(), path);
                    if (file.exists()) {
                        sizeInBytes += file.length();
                        float rate = (float) sizeInBytes / limits;
                        if (rate >= percent) {
                            break;
                        }
                    }
                }

                for (; index >= 0; index--) {
                    removeCache(paths[index]);
                }
            }

            resetCleaning();

            return;
        }

        private void check(File file, DiskCachePolicy... policies) {
            for (DiskCachePolicy policy : policies) {
                boolean eject = policy.eject(file);
                if (eject) {
                    file.delete();
                    return;
                }
            }
        }
    };

    /**
     * The flag is static and is set by the cleaning thread itself, not by runClean before starting
     * it.
     */
    protected synchronized void setCleaning() {
        isInCleaning = true;
    }

    protected synchronized void resetCleaning() {
        isInCleaning = false;
    }

    protected void runClean(DiskCachePolicy... policies) {
        if (isInCleaning) {
            return;
        }

        Thread thread = new Thread(cleanTask);
        thread.start();
    }

    /**
     * Recurses into subdirectories and deletes only files, so the directories themselves remain.
     */
    private void clearDirectory(File dir) {
        if (dir != null && dir.exists() && dir.canWrite() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    clearDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
    }

    /**
     * A successful read puts the object back in memory. BitmapFactory or Drawable.createFromPath
     * can return null, and that null is cached and returned. OutOfMemoryError empties the memory
     * cache.
     */
    @SuppressWarnings("unchecked")
    private <T> T getFromDisk(String key, Class<?> cl) {
        Object obj = null;
        File file = buildCachedPath(key);
        if (!file.exists()) {
            return null;
        }

        try {
            if (isSubClass(cl, Bitmap.class)) {
                obj = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else if (isSubClass(cl, Drawable.class)) {
                obj = Drawable.createFromPath(file.getAbsolutePath());
            } else {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream in = new ObjectInputStream(fis);
                obj = in.readObject();
                in.close();
            }

            super.put(AsyncCache.md5(key), obj);
        } catch (Exception e) {
            Log.i(TAG, "reand cache failed", e);
            obj = null;
        } catch (OutOfMemoryError err) {
            Log.i(TAG, "reand cache failed:OutOfMemoryError", err);
            clearMemeryCache();
            obj = null;
        }

        return (T)obj;
    }

    private boolean isSubClass(Class<?> cl, Class<?> parent) {
        return parent.isAssignableFrom(cl);
    }

    /**
     * Buffer is 1024 * 1024 / 256 = 4096 bytes; PNG is lossless, so the quality value 100 has no
     * effect.
     */
    private void writeBitmap(Bitmap bmp, File file) throws Exception {
        BufferedOutputStream out =
                new BufferedOutputStream(new FileOutputStream(file), 1024 * KILO / 256);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
    }
}

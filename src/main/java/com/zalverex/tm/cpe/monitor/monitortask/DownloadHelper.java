package com.zalverex.tm.cpe.monitor.monitortask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalverex.tm.cpe.container.asyncache.AsyncCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images over HTTP for the message dialog and the lock screen.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    private static final String CACHE_DIR = "/data/cpe/files/imagecache";

    private static final int CACHE_MAX_MB = 10;

    private static final int TIMEOUT = 10000;

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap);
    }

    /**
     * Downloads and decodes the image at url, shrunk by sampleSize (4 keeps every fourth pixel
     * per side). With writeCache the image is first looked up in, and then stored to, the
     * AsyncCache under its url. Returns null on any failure.
     */
    public static Bitmap loadImageFromUrl(String url, int sampleSize, boolean writeCache) {
        AsyncCache cache = null;
        if (writeCache) {
            cache = getCache();
            Bitmap cached = cache.readCache(url, Bitmap.class);
            if (cached != null) {
                return cached;
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "load image " + url + " got " + conn.getResponseCode());
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream in = conn.getInputStream();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap != null && cache != null) {
                cache.writeCache(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "load image " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Nothing else initialises AsyncCache, so the first cached load does; if the folder cannot be
     * made the cache keeps to memory.
     */
    private static AsyncCache getCache() {
        if (AsyncCache.getInstance() == null) {
            AsyncCache.init(CACHE_DIR, CACHE_MAX_MB, 0);
        }
        return AsyncCache.getInstance();
    }
}

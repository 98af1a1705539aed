package com.zalverex.tm.cpe.monitor.monitortask;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

public class LoadImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private final String TAG = "LoadImageAsyncTask";
    private ImageView imageView;
    private String url;
    private int sampleSize = 1;
    private boolean writeCache;
    private Handler mHandler;
    private LoadImageCallBack callBack;

    @SuppressLint("NewApi")
    public LoadImageAsyncTask(ImageView imageView, String url, int sampleSize,
            boolean writeCache, Handler mHandler, LoadImageCallBack callBack) {
        this.imageView = imageView;
        this.url = url;
        this.sampleSize = sampleSize;
        this.writeCache = writeCache;
        this.mHandler = mHandler;
        this.callBack = callBack;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // load bitmap from the url.
        return DownloadHelper.loadImageFromUrl(url, sampleSize,
                writeCache);
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
        if (result == null) {
            Log.d(TAG, "没有图片....");
            if (callBack != null) {
                callBack.onFaild();
            }
        } else {
            Log.d(TAG, "设置图片显示....");
            imageView.post(new Runnable() {

                @Override
                public void run() {
                    imageView.setImageBitmap(result);
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }
            });
        }
    }
}

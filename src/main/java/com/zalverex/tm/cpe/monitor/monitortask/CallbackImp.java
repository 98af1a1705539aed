/*
 * Image-load callback bound to one ImageView: when a bitmap arrives it is shown in that view, and
 * when none arrives the case is only logged.
 */
package com.zalverex.tm.cpe.monitor.monitortask;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

class CallbackImp implements DownloadHelper.ImageCallback {
    private ImageView imageView;

    public CallbackImp(ImageView imageView) {
        super();
        this.imageView = imageView;
    }

    @Override
    public void imageLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            Log.d("DownloadPic", "没有图片");
        } else {
            Log.d("DownloadPic", "设置图片显示");
            imageView.setImageBitmap(bitmap);
        }

    }

}

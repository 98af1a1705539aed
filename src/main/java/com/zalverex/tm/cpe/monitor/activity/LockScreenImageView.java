/*
 * An ImageView that takes a bitmap through setBitMap and applies it as its image during the next
 * draw pass, then drops the pending reference.
 */
package com.zalverex.tm.cpe.monitor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>Description:     锁屏界面的背景图片的处理类</p>
 */
public class LockScreenImageView extends ImageView {
    /**
     * Pending image waiting for the next onDraw; null means there is nothing to apply.
     */
    private Bitmap bitMap;

    public LockScreenImageView(Context context) {
        super(context);
    }

    public LockScreenImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绘制时应用待显示的图片
     * 
     * @param canvas
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitMap != null) {
            setImageBitmap(bitMap);
            // setImageBitmap requests another redraw, so without this reset every draw would set
            // the same bitmap again and keep redrawing; the new image appears on that following
            // pass, since super.onDraw already ran.
            bitMap = null;
        }
    }

    /**
     * 设置下次绘制时显示的图片
     * 
     * @param bitMap
     */
    public void setBitMap(Bitmap bitMap) {
        this.bitMap = bitMap;
    }
}

package com.zalverex.tm.cpe.rpcmethod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text scrolls across as a marquee.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows text on one line and starts the marquee, repeating without end. The marquee runs
     * while the view is selected, so it needs no focus.
     */
    public void setScrollText(String text) {
        // MARQUEE ellipsizing only takes effect on a single-line TextView, so these two settings
        // go together.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setText(text);
        setSelected(true);
    }
}

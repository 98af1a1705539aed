package com.zalverex.tm.cpe.jetty.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalverex.tm.cpe.R;

/**
 * A short toast in the service_toast layout.
 */
public class IJettyToast {

    /**
     * Must run on a thread with a Looper, normally the main thread. The service_toast layout must
     * hold a TextView with id message.
     */
    public static void showQuickToast(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.service_toast, null);
        ((TextView) view.findViewById(R.id.message)).setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}

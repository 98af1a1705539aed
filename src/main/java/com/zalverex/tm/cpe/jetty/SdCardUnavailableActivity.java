package com.zalverex.tm.cpe.jetty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalverex.tm.cpe.R;
import com.zalverex.tm.cpe.jetty.util.IJettyToast;

/**
 * This Activity is displayed when the SD Card is not available/unmounted etc. It shows the user the
 * error condition and lets the SD Card state be checked again.
 */
public class SdCardUnavailableActivity extends Activity {
    /**
     * override the default onCreate(). Just configure the display and a callback for the button-press
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.screen_sd_unavailable);
        // Must follow setContentView, since the message view only exists once the layout is
        // inflated.
        refreshSDState();
        Button btn = (Button)findViewById(R.id.retry);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRetry(v);
            }
        });
    }

    /**
     * Utility method, creates an Intent for this activity and launches it.
     * 
     * @param context
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SdCardUnavailableActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context is expected to be an Activity.
        context.startActivity(intent);
    }

    /**
     * callback method from the button. Does nothing if the SD Card is available, otherwise shows a
     * toast and refreshes the displayed state.
     * 
     * @param v
     */
    public void doRetry(View v) {
        // Returns without a toast or refresh when storage is mounted; this method never closes the
        // screen itself.
        if (isExternalStorageAvailable()) return;
        IJettyToast.showQuickToast(this, "SD Not (yet) Available");
        refreshSDState();
    }

    /**
     * determines is Android is reporting External storage is available or not.
     * 
     * @return true=good, false=bad
     */
    public static boolean isExternalStorageAvailable() {
        // Only a writable mount counts; MEDIA_MOUNTED_READ_ONLY yields false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * reconfigure the TextView based on the current setting of the SD Card
     */
    private void refreshSDState() {
        TextView message = (TextView)findViewById(R.id.message);
        String header = "<b>External Media Unavailable</b>\n\n"
                + "The SD Card is a required part of i-jetty, and needs to be present, formatted, "
                + "mounted, <u>not</u> read-only, and with sufficient space to hold the temporary files "
                + "that i-jetty needs.\n\nPlease correct your SD-Card state.\n\n";
        // Read once so every branch tests the same state snapshot.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_REMOVED.equals(state)) {
            message.setText(header + "<b>MEDIA_REMOVED</b>\n\nPlease replace the SD Card and try again.");
        } else if (Environment.MEDIA_UNMOUNTED.equals(state)) {
            message.setText(header + "<b>MEDIA_UNMOUNTED</b>\n\nMedia is present, but not mounted.\n"
                    + "See your System Settings &gt; SD Card screen for mounting instructions.");
        } else if (Environment.MEDIA_CHECKING.equals(state)) {
            message.setText(header + "<b>MEDIA_CHECKING</b>\n\nMedia is present, but is being disk-checked by the OS.\n"
                    + "Please wait a few minutes for this process to finish and try again.");
        } else if (Environment.MEDIA_NOFS.equals(state)) {
            message.setText(header + "<b>MEDIA_NOFS</b>\n\n"
                    + "Media is present, but is blank or is using a filesystem type that "
                    + "is unsupported by the Android OS.");
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            message.setText(header + "<b>MEDIA_MOUNTED_READ_ONLY</b>\n\n"
                    + "Media is present, and mounted, but is read-only.\n"
                    + "Jetty requires a filesystem that it can write to.\n\n" + "Please correct and try again.");
        } else if (Environment.MEDIA_SHARED.equals(state)) {
            message
                    .setText(header
                            + "<b>MEDIA_SHARED</b>\n\n"
                            + "Media is present, but is unavailable to Jetty as it is currently involved in USB mass storage file sharing with a desktop.\n"
                            + "Complete your USB mass storage sharing and try again.");
        } else if (Environment.MEDIA_BAD_REMOVAL.equals(state)) {
            message.setText(header + "<b>MEDIA_BAD_REMOVAL</b>\n\n"
                    + "Media is not present, and the Android OS reports that it was removed unsafely.\n"
                    + "Please replace media, let Android check it, and try again.");
        } else if (Environment.MEDIA_UNMOUNTABLE.equals(state)) {
            message.setText(header + "<b>MEDIA_UNMOUNTABLE</b>\n\n" + "Media is present, but the Android OS cannot mount it.\n"
                    + "This typically happens if the filesystem or media is bad or corrupted.\n" + "Replace media and try again.");
        } else {
            // Catches every state not listed above, including MEDIA_MOUNTED, and shows the raw
            // state string.
            message.setText(header + String.format("<b>UNHANDLED ERROR</b>\n\n" + "Media state cannot be determined.\n"
                    + "State being reported by Android is <u>%s</u>", state));
        }

    }

}

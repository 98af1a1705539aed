/*
 * Shows a settings screen for the embedded Jetty server's connection parameters. It loads one of
 * two preference XML resources, chosen by the device's API level, and callers open it through
 * show.
 */
package com.zalverex.tm.cpe.jetty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zalverex.tm.cpe.R;

/**
 * Jetty editor activity. manage connection parameters for jetty library.
 */
public class IJettyEditor extends PreferenceActivity {
    private static final int FROYO_SDK_LEVEL = 8;

    @Override
    @SuppressLint("NewApi") public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A device reporting SDK_INT 7 loads ijetty_preference, while 8 or higher loads the froyo
        // variant.
        if (Build.VERSION.SDK_INT < FROYO_SDK_LEVEL) {
            addPreferencesFromResource(R.xml.ijetty_preference);
        } else {
            addPreferencesFromResource(R.xml.ijetty_preference_froyo);
        }
    }

    /**
     * Start this activity.
     * @param context caller context
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, IJettyEditor.class);
        context.startActivity(intent);
    }
}

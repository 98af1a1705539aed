package com.zalverex.tm.cpe.monitor.activity;

import android.app.Activity;

/**
 * This app's own placeholder HOME activity. UpgradTask disables it once an installed
 * "DefaultLaunch" app has become the preferred HOME.
 */
public class CoverActivity extends Activity {
}

/*
 * Writes a fixed version label to the Android debug log, tagged with this class's toString text.
 */
package com.ralrinia.tms;

import android.util.Log;

public class Version {
	public static final void showVersion() {
		Log.d(Version.class.toString(), "V2.0.1 20141230");
	}
}

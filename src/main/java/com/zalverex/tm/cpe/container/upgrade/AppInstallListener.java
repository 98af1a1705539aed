/*
 * Callback contract for package events, each method receiving the broadcast Intent that triggered
 * it.
 */
package com.zalverex.tm.cpe.container.upgrade;

import android.content.Intent;

public interface AppInstallListener {
    public void onAppAdd(Intent intent);

    public void onAppReplaced(Intent intent);

    public void onAppInstallFailed(Intent intent);
}

/*
 * Receives DownloadTask callbacks. Each progress update logs the local path and file name given to
 * the constructor, not the percentage itself, while exception codes are ignored.
 */
package com.zalverex.tm.cpe.softwaremodule.upgrand;

import android.util.Log;

/**
 * This Class is used to receive messages that DownloadTask sends.
 */
public class DownloadListener implements IDownloadListener {
    private String mLocalPath;
    private String mApkName;

    public DownloadListener(String localPath, String apkName) {
        mLocalPath = localPath;
        mApkName = apkName;
    }

    @Override
    public void onDownloadException(int what) {
        switch (what) {
        default:
        }
    }

    @Override
    public void onDownloadSizeChange(int size) {
        Log.i("DownloadListener", mLocalPath + " " + mApkName);
    }

}

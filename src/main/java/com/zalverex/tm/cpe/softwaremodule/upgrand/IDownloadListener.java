package com.zalverex.tm.cpe.softwaremodule.upgrand;

/**
 * This interface is a listener for receive messages that Class DownloadTask
 * send.
 */
public interface IDownloadListener {

    /**
     * Function is called as receiving exception from DownloadTask.
     * 
     * @param what
     *            Define exception type
     */
    void onDownloadException(int what);

    /**
     * Function is called as receiving downloading process change from
     * DownloadTask.
     * 
     * @param size
     *            Return process current size
     */
    void onDownloadSizeChange(int size);
}

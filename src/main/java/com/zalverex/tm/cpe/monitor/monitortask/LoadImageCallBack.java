/*
 * Callback with one success and one failure notification for image loading.
 */
package com.zalverex.tm.cpe.monitor.monitortask;

public interface LoadImageCallBack {
    void onSuccess();

    void onFaild();
}

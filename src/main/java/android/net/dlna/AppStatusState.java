/*
 * Lists the download and install stages an app status can report.
 */
package android.net.dlna;

public enum AppStatusState {
    APP_STATUS_DOWNLOADING,
    APP_STATUS_DOWNLOAD_FINISH,
    APP_STATUS_DOWNLOAD_FAIL,
    APP_STATUS_INSTALLING,
    APP_STATUS_INSTALL_FINISH,
    APP_STATUS_INSTALL_FAIL,
}

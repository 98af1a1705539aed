/*
 * Callbacks in success and failure pairs for install, update, uninstall, start and stop. Only
 * install and update also pass a check item and the cancancelDiagnostics text, and only
 * onInstallFailed passes an int error code.
 */
package com.zalverex.tm.cpe.core.manager.listener;

public interface OperatorListner {
    void onInstallSuccess(String operation, String checkItem, String cancancelDiagnostics);

    void onInstallFailed(String operation, String checkItem, String cancancelDiagnostics, int error);

    void onUpdateSuccess(String operation, String checkItem, String cancancelDiagnostics);

    void onUpdateFailed(String operation, String checkItem, String cancancelDiagnostics);

    void onUninstallSuccess(String operation);

    void onUninstallFailed(String operation);

    void onStartSuccess(String operation);

    void onStartFailed(String operation);

    void onStopSuccess(String operation);

    void onStopFailed(String operation);
}

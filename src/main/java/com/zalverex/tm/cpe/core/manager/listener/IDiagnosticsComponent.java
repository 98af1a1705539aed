/*
 * Callback for a diagnostics check, which ends either with a CheckResult or with an int error
 * code, tagged with action and check item.
 */
package com.zalverex.tm.cpe.core.manager.listener;

import com.zalverex.tm.cpe.core.manager.mode.diagnostics.CheckResult;

public interface IDiagnosticsComponent {
    void onCheckFinished(CheckResult result, String action, String checkItem, boolean cancancelDiagnostics);

    void onFailed(int error, String action, String checkItem, boolean cancancelDiagnostics);
}

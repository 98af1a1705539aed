/*
 * Turns an ACS log-upload request into a message for another process. The LogTag parameter becomes
 * the message data, the message is inserted through the Android ContentResolver, and the ACS is
 * then told the transfer finished. The upload itself is not done here. onCheckFinished runs with
 * an empty result map right after the message is stored. Any exception along the way goes to
 * onFailed with DIAGNOSTIC_ERROR instead.
 */
package com.zalverex.tm.cpe.diagnostics.method;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.zalverex.tm.cpe.diagnostics.IDiagnosticsComponentImp;
import com.zalverex.tm.cpe.diagnostics.util.DiagnosticsConstance;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.util.HashMap;
import java.util.Map;

import sylelor.provider.SylelorStore;
import sylelor.provider.metadata.Msg;

/**
 * Asks a separate log service, via a Sylelor message, to upload logs, then reports "7 TRANSFER
 * COMPLETE".
 */
public class LOGUploadHTTP {
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(LOGUploadHTTP.class);

    public void execute(final Map parmsAcs, final CpeContext context, final String parameterKey,
                        final String taskId, boolean isNeedUpload) {
        LOG.info("===========LOGUploadHTTP=============CpeContext " + context);
        IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(context);
        // A missing LogTag is sent as an empty string.
        String logTag = parmsAcs.get("Device.X_JRM_TMC.LogDiagnostics.LogTag") == null ? "" :
                parmsAcs.get("Device.X_JRM_TMC.LogDiagnostics.LogTag").toString();
        LOG.info("cpe log tag: " + logTag);
        CheckResult checkResult = new CheckResult();
        checkResult.setResults(new HashMap<String, String>());
        try {

            Msg msg = new Msg();
            msg.mTitle = "Put command to upload log.";
            msg.mUserId = "cpe3";
            msg.mSource = 3;
            msg.mCategory = 14;
            msg.mData = logTag;

            SylelorStore.Messages.putMessage(context.getAndroidContext().getContentResolver(), msg);
            LOG.debug("notify to inform upload log file success... " + msg.mData);
            // Completion is reported as soon as the message is stored, without waiting for the
            // upload.
            mIDiagnosticsComponent.onCheckFinished(checkResult, "7 TRANSFER COMPLETE",
                    parameterKey, isNeedUpload);
            LOG.debug("call acs upload log file success");
        } catch (Exception e) {
            LOG.error("LOGUpload error:" + e.getMessage());
            mIDiagnosticsComponent.onFailed(DiagnosticsConstance.DIAGNOSTIC_ERROR,
                    "7 TRANSFER COMPLETE", parameterKey, isNeedUpload);
        }
    }
}

/*
 * Reports the outcome of a diagnostics run back to the ACS through the CpeContext's ACS agent.
 * Both callbacks do nothing unless isNeedUpload is true. onCheckFinished first stores the results
 * in the LocalConfigManager and then sends an Inform, while onFailed sends the Inform alone. Each
 * Inform carries the given event code and a single Device.ManagementServer.ParameterKey parameter.
 */
package com.zalverex.tm.cpe.diagnostics;

import com.zalverex.tm.cpe.autoconfig.ModifiableParameterNode;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.listener.IDiagnosticsComponent;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * implementation listener of diagnosticscomponent.
 * 
 */
public class IDiagnosticsComponentImp implements IDiagnosticsComponent {

    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(IDiagnosticsComponentImp.class);

    private CpeContext mContext;

    /**
     * Looked up from the context on every onCheckFinished call rather than in the constructor.
     */
    private LocalConfigManager localConfigManager;

    /**
     * IDiagnosticsComponentImp constructor.
     * 
     * @param context
     *            CpeContext
     */
    public IDiagnosticsComponentImp(CpeContext context) {
        mContext = context;
    }

    /**
     * when check finished
     * 
     * @param checkResult
     *            CheckResult
     * @param eventKey
     *            String
     * @param parameterKey
     *            String
     * @param isNeedUpload
     *            boolean
     */
    @Override
    public void onCheckFinished(final CheckResult checkResult, String eventKey, final String parameterKey,
            boolean isNeedUpload) {
        // With isNeedUpload false nothing is stored or reported; nativeDiagnostics runs always
        // pass false.
        if (!isNeedUpload) {
            return;
        }
        if (mContext == null) {
            LOG.debug("CpeContext is null");
            return;
        }
        Map<String, String> resultMap = checkResult.getResults();
        // Results of a full diagnosis run are neither stored nor reported here.
        if ((resultMap.get("Device.X_JRM_TMC.LogDiagnostics.FileType") != null)
                && resultMap.get("Device.X_JRM_TMC.LogDiagnostics.FileType").equals(
                        "X Jrm Full Diagnosis Log")) {
            return;
        }
        localConfigManager = mContext.getManager(LocalConfigManager.class);
        Iterator<Map.Entry<String, String>> it = resultMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String name = entry.getKey();
            String value = entry.getValue();
            LOG.info("onCheckFinished:" + name + ":" + value);
        }
        try {
            // Results are written before the Inform is sent, and an exception from either step is
            // only logged, so a failed write also skips the Inform.
            localConfigManager.setParameterValues(resultMap);

            InformRequest.EventStruct event = new InformRequest.EventStruct();
            event.setEventCode(eventKey);
            List<ParameterNode> params = new ArrayList<ParameterNode>();
            ModifiableParameterNode pk = new ModifiableParameterNode();
            pk.setName("Device.ManagementServer.ParameterKey");
            // Echoes the ParameterKey received with the request; it is null for runs started
            // without one.
            pk.setValue(parameterKey);
            params.add(pk);
            mContext.getAcsAgent().callAcsInform(event, params, null, true);
            LOG.info("onCheckFinished");
        } catch (Exception e) {
            LOG.error("Exception:" + e.getMessage());
        }
    }

    /**
     * error
     * 
     * @param type
     *            int
     * @param eventKey
     *            String
     * @param parameterKey
     *            String
     * @param isNeedUpload
     *            boolean
     */
    @Override
    public void onFailed(int type, String eventKey, String parameterKey, boolean isNeedUpload) {
        // A failed run sends the same Inform as a finished one but writes no results, so only the
        // event code and ParameterKey reach the ACS.
        if (!isNeedUpload) {
            return;
        }
        try {
            InformRequest.EventStruct event = new InformRequest.EventStruct();
            event.setEventCode(eventKey);
            List<ParameterNode> params = new ArrayList<ParameterNode>();
            ModifiableParameterNode pk = new ModifiableParameterNode();
            pk.setName("Device.ManagementServer.ParameterKey");
            pk.setValue(parameterKey);
            params.add(pk);
            mContext.getAcsAgent().callAcsInform(event, params, null, true);
            LOG.info("onCheckFinished");
        } catch (Exception e) {
            // Errors from the Inform call are logged here and never reach executeDiagnostics.
            LOG.error("Exception:" + e.getMessage());
        }

        LOG.debug("DiagnosticsComponent onFailed");
    }

}

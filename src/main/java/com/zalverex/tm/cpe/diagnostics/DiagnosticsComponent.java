/*
 * Receives TR-069 SetParameterValues and Reboot RPC broadcasts from the CpeContext and turns them
 * into diagnostics runs. Changed parameter names are grouped by prefix into one CheckParam per
 * command, and each command runs on its own thread through diagnostics. executeDiagnostics then
 * loads the matching class from the method package by reflection and calls its execute. Failures
 * go to an IDiagnosticsComponentImp, which reports them to the ACS only when the run came from an
 * ACS request. setContext must be called before onStart, because listener registration uses the
 * context.
 */
package com.zalverex.tm.cpe.diagnostics;

import com.zalverex.tm.cpe.core.CpeComonent;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.CpeRpcMethodListener;
import com.zalverex.tm.cpe.core.manager.DiagnosticsManager;
import com.zalverex.tm.cpe.core.manager.mode.diagnostics.CheckParam;
import com.zalverex.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.zalverex.tm.cpe.diagnostics.method.FullDiagnostics;
import com.zalverex.tm.cpe.diagnostics.method.Reboot;
import com.zalverex.tm.cpe.diagnostics.util.DiagnosticsConstance;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Diagnostics Component .which will perform all diagnostics methods. 1. Disk
 * 2. Ping 3. UploadLog 4. CPU/Memory
 * 
 */
public class DiagnosticsComponent extends CpeComonent implements DiagnosticsManager {
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(DiagnosticsComponent.class);

    /**
     * Replaced with a new instance at every diagnostics or nativeDiagnostics call;
     * executeDiagnostics uses it only to report failures.
     */
    private IDiagnosticsComponentImp mIDiagnosticsComponentImp;

    private CpeContext mContext;

    @Override
    protected void onStart() throws Exception {
        super.onStart();
        // Registration dereferences mContext, so setContext must already have run.
        registerTr069Listener();
    }

    @Override
    public void setContext(CpeContext context) {
        mContext = context;
    }

    @Override
    public Map<String, String> nativeDiagnostics(Map<String, String> nativeParmsList, String methodName) {
        // Local runs pass no parameter key, task id or event code and disable upload, so a failure
        // reaches onFailed but is only logged.
        mIDiagnosticsComponentImp = new IDiagnosticsComponentImp(mContext);
        executeDiagnostics(nativeParmsList, null, null, methodName, null, false);
        // Returns the same map object that was handed to the method's execute, so whatever execute
        // writes into it is visible to the caller.
        return nativeParmsList;
    }

    @Override
    public void diagnostics(CheckParam param, String parameterKey, String taskId) {
        mIDiagnosticsComponentImp = new IDiagnosticsComponentImp(mContext);
        // A null command key becomes an empty string, which makes the reflective lookup throw
        // ClassNotFoundException and report UNKNOWN_COMMANDER.
        String key = param.getCommandKey() == null ? "" : param.getCommandKey();
        String eventKey;
        // Every command reports 8 DIAGNOSTICS COMPLETE except LOGUploadHTTP, which reports 7
        // TRANSFER COMPLETE.
        eventKey = "8 DIAGNOSTICS COMPLETE";
        if (key.equals("LOGUploadHTTP")) {
            eventKey = "7 TRANSFER COMPLETE";
        }
        Map<String, String> parmsAcs = param.getParams();
        // isNeedUpload is true here, so a failure triggers an Inform to the ACS with the chosen
        // event code.
        executeDiagnostics(parmsAcs, parameterKey, taskId, key, eventKey, true);
    }

    /**
     * Looks up the diagnostics method class by key and invokes its execute method.
     */
    private void executeDiagnostics(Map<String, String> parmsAcs, String parameterKey, String taskId, String key,
            String eventKey, boolean isNeedUpload) {
        try {
            CheckResult checkResult = new CheckResult();
            // The command key is the simple class name: for example, IPPingCommand loads
            // com.zalverex.tm.cpe.diagnostics.method.IPPingCommand. The class needs a no-argument
            // constructor and a declared execute(Map, CpeContext, String, String, boolean).
            Class<?> clazz = Class.forName("com.zalverex.tm.cpe.diagnostics.method." + key);
            Object methodObject = clazz.newInstance();
            Method execute = clazz.getDeclaredMethod("execute", Map.class,
                    CpeContext.class, String.class, String.class, boolean.class);
            // Runs synchronously on the calling thread; an exception thrown inside execute arrives
            // wrapped by reflection and lands in the generic catch.
            execute.invoke(methodObject, parmsAcs, mContext, parameterKey, taskId, isNeedUpload);
            checkResult.setResults(parmsAcs);
        } catch (ClassNotFoundException e1) {
            LOG.error("ClassNotFoundException:" + e1.getMessage());
            // Reached when no class exists for the key, including an empty or misspelled command
            // key.
            mIDiagnosticsComponentImp.onFailed(DiagnosticsConstance.UNKNOWN_COMMANDER, eventKey, parameterKey,
                    isNeedUpload);
        } catch (Exception e) {
            LOG.error("Exception:" + e.getMessage());
            // Covers a missing execute method, a failed instantiation and errors thrown by
            // execute, all reported as OTHER_ERROR.
            mIDiagnosticsComponentImp.onFailed(DiagnosticsConstance.OTHER_ERROR, eventKey, parameterKey, isNeedUpload);
        }
    }

    /**
     * registerTr069Listener.
     */
    private void registerTr069Listener() {
        LOG.info("===DiagnosticsComponent registerTr069Listener====");
        // Only changes to these parameter names are delivered to onReceive; their prefixes are
        // what the is*Commander methods match on.
        mContext.registerTr069Listener(new CpeRpcMethodListener("tr069.rpcmethod.setparametervalues",
                new String[] {
                        "Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize",
                        "Device.X_JRM_TMC.CheckDiskDiagnostics.StorageSize",
                        "Device.LAN.IPPingDiagnostics.DiagnosticsState",
                        "Device.LAN.IPPingDiagnostics.Host",
                        "Device.LAN.IPPingDiagnostics.NumberOfRepetitions",
                        "Device.LAN.IPPingDiagnostics.Timeout",
                        "Device.LAN.IPPingDiagnostics.DataBlockSize",
                        "Device.LAN.IPPingDiagnostics.DSCP",
                        "Device.LAN.IPPingDiagnostics.SuccessCount",
                        "Device.LAN.IPPingDiagnostics.AverageResponseTime",
                        "Device.LAN.IPPingDiagnostics.MinimumResponseTime",
                        "Device.LAN.IPPingDiagnostics.MaximumResponseTime",
                        "Device.X_JRM_TMC.LogDiagnostics.LogLevel",
                        "Device.X_JRM_TMC.LogDiagnostics.LogTag",
                        "Device.X_JRM_TMC.LogDiagnostics.LogFormat",
                        "Device.X_JRM_TMC.LogDiagnostics.LogSize",
                        "Device.X_JRM_TMC.LogDiagnostics.LogServerURL",
                        "Device.X_JRM_TMC.LogDiagnostics.ExtCommand",
                        "Device.X_JRM_TMC.LogDiagnostics.FileType",
                        "Device.X_JRM_TMC.LogDiagnostics.LogFileName",
                        "Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUNumber",
                        "Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUInterval",
                        "Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults",
                        "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryNumber",
                        "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryInterval",
                        "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults",
                        "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal",
                        "Device.X_JRM_TMC.BOOT_STRAP_SETTING.BootStartTIME" }) {

            @Override
            public void onReceive(Map<String, String> changedMaps, final String parameterKey, final String taskId) {
                LOG.info("CPEConstants.RPC_METHOD_BOARDCAST_SETPARAMETERVALUES===changedMaps" + changedMaps);
                final List<CheckParam> checkParms = new ArrayList<CheckParam>();
                // A missing FileType defaults to the vendor log path, so ordinary ping, disk or
                // CPU changes take it; any other FileType value runs neither branch.
                String fileTyle = changedMaps.get("Device.X_JRM_TMC.LogDiagnostics.FileType") == null ? "4 Vendor Log File"
                        : changedMaps.get("Device.X_JRM_TMC.LogDiagnostics.FileType");

                if (fileTyle.equals("4 Vendor Log File")) {
                    LOG.info("=========4 Vendor Log File=========");
                    Iterator<Map.Entry<String, String>> iterator = changedMaps.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String key = entry.getKey().toString();
                        // Each key matches at most one prefix, and further keys of the same group
                        // reuse the existing CheckParam. For example, Host, Timeout and
                        // LogServerURL yield two entries, IPPingCommand and LOGUploadHTTP.
                        isDiskCommander(key, checkParms, changedMaps) ;
                        isIPPingCommander(key, checkParms, changedMaps) ;
                        isUploadLogCommander(key, checkParms, changedMaps) ;
                        isCPUInfoCommander(key, checkParms, changedMaps) ;
                    }
                    for (final CheckParam checkParam : checkParms) {
                        // One thread per command, so the commands run concurrently and onReceive
                        // returns without waiting for them.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                diagnostics(checkParam, parameterKey, taskId);
                                LOG.info("checkParam : " + checkParam.getCommandKey());
                            }
                        };
                        thread.start();
                    }
                } else if (fileTyle.equals("X Jrm Full Diagnosis Log")) {
                    LOG.info("=========X Jrm Full Diagnosis Log=========");
                    // Runs on the listener's own thread with upload disabled.
                    new FullDiagnostics().execute(changedMaps, mContext, parameterKey, taskId, false);
                }
                // The boot time is only logged; no system time is set.
                String time = changedMaps.get("Device.X_JRM_TMC.BOOT_STRAP_SETTING.BootStartTIME");
                if (StringUtils.isNotEmpty(time)) {
                    LOG.info("=========SET SYSTEM TIME=========" + time);
                    LOG.info("cpe is no need to set time");
                }
            }

        });

        mContext.registerTr069Listener(new CpeRpcMethodListener("tr069.rpcmethod.reboot") {
            @Override
            public void onReceive(Map<String, String> changedMaps, String parameterKey, String taskId) {
                LOG.info("reveive CPEConstants.RPC_METHOD_BOARDCAST_REBOOT");
                try {
                    if (mContext != null) {
                        // Reboot is attempted only when a context exists; its exceptions are
                        // logged and not reported further.
                        new Reboot().execute(null, mContext, parameterKey);
                    }
                } catch (Exception e) {
                    LOG.error("Reboot error :" + e.getMessage());
                }

            }
        });

    }

    /**
     * Adds at most one Disk entry and attaches no params to it; returns whether the key belonged
     * to this group.
     */
    private boolean isDiskCommander(String parameterKey, final List<CheckParam> checkParms, Map<String, String> changedMaps) {
        if (parameterKey.startsWith("Device.X_JRM_TMC.CheckDiskDiagnostics")) {
            CheckParam checkParm = selectCheckParamFromList(checkParms, "Disk");
            if (checkParm == null) {
                checkParm = new CheckParam();
                checkParm.setCommandKey("Disk");
                checkParms.add(checkParm);
            }
            return true;
        }
        return false;
    }

    /**
     * Attaches the whole changedMaps, not only the ping keys, when the IPPingCommand entry has no
     * params yet; returns whether the key belonged to this group.
     */
    private boolean isIPPingCommander(String parameterKey, final List<CheckParam> checkParms, Map<String, String> changedMaps) {
        if (parameterKey.startsWith("Device.LAN.IPPingDiagnostics")) {
            CheckParam checkParm = selectCheckParamFromList(checkParms, "IPPingCommand");
            if (checkParm == null) {
                checkParm = new CheckParam();
                checkParm.setCommandKey("IPPingCommand");
                checkParms.add(checkParm);
            }
            if (checkParm.getParams() == null) {
                checkParm.setParams(changedMaps);
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern for LogDiagnostics keys, producing one LOGUploadHTTP entry that diagnostics
     * later maps to the transfer-complete event.
     */
    private boolean isUploadLogCommander(String parameterKey, final List<CheckParam> checkParms, Map<String, String> changedMaps) {
        if (parameterKey.startsWith("Device.X_JRM_TMC.LogDiagnostics")) {
            CheckParam checkParm = selectCheckParamFromList(checkParms, "LOGUploadHTTP");
            if (checkParm == null) {
                checkParm = new CheckParam();
                checkParm.setCommandKey("LOGUploadHTTP");
                checkParms.add(checkParm);
            }
            if (checkParm.getParams() == null) {
                checkParm.setParams(changedMaps);
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern for CPUMemoryDiagnostics keys, producing one CPUMemeryInfo entry.
     */
    private boolean isCPUInfoCommander(String parameterKey, final List<CheckParam> checkParms, Map<String, String> changedMaps) {
        if (parameterKey.startsWith("Device.X_JRM_TMC.CPUMemoryDiagnostics")) {
            CheckParam checkParm = selectCheckParamFromList(checkParms, "CPUMemeryInfo");
            if (checkParm == null) {
                checkParm = new CheckParam();
                checkParm.setCommandKey("CPUMemeryInfo");
                checkParms.add(checkParm);
            }
            if (checkParm.getParams() == null) {
                checkParm.setParams(changedMaps);
            }
            return true;
        }
        return false;
    }

    /**
     * Linear search by command key that returns null when no entry matches; entries come only from
     * the is*Commander methods, each of which sets the key before adding.
     */
    private CheckParam selectCheckParamFromList(List<CheckParam> checkParms, String commanderKey) {
        Iterator<CheckParam> iterator = checkParms.iterator();
        while (iterator.hasNext()) {
            CheckParam checkParam = iterator.next();
            String key = checkParam.getCommandKey();
            if (key.equals(commanderKey)) {
                return checkParam;
            }
        }
        return null;
    }
}

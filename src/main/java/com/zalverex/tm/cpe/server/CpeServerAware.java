package com.zalverex.tm.cpe.server;

import com.zalverex.tm.cpe.core.AcsAgent;
import com.zalverex.tm.cpe.core.CpeComonent;
import com.zalverex.tm.cpe.core.CpeInitWorker;
import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.manager.CpeManager;
import com.zalverex.tm.cpe.core.settings.Settings;

/**
 * Interface for component providers.
 */
public interface CpeServerAware {

    /**
     * The CPE Settings are injected at first.
     * @param settings the instance of Settings
     */
    void injectSettings(Settings settings);

    /**
     * Inject a CpeManager.
     * @param component the CpeManager.
     * @param managerInterface the interface of the component.
     */
    void injectComponent(CpeComonent component, Class<? extends CpeManager> managerInterface);

    /**
     * inject a CpeRpcMethodHandler. It can be called by CpeServer receiver an RPC.
     * @param cpeMethodName the name of the RPC
     * @param cpeMethod the CpeRpcMethodHandler.
     */
    void injectCpeRpcMethod(String cpeMethodName, CpeRpcMethodHandler cpeMethod);

    /**
     * the interactive framework between Acs and Cpe, transceive the message.
     * @param acsAgent the AcsAgent.
     */
    void injectAcsAgent(AcsAgent acsAgent);

    /**
     * inject the CpeInitWorker.
     * @param cpeInitWorker the CpeInitWorker.
     */
    void injectCpeInitWorker(CpeInitWorker cpeInitWorker);
}

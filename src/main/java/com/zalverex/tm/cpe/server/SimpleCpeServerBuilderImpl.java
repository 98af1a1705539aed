/*
 * Supplies the default parts that CpeServerBuilder.build asks for, in its order: settings,
 * components, ACS agent, RPC handlers, then other. Settings come first from the settings factory,
 * using the server's Android context. The components include the six managers that
 * CpeServer.onStart checks for, and the init worker that onStart uses. The ACS agent gets a TR-069
 * connection built on the server itself, and fourteen RPC handlers are registered by name.
 */
package com.zalverex.tm.cpe.server;

import com.zalverex.tm.cpe.autoconfig.AutoConfigComponent;
import com.zalverex.tm.cpe.core.AcsAgent;
import com.zalverex.tm.cpe.core.CpeInitWorker;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.DiagnosticsManager;
import com.zalverex.tm.cpe.core.manager.ImageManager;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.MonitorManager;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.core.manager.SoftwaremoduleManager;
import com.zalverex.tm.cpe.core.settings.SettingsFactory;
import com.zalverex.tm.cpe.diagnostics.DiagnosticsComponent;
import com.zalverex.tm.cpe.image.ImageComponent;
import com.zalverex.tm.cpe.monitor.MonitorComonent;
import com.zalverex.tm.cpe.rpcmethod.AddObject;
import com.zalverex.tm.cpe.rpcmethod.ChangeDUState;
import com.zalverex.tm.cpe.rpcmethod.DeleteObject;
import com.zalverex.tm.cpe.rpcmethod.Download;
import com.zalverex.tm.cpe.rpcmethod.FactoryReset;
import com.zalverex.tm.cpe.rpcmethod.FactoryVersionReset;
import com.zalverex.tm.cpe.rpcmethod.GetParameterAttributes;
import com.zalverex.tm.cpe.rpcmethod.GetParameterNames;
import com.zalverex.tm.cpe.rpcmethod.GetParameterValues;
import com.zalverex.tm.cpe.rpcmethod.GetRPCMethods;
import com.zalverex.tm.cpe.rpcmethod.MessageNotify;
import com.zalverex.tm.cpe.rpcmethod.Reboot;
import com.zalverex.tm.cpe.rpcmethod.SetParameterAttributes;
import com.zalverex.tm.cpe.rpcmethod.SetParameterValues;
import com.zalverex.tm.cpe.softwaremodule.SoftwareModuleComponent;
import com.zalverex.tm.cpe.tr069.connection.Tr069Connection;
import com.zalverex.tm.cpe.tr069.connection.Tr069ConnectionImpl;
import com.zalverex.tm.cpe.webserver.CpeNotifyInterfaceComponent;
import com.zalverex.tm.cpe.webserver.JettyServer;

public class SimpleCpeServerBuilderImpl extends CpeServerBuilder {

    @Override
    protected void assembleSettings(CpeServer server) {
        server.injectSettings(SettingsFactory.getSettings(server.getAndroidContext()));
    }

    @Override
    protected void assembleAcsAgent(CpeServer server) {
        AcsAgent acsAgent = new AcsAgent();
        // The connection is built on the server, so it can reach the server's settings and
        // components.
        Tr069Connection tr069Connection = new Tr069ConnectionImpl(server);
        acsAgent.setTr069Connection(tr069Connection);

        server.injectAcsAgent(acsAgent);
    }

    @Override
    protected void assembleComponent(CpeServer server) {
        // One auto-config component serves three manager interfaces; CpeServer adds it as a bean
        // only on the first call.
        AutoConfigComponent autoConfigCompoennt = new AutoConfigComponent();
        server.injectComponent(autoConfigCompoennt, AutoConfigManager.class);
        server.injectComponent(autoConfigCompoennt, LocalConfigManager.class);
        server.injectComponent(autoConfigCompoennt, RemoteConfigManager.class);
        server.injectComponent(new DiagnosticsComponent(), DiagnosticsManager.class);
        server.injectComponent(new ImageComponent(), ImageManager.class);
        server.injectComponent(new MonitorComonent(), MonitorManager.class);
        server.injectComponent(new SoftwareModuleComponent(), SoftwaremoduleManager.class);
        // A null interface makes the web server a lifecycle bean only, never returned by
        // getManager.
        server.injectComponent(new JettyServer(), null);
        // onStart uses this worker to run the one-time init when settings say it has not
        // succeeded.
        server.injectCpeInitWorker(new CpeInitWorker());
        server.injectComponent(new CpeNotifyInterfaceComponent(), null);
    }

    @Override
    protected void assembleCpeRpcMethod(CpeServer server) {
        // These names are the keys for getCpeRpcMethodHandler and the set returned by
        // getAllCpeRpcMethods; each handler also becomes a bean of the server.
        server.injectCpeRpcMethod("AddObject", new AddObject());
        server.injectCpeRpcMethod("DeleteObject", new DeleteObject());
        server.injectCpeRpcMethod("Download", new Download());
        server.injectCpeRpcMethod("GetParameterAttributes", new GetParameterAttributes());
        server.injectCpeRpcMethod("GetParameterNames", new GetParameterNames());
        server.injectCpeRpcMethod("GetParameterValues", new GetParameterValues());
        server.injectCpeRpcMethod("GetRPCMethods", new GetRPCMethods());
        server.injectCpeRpcMethod("Reboot", new Reboot());
        server.injectCpeRpcMethod("SetParameterAttributes", new SetParameterAttributes());
        server.injectCpeRpcMethod("SetParameterValues", new SetParameterValues());
        server.injectCpeRpcMethod("MessageNotify", new MessageNotify());
        server.injectCpeRpcMethod("FactoryReset", new FactoryReset());
        server.injectCpeRpcMethod("FactoryVersionReset", new FactoryVersionReset());
        server.injectCpeRpcMethod("ChangeDUState", new ChangeDUState());
    }

    /**
     * The default build adds nothing here; a subclass can override it to inject extra parts after
     * the RPC handlers.
     */
    @Override
    protected void assembleOther(CpeServer server) {
        // nothing to do.
    }

}

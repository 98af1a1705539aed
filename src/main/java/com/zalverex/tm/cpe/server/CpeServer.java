/*
 * Assembles a TR-069 client from injected parts and runs it: settings, an ACS agent, components,
 * RPC handlers and an init worker are put in before start. Components, the agent and the handlers
 * are added as beans of the inherited aggregate lifecycle, and managers are also indexed by
 * interface name for getManager. onStart creates a handler thread once, runs the one-time CPE init
 * if settings say it has not succeeded, starts the inherited lifecycle, checks that six managers
 * are present, then registers a receiver for RPC action broadcasts and device shutdown. Each
 * broadcast whose action matches a registered listener is turned into a parameter map and
 * delivered to that listener on the handler thread. onStop unregisters the receiver, drops
 * listeners and resets the state.
 */
package com.zalverex.tm.cpe.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.zalverex.tm.component.AggregateLifeCycle;
import com.zalverex.tm.cpe.core.AcsAgent;
import com.zalverex.tm.cpe.core.CpeComonent;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.CpeInitWorker;
import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.CpeRpcMethodListener;
import com.zalverex.tm.cpe.core.CpeState;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.CpeManager;
import com.zalverex.tm.cpe.core.manager.DiagnosticsManager;
import com.zalverex.tm.cpe.core.manager.ImageManager;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.MonitorManager;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.core.manager.SoftwaremoduleManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.settings.Settings;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The CpeServer for all components.
 */
public class CpeServer extends AggregateLifeCycle implements CpeContext, CpeServerAware {
    /**
     * Extra keys written by sendBoardCast and read back by the receiver; both sides must use the
     * same names.
     */
    private static final String EXTRA_PARAMETERLIST = "parameterList";

    private static final String EXTRA_PARAMETERKEY = "parameterKey";

    private static final String EXTRA_TASK_ID = "taskId";

    private static final String CpeRpcMethodRequestArgs = "CpeRpcMethodRequestArgs";

    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(CpeServer.class);

    private Context mContext;

    private AcsAgent mAcsAgent;

    private CpeState mCpeState;

    private Settings mSettings;

    /**
     * Keyed by RPC method name; injecting the same name again replaces the earlier handler in this
     * map.
     */
    private Map<String, CpeRpcMethodHandler> mCpeRpcMethodMaps;

    /**
     * Keyed by the manager interface's fully qualified name, so one component can sit under
     * several keys.
     */
    private Map<String, CpeManager> mCpeManagerMap;

    private CpeInitWorker mCpeInitWorker;

    protected IntentFilter mRpcMethodIntentFilter;

    protected BroadcastReceiver mRpcMethodBoardCastReceiver;

    /**
     * Listeners in registration order; registerTr069Listener keeps out duplicates, and onStop
     * empties the list, so listeners must register again after a restart.
     */
    private List<CpeRpcMethodListener> mCpeRpcMethodlisteners;

    /**
     * Set only inside onLooperPrepared on the handler thread; the receiver posts listener
     * callbacks to it and getCommonHandler hands it out.
     */
    protected Handler mCpeServerHandler;

    protected HandlerThread mCpeServerHandlerThread;

    /**
     * Resolved in onStart after the manager check; the receiver uses it to read parameter values
     * in key mode.
     */
    private AutoConfigManager mAutoConfigManager = null;

    /**
     * The constructor of CpeServer.
     * @param context the Context of Application
     */
    public CpeServer(Context context) {
        mCpeState = new CpeState();
        mCpeRpcMethodMaps = new HashMap<String, CpeRpcMethodHandler>();
        mCpeManagerMap = new HashMap<String, CpeManager>();
        mContext = context;
        mRpcMethodIntentFilter = new IntentFilter();
        mRpcMethodBoardCastReceiver = new Tr069RpcMethodBoardCastReceiver();
        mCpeRpcMethodlisteners = new ArrayList<CpeRpcMethodListener>();
    }

    @Override
    protected void onStart() throws Exception {
        // The thread is created on the first start only; onStop leaves it alive, so a restart
        // reuses the same looper.
        if (null == mCpeServerHandlerThread) {
            mCpeServerHandlerThread = new CpeServerHandlerThread();
            mCpeServerHandlerThread.start();
        }

        // Needs injectSettings and injectCpeInitWorker before start; the init result is saved in
        // settings, so once it succeeds later starts skip it.
        if (!mSettings.isCpeInitSuccess()) {
            LOG.debug("init cpe...");
            mSettings.setCpeInitSuccess(mCpeInitWorker.initCpe(mContext));
        }
        super.onStart();

        // The check runs after the inherited start, so a missing manager is reported as an
        // exception from onStart; AutoConfigManager is not among the six checked.
        if (mCpeManagerMap.get(MonitorManager.class.getName()) == null
                || mCpeManagerMap.get(DiagnosticsManager.class.getName()) == null
                || mCpeManagerMap.get(ImageManager.class.getName()) == null
                || mCpeManagerMap.get(SoftwaremoduleManager.class.getName()) == null
                || mCpeManagerMap.get(LocalConfigManager.class.getName()) == null
                || mCpeManagerMap.get(RemoteConfigManager.class.getName()) == null) {

            throw new IllegalStateException("Manager not injected!!!");
        }
        mAutoConfigManager = this.getManager(AutoConfigManager.class);
        // The receiver is registered last, after mAutoConfigManager is set, so listener dispatch
        // can use it.
        registerRpcMethodBoardcast();
    }

    @Override
    protected void onStop() throws Exception {
        LOG.debug("CpeServer stop at " + System.currentTimeMillis());
        super.onStop();
        // A new CpeState replaces the old one so the next start begins from fresh state; the
        // receiver registered in onStart is removed here.
        mCpeState = new CpeState();
        mContext.unregisterReceiver(mRpcMethodBoardCastReceiver);
        mCpeRpcMethodlisteners.clear();
        LOG.debug("CpeServer stop success at " + System.currentTimeMillis());
    }

    @Override
    public CpeRpcMethodHandler getCpeRpcMethodHandler(String rpcMethodName) {
        return mCpeRpcMethodMaps.get(rpcMethodName);
    }

    @Override
    public Set<String> getAllCpeRpcMethods() {
        return mCpeRpcMethodMaps.keySet();
    }

    @Override
    public <T extends CpeManager> T getManager(Class<T> interfaceClazz) {
        // Looks up by the interface's name as stored in injectComponent; yields null for an
        // interface that was never injected.
        return (T) mCpeManagerMap.get(interfaceClazz.getName());
    }

    @Override
    public void injectCpeRpcMethod(String cpeMethodName, CpeRpcMethodHandler cpeMethod) {
        mCpeRpcMethodMaps.put(cpeMethodName, cpeMethod);
        // The handler gets this server as its context and is added as a bean, so the lifecycle
        // covers it.
        cpeMethod.setContext(this);

        this.addBean(cpeMethod);

        LOG.debug("inject cpeMethod {name:" + cpeMethodName + "}, {cpeMethod:"
                + cpeMethod.toString());
    }

    @Override
    public void injectAcsAgent(AcsAgent acsAgent) {
        mAcsAgent = acsAgent;

        mAcsAgent.setContext(this);
        this.addBean(mAcsAgent);
        LOG.debug("inject AcsAgent:" + acsAgent.toString());
    }

    @Override
    public void injectComponent(CpeComonent component, Class<? extends CpeManager> managerInterface) {
        // The contains check lets one component be injected under several interfaces while setting
        // its context and adding it as a bean only once.
        if (!this.contains(component)) {
            component.setContext(this);
            this.addBean(component);
        }

        // Only CpeManager components with a non-null interface become reachable through
        // getManager; with null they are beans only.
        if (component instanceof CpeManager && managerInterface != null) {
            mCpeManagerMap.put(managerInterface.getName(), (CpeManager) component);
        }
    }

    @Override
    public Context getAndroidContext() {
        return mContext;
    }

    @Override
    public AcsAgent getAcsAgent() {
        return mAcsAgent;
    }

    @Override
    public int getCpeVersion() {
        return 0;
    }

    @Override
    public void sendBoardCast(String action, String[] parameters, String parameterKey, String taskId) {
        // The three extras match what Tr069RpcMethodBoardCastReceiver reads, so a broadcast sent
        // here with a registered action reaches matching listeners.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_PARAMETERLIST, parameters);
        intent.putExtra(EXTRA_PARAMETERKEY, parameterKey);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        mContext.sendBroadcast(intent);

    }

    @Override
    public void injectSettings(Settings settings) {
        mSettings = settings;
    }

    @Override
    public Settings getSettings() {
        return mSettings;
    }

    @Override
    public CpeState getCpeState() {
        return mCpeState;
    }

    private class CpeServerHandlerThread extends HandlerThread {

        public CpeServerHandlerThread() {
            // The thread name is passed to HandlerThread for identification.
            super("tr069HandlerThread");
        }

        @Override
        protected void onLooperPrepared() {
            // Runs on the new thread once its looper exists, so the handler posts work to that
            // thread.
            mCpeServerHandler = new Handler(mCpeServerHandlerThread.getLooper());
        }

    }

    private class Tr069RpcMethodBoardCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.info("::::::::::::::::::::::::::::::" + action);
            // Device shutdown sends an inform with this event code through the agent and returns,
            // so no listener is called for it.
            if (Intent.ACTION_SHUTDOWN.equals(action)) {
                LOG.info("shutdown .....");
                InformRequest.EventStruct event = new InformRequest.EventStruct("M X_JRM_SHUT_DOWN", "");
                getAcsAgent().callAcsInform(event, null, 0, null, true);
                return;
            }

            for (final CpeRpcMethodListener rpcMethodListener : mCpeRpcMethodlisteners) {
                // Each matching listener gets its own map; LinkedHashMap keeps the order of the
                // broadcast's parameter list.
                final Map<String, String> triggerMaps = new LinkedHashMap<String, String>();
                if (rpcMethodListener.getAction().equals(action)) {
                    String[] triggerParams = intent.getExtras().getStringArray(EXTRA_PARAMETERLIST);
                    final String parameterKey = intent.getExtras().getString(EXTRA_PARAMETERKEY);
                    final String taskId = intent.getExtras().getString(EXTRA_TASK_ID);
                    // Key mode keeps only parameters the listener contains and pairs each with its
                    // current value from the auto-config manager; a lookup exception or null node
                    // leaves the value as an empty string. For example, a broadcast with ["A","B"]
                    // and a listener that contains only "B" yields {B: value of B}.
                    if (rpcMethodListener.isKey()) {
                        if (triggerParams != null && triggerParams.length > 0
                                && rpcMethodListener.getParameters() != null
                                && rpcMethodListener.getParameters().length > 0) {

                            for (String triggerP : triggerParams) {
                                if (rpcMethodListener.containParameter(triggerP)) {
                                    String paramValue = "";
                                    try {
                                        ParameterNode paramNode = mAutoConfigManager
                                                .getParameterNode(triggerP);
                                        if (paramNode != null) {
                                            paramValue = paramNode.getValue();
                                        }
                                    } catch (AutoconfigManagerException e) {
                                        LOG.debug("AutoconfigManagerException:" + e);
                                    }

                                    triggerMaps.put(triggerP, paramValue);
                                }
                            }

                        }
                    } else {
                        // Other listeners get positional keys: ["x","y"] becomes
                        // {"0":"x","1":"y"}; a null list gives an empty map, and the listener is
                        // still called.
                        if (triggerParams != null) {
                            int len = triggerParams.length;
                            for (int i = 0; i < len; i++) {
                                triggerMaps.put(String.valueOf(i), triggerParams[i]);
                            }
                        }
                    }
                    // The callback runs on the handler thread rather than in onReceive, with the
                    // broadcast's parameterKey and taskId.
                    mCpeServerHandler.post(new Runnable() {
                        public void run() {
                            rpcMethodListener.onReceive(triggerMaps, parameterKey, taskId);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void injectCpeInitWorker(CpeInitWorker cpeInitWorker) {
        mCpeInitWorker = cpeInitWorker;
    }

    /**
     * Called from each onStart, after the receiver was unregistered in onStop; the receiver
     * listens for the twelve RPC actions and system shutdown.
     */
    protected void registerRpcMethodBoardcast() {
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.addobject");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.deleteobject");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.download");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.changedustate");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.getparameterattributes");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.getparameternames");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.getparametervalues");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.getrpcmethods");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.reboot");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.setparameterattributes");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.setparametervalues");
        mRpcMethodIntentFilter.addAction("tr069.rpcmethod.upload");
        mRpcMethodIntentFilter.addAction(Intent.ACTION_SHUTDOWN);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        mContext.registerReceiver(mRpcMethodBoardCastReceiver, mRpcMethodIntentFilter,
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void registerTr069Listener(CpeRpcMethodListener listener) {
        // Duplicates are judged by the listener's equals, so registering the same listener twice
        // delivers only once.
        if (!mCpeRpcMethodlisteners.contains(listener)) {
            mCpeRpcMethodlisteners.add(listener);
        }
    }

    @Override
    public void restartCpe() {
        // 重启cpeserver
        new Thread(new Runnable() {
            @Override
            public void run() {
                getSettings().setReStartCpe(true);
                try {
                    CpeServer.this.stop();
                    getSettings().setReStartCpe(false);
                    CpeServer.this.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    getSettings().setReStartCpe(false);
                }
            }
        }).start();
    }

    @Override
    public Handler getCommonHandler() {
        return mCpeServerHandler;
    }
}

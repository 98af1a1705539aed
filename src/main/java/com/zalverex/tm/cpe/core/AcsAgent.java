/*
 * Queues outgoing ACS RPC requests and hands them, one per idle notification, to a TR-069
 * connection. Callers go through callAcs or the callAcsInform overloads, which build an Inform
 * carrying the device id, the current time and the forced-inform parameters. The queue append runs
 * later on the context's common handler, and an immediate call also asks the connection to connect
 * asynchronously. The connection calls back onConnectionIdel to send the next command or an empty
 * request, onAcsClose to either close or keep draining, and onCallCpeRpcMethod to route
 * server-initiated methods to handlers looked up in the context. setContext must come before
 * onStart, which creates a default connection if none was injected and registers a connectivity
 * receiver that forces reconnects; onStop clears the queue, waits for the connection to close and
 * unregisters that receiver.
 */
package com.zalverex.tm.cpe.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalverex.tm.component.AbstractLifeCycle;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCommand;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodRequest;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest.EventStruct;
import com.zalverex.tm.cpe.tr069.connection.Tr069Connection;
import com.zalverex.tm.cpe.tr069.connection.Tr069Connection.ConnectionStatus;
import com.zalverex.tm.cpe.tr069.connection.Tr069ConnectionImpl;
import com.zalverex.tm.cpe.tr069.connection.Tr069ConnectionListener;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequest;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p> 
 * Executor for Acs rpc method. 
 * </p>
 * 
 * <p> 
 * It will execute Acs rpc method and communication with Acs;
 * If connection is busy, it will cache Acs rpc method command;
 * If other module need spend any information to Acs , it will invoke
 * {@link #callAcsInform(List, List, int, AcsRpcMethodCallback, boolean)}
 * </p>
 */
public class AcsAgent extends AbstractLifeCycle implements CpeContextAware, Tr069ConnectionListener {
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(AcsAgent.class);
    private CpeContext mCpeContext;

    /**
     * Used as the MaxEnvelopes value of every Inform built in callAcsInform.
     */
    private static final int MAXENVELOPES = 1;

    /**
     * Acs Connection retry count.
     */
    private static final int ACS_RETYCOUNT = 10;

    /**
     * Pending commands in arrival order; the common handler's Runnable adds to it and the
     * connection callbacks poll it.
     */
    private Queue<AcsRpcMethodCommand> mCmdQueue = new ConcurrentLinkedQueue<AcsRpcMethodCommand>();

    /**
     * Serialises asynConnect requests with the close-or-drain decision in onAcsClose, so a connect
     * cannot interleave with that decision.
     */
    private Object mConnectionLock = new Object();

    private Tr069Connection mTr069connection;

    /**
     * onStop waits at most ACS_RETYCOUNT times this value for the connection to close: 10 × 500 ms
     * = 5 s.
     */
    private static final int SLEEP_TIME = 500; /* ms */

    @Override
    public void setContext(CpeContext context) {
        this.mCpeContext = context;
    }

    /**
     * Injects a connection and registers this agent as its listener so the callbacks below reach
     * it; null throws NullPointerException and leaves the current connection unchanged.
     */
    public void setTr069Connection(Tr069Connection tr069Connection) {
        if (tr069Connection == null) {
            throw new NullPointerException("Tr069Connection is null");
        } else {
            this.mTr069connection = tr069Connection;
            this.mTr069connection.registeTr069Connection(this);
        }
    }

    @Override
    protected void onStart() throws Exception {
        super.onStart();
        // A default connection is built only when none was injected, so setTr069Connection has to
        // be called before start to take effect.
        if (mTr069connection == null) {
            mTr069connection = new Tr069ConnectionImpl(mCpeContext);
            mTr069connection.registeTr069Connection(this);
        }
        IntentFilter keeyAliveIntentFilter = new IntentFilter();
        keeyAliveIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // beregist stops the receiver from being registered twice if onStart runs again without an
        // onStop in between.
        if (!beregist) {
            mCpeContext.getAndroidContext().registerReceiver(mKeepAliveBroadcastReceiver, keeyAliveIntentFilter);
            beregist = true;
        }
    }

    @Override
    protected void onStop() throws Exception {
        // Pending commands are dropped first, so nothing still queued is sent once stopping
        // begins.
        mCmdQueue.clear();
        int count = ACS_RETYCOUNT;
        // Checks the status every 500 ms at most 10 times; it leaves early once the status is
        // Closed and otherwise carries on after about 5 s whatever the status.
        while (count > 0 && !mTr069connection.getConnectionStatus().equals(ConnectionStatus.Closed)) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                Log.e("CommUtility", e.getMessage());
            }
            count--;
        }
        LOG.debug(new StringBuilder().append("AcsAgent stopped.... tr069connection status: ")
                .append(mTr069connection.getConnectionStatus()).append(" retry count:::").append(count).toString());
        // Unregisters only when registered, since Android throws IllegalArgumentException for a
        // receiver that is not registered.
        if(beregist){
            mCpeContext.getAndroidContext().unregisterReceiver(mKeepAliveBroadcastReceiver);
            beregist = false;
        }
        super.onStop();
    }

    /**
     * Send an Inform RpcMethod to Acs.
     * 
     * @param events Inform events
     * @param parameterList ParameterNode list
     * @param retryCount retry
     * @param callback AcsRpcMethodCallback
     * @param immediate true if set immediate false else
     */
    public void callAcsInform(List<EventStruct> events, List<ParameterNode> parameterList, int retryCount,
            AcsRpcMethodCallback callback, boolean immediate) {
        LocalConfigManager localConfigManager = mCpeContext.getManager(LocalConfigManager.class);
        InformRequest inform = new InformRequest();
        // The same millisecond value serves as both the request id and the Inform's current time.
        long currentTime = System.currentTimeMillis();
        inform.setId(String.valueOf(currentTime));
        inform.setDeviceId(localConfigManager.getDeviceInfo().getDeviceId());
        inform.setCurrentTime(currentTime);
        inform.setMaxEnvelopes(MAXENVELOPES);
        inform.setRetryCount(retryCount);
        // A caller's list is extended in place with each forced-inform parameter it does not
        // already contain, compared through contains; e.g. caller [A] and forced [A, B] give [A,
        // B]. With null, the forced list from LocalConfigManager is used as is.
        if (parameterList != null) {
            List<ParameterNode> pNodeLst = localConfigManager.getForceInformParameter();
            for (ParameterNode pn : pNodeLst) {
                if (!parameterList.contains(pn)) {
                    parameterList.add(pn);
                }
            }
        } else {
            parameterList = localConfigManager.getForceInformParameter();
        }
        inform.setParameterList(parameterList);
        // events must be non-null; each is added in list order.
        for (EventStruct event : events)
            inform.addEvent(event);
        this.callAcs(inform, callback, immediate);
    }

    public void callAcsInform(EventStruct event, List<ParameterNode> parameterList, int retryCount,
            AcsRpcMethodCallback callback, boolean immediate) {
        // Wraps the single event in a one-element list and delegates.
        List<EventStruct> events = new ArrayList<EventStruct>();
        events.add(event);
        callAcsInform(events, parameterList, retryCount, callback, immediate);
    }

    public void callAcsInform(EventStruct event, List<ParameterNode> parameterList, AcsRpcMethodCallback callback,
            boolean immediate) {
        // Uses the default retry count of 10.
        callAcsInform(event, parameterList, ACS_RETYCOUNT, callback, immediate);
    }

    public void callAcsInform(List<EventStruct> events, List<ParameterNode> parameterList,
            AcsRpcMethodCallback callback, boolean immediate) {
        callAcsInform(events, parameterList, ACS_RETYCOUNT, callback, immediate);
    }

    /**
     * Send an AcsRpcMethod to Acs.
     * 
     * @param request AcsRpcMethodRequest the request to Acs.
     * @param callback AcsRpcMethodCallback.
     * @param immediate true if set immediate false else
     */
    public void callAcs(final AcsRpcMethodRequest request, final AcsRpcMethodCallback callback, final boolean immediate) {
        // While a CPE restart is pending the request is only logged and dropped; its callback is
        // never handed to the connection.
        if (mCpeContext.getSettings().isReStartCpe()) {
            LOG.debug(new StringBuilder("Ignored acs rpc method :").append(request.toSoapXml()).toString());
            return;
        }
        // The enqueue and optional connect happen later on the common handler, so this method
        // returns before the request is queued.
        mCpeContext.getCommonHandler().post(new Runnable() {
            @Override
            public void run() {
                mCmdQueue.add(new AcsRpcMethodCommand(request, callback));
                // A non-immediate request waits in the queue until the connection next reports
                // idle for some other reason.
                if (immediate) {
                    synchronized (mConnectionLock) {
                        mTr069connection.asynConnect();
                    }
                }
            }
        });
    }

    /**
     * Send an AcsRpcMethod to Acs immediately.
     * 
     * @param request AcsRpcMethodRequest the request to Acs.
     * @param callback AcsRpcMethodCallback.
     */
    public void callAcs(final AcsRpcMethodRequest request, final AcsRpcMethodCallback callback) {
        // Always immediate, so every call triggers an asynchronous connect.
        callAcs(request, callback, true);
    }

    @Override
    public void onCallCpeRpcMethod(CpeRpcMethodRequest request, Tr069Connection connection) {
        // Finds the handler by the RPC method name; an unknown name is only logged as a warning.
        CpeRpcMethodHandler handler = mCpeContext.getCpeRpcMethodHandler(request.getRpcMethodName());
        if (handler != null)
            handler.execute(connection, request.getCpeRpcMethodRequestArgs());
        else
            LOG.warn(new StringBuilder().append(request.getRpcMethodName()).append(" Cpe rpc method handler not found!").toString());
    }

    @Override
    public void onConnectionIdel(Tr069Connection connection) {
        // Takes exactly one command per idle notification; an empty queue posts an empty request
        // instead.
        Queue<AcsRpcMethodCommand> taskList = getmCmdQueue();
        if (taskList != null && taskList.size() != 0) {
            AcsRpcMethodCommand command = taskList.poll();
            AcsRpcMethodRequest methodArgs = command.getAcsRpcMethodRequest();
            connection.callAcsRpcMethod(methodArgs, command.getmCallback());
        } else {
            connection.postEmptyRequest();
        }
    }

    @Override
    public void onAcsClose(Tr069Connection connection) {
        synchronized (mConnectionLock) {
            // An empty queue closes the connection; otherwise the next command is sent on the same
            // connection.
            if (mCmdQueue == null || mCmdQueue.size() == 0) {
                connection.close();
            } else {
                this.onConnectionIdel(connection);
            }
        }
    }
    
    @Override
    public void onTimeout(Tr069Connection connection) {
    }

    public Queue<AcsRpcMethodCommand> getmCmdQueue() {
        return mCmdQueue;
    }
    /**
     * True while mKeepAliveBroadcastReceiver is registered; set in onStart and cleared in onStop.
     */
    private boolean beregist = false;
    /**
     * Time in ms of the last forced reconnect; the initial -1 lets the first connectivity event
     * pass the 96 s check.
     */
    private Long connectTime = -1L;
    private BroadcastReceiver mKeepAliveBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context pContext, Intent intent) {
            String action = intent.getAction();
            // Reconnects only for a connectivity change whose active network is both available and
            // connected.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mCpeContext.getAndroidContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable() && info.isConnected()){
                    // reconnect to Acs at most once every 96 seconds
                    if(System.currentTimeMillis() - connectTime > 96000d && mTr069connection != null ){
                        // Closes before asynConnect so a new session is started; connectTime is
                        // stamped afterwards, so events at 0 s and 60 s trigger one reconnect and
                        // one at 100 s a second.
                        mTr069connection.close();
                        mTr069connection.asynConnect();
                        connectTime = System.currentTimeMillis();
                    }
                }
            }
        }
    };    
}

/*
 * Base class for a TR-069 CPE connection that runs all network work on one background
 * HandlerThread and tracks a ConnectionStatus. Subclasses supply the transport through the
 * abstract on* hooks. The public methods set a status, then post work to the handler thread. That
 * work calls a hook and then either moves to Idel and notifies the registered listener, or goes
 * through onFailed. onFailed marks the connection Failed, closes it, and can schedule a reconnect
 * through asynConnect. setContext must run first, since it starts the thread.
 */
package com.zalverex.tm.cpe.tr069.connection;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.CpeAndroidService;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.CpeContextAware;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodRequest;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * The base abstract Class of each clientProtocol.
 * 
 */
public abstract class Tr069Connection implements CpeContextAware, Tr069Handler {
    /**
     * Define the status of Connection.
     * 连接状态
     * 正在连接，空闲，活动中，断开中，断开，失败 
     */
    public enum ConnectionStatus {
        /**
         * Lifecycle order on success is Closed, Connecting, Idel, then Transaction and back to
         * Idel for each exchange. Closing is passed only inside close().
         */
        Connecting, Idel, Transaction, Closing, Closed, Failed
    }

    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(Tr069Connection.class);
    /**
     * Message codes handled by MyHandler. The two listener callbacks are delivered as messages, so
     * they run on the handler thread after the current task finishes.
     */
    private static final int ASYNCONNECT = 1;
    private static final int ON_IDEL = 11;
    private static final int ON_ACSCLOSE = 12;
    private static final int CLOSE_RETRY_COUNT = 5;
    // 连接正在关闭时，每次等待的时间
    private static final long THREAD_WAIT_TIME = 500;
    /**
     * Receives onConnectionIdel and onAcsClose. It must be registered before any connection
     * succeeds, because MyHandler calls it without a null check.
     */
    protected Tr069ConnectionListener mCpeRpcMethodListener;

    /**
     * Set by setContext. createconnection uses it to send the status broadcast, so a connection
     * cannot open before setContext has run.
     */
    protected CpeContext mContext;
    protected HandlerThread mTr069HandlerThread;
    /**
     * Created on the handler thread in onLooperPrepared, so it can still be null right after the
     * thread starts. Callers that post to it rely on initConnection having given it time to
     * appear.
     */
    protected Handler mTr069Handler;
    //Cpe状态改变，发送广播name
    private final String CPE_STAT_ACTION = "com.zalverex.cpestatus";
    //当前cpe的状态
    public static String status = "";

    /**
     * Register the listener to the connection.
     * 
     * @param cpeRpcMethodListener
     *            a {@link Tr069ConnectionListener}.
     */
    public void registeTr069Connection(Tr069ConnectionListener cpeRpcMethodListener) {
        mCpeRpcMethodListener = cpeRpcMethodListener;
    }

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.core.CpeContextAware#setContext(com.zalverex.tm. cpe.core.CpeContext)
     */
    @Override
    public void setContext(CpeContext context) {
        mContext = context;
        initConnection();
    }

    /**
     * Runs on the Tr069HandlerThread looper and turns message codes into a connect attempt or a
     * listener callback.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Tr069Connection.ASYNCONNECT:
                    createconnection();
                    break;
                case Tr069Connection.ON_IDEL:
                    mCpeRpcMethodListener.onConnectionIdel(Tr069Connection.this);
                    break;
                case Tr069Connection.ON_ACSCLOSE:
                    mCpeRpcMethodListener.onAcsClose(Tr069Connection.this);
                    break;
                default:
                    break;
            }

        }
    }

    private class Tr069HandlerThread extends HandlerThread {
        public Tr069HandlerThread() {
            super("tr069HandlerThread");
        }

        /*
         * (non-Javadoc)
         * @see android.os.HandlerThread#onLooperPrepared()
         */
        @Override
        protected void onLooperPrepared() {
            // The handler is bound to this thread's looper, which exists only once the looper is
            // prepared; that is why it is created here and not in initConnection.
            mTr069Handler = new MyHandler(mTr069HandlerThread.getLooper());
        }
    }

    /**
     * Init the connection,including the initialization of thread and
     * handler;.
     */
    protected void initConnection() {
        //若线程已经创建，直接跳过，不创建
        if (mTr069HandlerThread == null) {
            // Repeated setContext calls reuse the running thread instead of starting a second one.
            mTr069HandlerThread = new Tr069HandlerThread();
            mTr069HandlerThread.start();
        }
        //查看handler是否已经创建，没有创建就睡眠片刻，让其创建（此时已经开启了线程）
        if (mTr069Handler == null) {
            // Gives the new thread a short moment to reach onLooperPrepared. If the handler is
            // still null afterwards, asynConnect returns false until it appears.
            CommUtility.sleep(5);
        }
        if (mCpeAndroidService == null) {
            mCpeAndroidService = new CpeAndroidService();
        }
    }

    private CpeAndroidService mCpeAndroidService = null;

    /** The status of Connection. */
    private ConnectionStatus mStatus = ConnectionStatus.Closed;

    /**
     * Get the status of Connection.
     * 
     * @return connectionStatus;
     */
    public ConnectionStatus getConnectionStatus() {
        return mStatus;
    }

    /**
     * Set the status of current connection.
     * 
     * @param status
     *            the param of status to be set .
     */
    public synchronized void setStatus(ConnectionStatus status) {
        // Synchronized so that the logged transition and the write happen together when several
        // threads change status.
        LOG.debug("status:" + mStatus + " -> " + status);
        mStatus = status;
    }

    /**
     * Asynchronous connect the connection in the subThread.
     * 异步连接连接，如果连接正在关闭，就等待一段时间THREAD_WAIT_TIME
     * 在异步连接
     * @return if the connect operation send to handler succsee
     */
    public synchronized boolean asynConnect() {
        LOG.debug("asynConnect().......status:" + mStatus);
        Message msg = new Message();
        msg.what = Tr069Connection.ASYNCONNECT;
        if (mTr069Handler == null) {
            return false;
        }
        // Waits up to CLOSE_RETRY_COUNT (5) pauses of THREAD_WAIT_TIME while a close is in
        // progress. If the status is still Closing after that, nothing is queued.
        for (int count = CLOSE_RETRY_COUNT; (mStatus == ConnectionStatus.Closing) && (count > 0); count--) {
            CommUtility.sleep(THREAD_WAIT_TIME);
        }
        if (mStatus == ConnectionStatus.Closed) {
            // Marked at once, so a second call before the handler runs does not queue a second
            // connect that would reopen the session under the first one.
            setStatus(ConnectionStatus.Connecting);
            // Placed ahead of any pending posts, so the connect runs before queued RPC work.
            mTr069Handler.sendMessageAtFrontOfQueue(msg);
        }
        // True whenever a handler exists, including when the status was not Closed and no connect
        // was queued.
        return true;
    }

    protected abstract boolean onCreateConnection() throws IOException;

    /**
     * Create the current connection,run in the subThread.
     */
    protected void createconnection() {
        LOG.debug("createconnection().......status:" + mStatus);
        // Set again here because this method can also be reached without asynConnect having set
        // it.
        setStatus(ConnectionStatus.Connecting);
        try {
            if (onCreateConnection()) {
                // ON_IDEL is sent after the status is Idel, so the listener sees an idle
                // connection when its callback runs.
                setStatus(ConnectionStatus.Idel);
                mTr069Handler.sendEmptyMessage(Tr069Connection.ON_IDEL);
                Intent intent = new Intent();
                intent.putExtra("status", "1");
                intent.setAction(CPE_STAT_ACTION);
                mContext.getAndroidContext().sendBroadcast(intent);
                LOG.debug("open cpe successfully , broadcast 1");
                status = "1";
                intent = null;
            } else {
                // A false result fails with -1, so no reconnect is scheduled. onFailed runs before
                // the "0" broadcast, leaving the connection Closed when receivers hear it.
                onFailed("status illegal.", -1);
                Intent intent = new Intent();
                intent.putExtra("status", "0");
                intent.setAction(CPE_STAT_ACTION);
                mContext.getAndroidContext().sendBroadcast(intent);
                LOG.debug("open cpe unsuccessfully , broadcast 0");
                status = "0";
                intent = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // I/O errors pass 60, so onFailed schedules a reconnect 60 seconds later. Any other
            // Throwable passes -1 and the connection stays Closed.
            onFailed(e.getMessage(), 60);
        } catch (Throwable e) {
            e.printStackTrace();
            onFailed(e.getMessage(), -1);
        }
    }

    protected abstract void onClose();

    /**
     * Close the current connection.
     * 
     * @return if the operation close successfully.
     */
    public boolean close() {
        LOG.debug("close().......status:" + mStatus);
        // Only an Idel or Failed connection is closed. During Connecting or Transaction this
        // returns false and changes nothing.
        if ((mStatus == ConnectionStatus.Idel) || (mStatus == ConnectionStatus.Failed)) {
            setStatus(ConnectionStatus.Closing);
            onClose();
            setStatus(ConnectionStatus.Closed);
            return true;
        }
        return false;
    }

    protected abstract HttpResponse onCallAcsRpcMethod(AcsRpcMethodRequest request)
            throws Exception;

    protected abstract boolean onCallAcsRpcMethodResponse(String methodName,
            HttpResponse response, AcsRpcMethodCallback callback) throws Exception;

    /**
     * Call the AcsRpc Method,run in subThread.
     * 
     * @param methodArgs
     *            the method args to be called.
     * @param callback
     *            the callback to deal with the response from ACS.
     */
    public void callAcsRpcMethod(final AcsRpcMethodRequest methodArgs,
            final AcsRpcMethodCallback callback) {
        LOG.debug("callAcsRpcMethod().......status:" + mStatus);
        // The status becomes Transaction at once on the calling thread, before the posted work
        // runs.
        setStatus(ConnectionStatus.Transaction);
        mTr069Handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpResponse response = null;
                    int retryCount = methodArgs.getmRetryCount();
                    // A negative retry count is treated as 0. Because the loop is do-while, at
                    // least one attempt is always made.
                    retryCount = retryCount < 0 ? 0 : retryCount;
                    int oretryCount = retryCount;
                    IOException ioe = null;
                    do {
                        if (oretryCount - retryCount > 0) {
                            // The pause grows by 12 units after each failed attempt. With a retry
                            // count of 3: the first try has no pause, the second waits 12, the
                            // third waits 24, and then the count reaches 0 and the loop ends.
                            CommUtility.sleep((oretryCount - retryCount) * 6 * 2);
                        }
                        try {
                            response = onCallAcsRpcMethod(methodArgs);
                            LOG.debug("callAcsRpcMethod.response:"
                                    + (response == null ? "null" : (response.getClass()
                                            .getName() + response)));
                            if (response != null) {
                                retryCount = 0;
                            } else {
                                // A null response uses up a retry just as an IOException does. A
                                // non-null response ends the loop at once.
                                retryCount--;
                            }
                            // Clears an IOException from an earlier attempt, so only a failure on
                            // the last attempt reaches the check below.
                            ioe = null;
                        } catch (IOException e) {
                            ioe = e;
                            LOG.debug(e.getMessage() + ",retryCount:" + retryCount, e);
                            retryCount--;
                        }
                    } while (retryCount > 0);

                    if (ioe != null) {
                        onFailed("response:" + ioe.getMessage(), 60);
                    }
                    // The subclass's handling of the response must return true for the connection
                    // to go back to Idel. A false result, or a null response, fails without a
                    // reconnect.
                    if ((response != null)
                            && onCallAcsRpcMethodResponse(methodArgs
                                    .getAcsRpcMethodRequestName(), response, callback)) {
                        setStatus(ConnectionStatus.Idel);
                        mTr069Handler.sendEmptyMessage(Tr069Connection.ON_IDEL);
                    } else {
                        onFailed("response:" + response, -1);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    onFailed(e.getMessage(), -1);
                }
            }
        });

    }

    protected abstract boolean onPostEmptyRequest() throws Exception;

    /**
     * Post an empty request,run in the subThread.
     */
    public void postEmptyRequest() {
        LOG.debug("postEmptyRequest().......status:" + mStatus);
        // As in callAcsRpcMethod, Transaction is set on the caller's thread before the posted work
        // runs.
        setStatus(ConnectionStatus.Transaction);
        mTr069Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!onPostEmptyRequest()) {
                        onFailed("post empty request error!", -1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // I/O errors schedule a reconnect after 60 seconds, while a false return or
                    // any other exception only closes the connection.
                    onFailed(e.getMessage(), 60);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed(e.getMessage(), -1);
                }
            }
        });

    }

    protected void onReceive204() {
        LOG.debug("onReceive204().......status:" + mStatus);
        // Idel is set before ON_ACSCLOSE is queued, so the listener's onAcsClose sees an idle
        // connection that close() will accept.
        setStatus(ConnectionStatus.Idel);
        mTr069Handler.sendEmptyMessage(Tr069Connection.ON_ACSCLOSE);
    }

    protected abstract boolean onResponseRpcMethod(CpeRpcMethodResponse response) throws Exception;

    /*
     * (non-Javadoc)
     * @see com.zalverex.tm.cpe.tr069.connection.Tr069Handler#
     * responseRpcMethod(com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse)
     */
    @Override
    public void responseRpcMethod(final CpeRpcMethodResponse response) {
        LOG.debug("responseRpcMethod()..." + response.toSoapXml() + "status:" + mStatus);
        mTr069Handler.post(new Runnable() {
            public void run() {
                // Up to three attempts, and only IOExceptions are retried. The count goes 3, 2, 1,
                // and a third IOException sets -1. Any other exception sets -1 at once, and
                // success sets 0.
                int retryCount = 3;
                do {
                    try {
                        onResponseRpcMethod(response);
                        retryCount = 0;
                    } catch (IOException e) {
                        e.printStackTrace();
                        retryCount = retryCount > 1 ? retryCount - 1 : -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        retryCount = -1;
                    }
                } while (retryCount > 0);
                // Only -1 means failure, because success leaves the count at 0. The failure passes
                // -1, so no reconnect is scheduled.
                if (retryCount < 0) {
                    onFailed("responseRpcMethod failed...", -1);
                }
            }
        });
    }

    /**
     * Failed callback.
     * 
     * @param msg
     *            the message to record.
     * @param reTryTime
     *            to connect the ACS in reTryTime later.
     */
    protected void onFailed(final String msg, final int reTryTime) {
        LOG.debug("Tr069Connection failed due to " + msg);
        setStatus(ConnectionStatus.Failed);
        // Status was just set to Failed, so close() normally succeeds. It returns false only if
        // another thread changed the status in between.
        if (!close()) {
            LOG.debug("close connection failed due to" + msg + ". Current status:" + mStatus);
        }
        if (reTryTime != -1) {
            // reTryTime is in seconds and postDelayed takes milliseconds, so 60 becomes 60000.
            // asynConnect then finds the status Closed and queues a new connect.
            mTr069Handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        asynConnect();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, reTryTime * 1000);
        }
    }
}

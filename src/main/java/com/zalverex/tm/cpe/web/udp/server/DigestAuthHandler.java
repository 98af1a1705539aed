/*
 * Answers datagrams arriving on the device's UDP listener, which are either STUN replies or
 * digest-authenticated connection requests from the management server. For a STUN reply,
 * registered listeners are told first, and then the mapped public address is compared with the
 * stored UDPConnectionRequestAddress; if it differs, a background thread writes the new address
 * into the data model and reports any changed nodes through a "4 VALUE CHANGE" inform. Any other
 * datagram is decoded as a request, validated, and answered with a response cached per transaction
 * ID, so a repeated ID gets the first response again. A new, successful request at most once per
 * 13 seconds also starts a "6 CONNECTION REQUEST" inform, whose callbacks broadcast a keep-alive
 * intent. The handler shares valueChange, udpTrans and lastNotifyTime between these paths.
 */
package com.zalverex.tm.cpe.web.udp.server;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.CpeAndroidService;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.cpe.web.stun.client.StunResponseListener;
import com.zalverex.tm.cpe.web.udp.server.auth.DigestAuthenticator;
import com.zalverex.tm.cpe.web.udp.server.auth.LoginService;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;
import com.valdafen.network.udp.communication.protocal.Header;
import com.valdafen.network.udp.communication.protocal.Message;
import com.valdafen.network.udp.communication.protocal.Request;
import com.valdafen.network.udp.communication.protocal.Response;
import com.valdafen.network.udp.communication.protocal.ResponseHeaderLine;
import com.valdafen.network.udp.stun.TransactionID;
import com.valdafen.network.udp.stun.attribute.Attribute;
import com.valdafen.network.udp.stun.attribute.MappedAddressAttribute;
import com.valdafen.network.udp.stun.message.MessageType;
import com.valdafen.network.udp.stun.message.StunMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class DigestAuthHandler<T extends CpeContext> extends IoHandlerAdapter {

    /**
     * default udp port to acs.
     */
    private static final int DEFAULT_UDP_PORT = 80;

    JrmLogger logger = JrmLoggerFactory.getInstance(DigestAuthHandler.class);

    /**
     * expire time of a UDP transaction.
     */
    private final long expiredInternal = 60 * 1000;

    private DigestAuthenticator digest = new DigestAuthenticator();

    private T context;

    private Context androidContext;

    /**
     * Time in milliseconds of the last connection-request inform; starts at 0, so the first
     * successful request always passes the 13-second gap check.
     */
    private Long lastNotifyTime = 0L;

    private ArrayList<StunResponseListener> stunResListeners = new ArrayList<StunResponseListener>();

    /**
     * map of UDP transactionID and transactionResponse.
     */
    private Map<String, Response> udpTrans = new LinkedHashMap<String, Response>() {

        /** serialVersionUID. */
        private static final long serialVersionUID = 1L;

        /**
         * remove first Entry when number of entrys >33 .
         * 
         * @param eldest
         *            Entry[String,Response]
         * @return Boolean
         */
        protected boolean removeEldestEntry(Map.Entry<String, Response> eldest) {
            // Evicts the oldest insertion once a put makes the size 34, so at most 33 transaction
            // responses stay cached.
            if (size() > 33) {
                return true;
            } else
                return false;
        }

    };

    /**
     * Record the value change nodes and time.
     */
    private Map<Long, List<ParameterNode>> valueChange = new HashMap();

    /**
     * the constructor.
     * 
     * @param context
     *            CpeContext
     */
    public DigestAuthHandler(T context) {
        // The Android context is read once here and later used for each LoginService and for the
        // keep-alive broadcast.
        this.context = context;
        androidContext = this.context.getAndroidContext();
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        cause.printStackTrace();
        // With false, MINA closes the session after its queued writes are flushed rather than at
        // once.
        session.close(false);
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {

        IoBuffer ioBuffer = (IoBuffer) message;
        // The whole backing array of the buffer is used both for the STUN check and for decoding.
        byte[] data = ioBuffer.array();
        Log.d(DigestAuthHandler.class.getSimpleName(), "messageReceived:" + MessageType.isStunMessage(data));
        /** check stun message */
        if (MessageType.isStunMessage(data)) {
            // Every listener hears of each STUN message before it is decoded; UdpServerImpl uses
            // this to pause its binding requests.
            Iterator<StunResponseListener> iterator = stunResListeners.iterator();
            while (iterator.hasNext()) {
                StunResponseListener listener = iterator.next();
                listener.onReceive();
            }
            // The public host and port seen by the STUN server come from the MAPPED-ADDRESS
            // attribute of the decoded reply.
            StunMessage response = StunMessage.decode(data, (char) 0, (char) data.length);
            MappedAddressAttribute address = (MappedAddressAttribute) response
                    .getAttribute(Attribute.MAPPED_ADDRESS);
            String currentHost = address.getAddress().getSocketAddress().getAddress().getHostAddress();
            int currentPort = address.getPort();
            String oldHost = getUdpHost();
            int oldPort = getUdpPort();
            Log.d(DigestAuthHandler.class.getSimpleName(), "currentHost: " + currentHost + ", currentPort: "
                    + currentPort + ",oldHost: " + oldHost + ",oldPort:" + oldPort);
            // A change in host or port triggers an update; a stored value without a colon or a
            // null host never matches, so it is also rewritten.
            if (!(currentHost.equals(oldHost) && (currentPort == oldPort))) {
                try {
                    final LocalConfigManager local = context.getManager(LocalConfigManager.class);
                    logger.debug("LocalConfigManager: " + local.getClass().getName());
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("Device.ManagementServer.UDPConnectionRequestAddress", currentHost + ":" + currentPort);
                    /** set udp connect address */
                    params.put("Device.ManagementServer.NATDetected", "true");

                    /* use thread to call setParams */
                    new Thread(new Runnable() {
                        // Runs on a new thread so the datagram handler is not held up by the wait
                        // or the data-model write below.
                        @Override
                        public void run() {
                            int num = 0;
                            // Polls until the service reports its first ACS call, for at most 200
                            // rounds of 160 ms (about 32 seconds), and then writes the values
                            // anyway.
                            while (CpeAndroidService.FIRST_CALL_ACS == 0 && num < 200) {
                                logger.debug("CpeAndroidService.FIRST_CALL_ACS: " + CpeAndroidService.FIRST_CALL_ACS);
                                num ++;
                                CommUtility.sleep(160);
                            }
                            try {
                                // The returned nodes are those whose change must be reported; any
                                // earlier pending entry is dropped so only this batch, stamped
                                // with the current time, is kept.
                                List<ParameterNode> notify = local.setParameterValues(params);
                                if (!valueChange.isEmpty()) {
                                    valueChange.clear();
                                }
                                if (notify.size() > 0) {
                                    valueChange.put(System.currentTimeMillis(), notify);
                                    notifyValueChange();
                                }
                            } catch (AutoconfigManagerException e) {
                                logger.error("error occured when save stun info to datamodel! \r\n" + e.getMessage(), e);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs even when the address is unchanged, which resends a pending value change left
            // after a failed inform, subject to the timing rule in notifyValueChange.
            notifyValueChange();

            return;
        }

        /** make login info available */
        LoginService loginService = new LoginService(androidContext);
        // A fresh LoginService is attached for every request, so the authenticator sees the
        // current login data.
        digest.setLoginService(loginService);

        /** decode the message to request */
        Request request = (Request) Message.decode(data, Request.class);
        String tranId = null;
        // A request without a transactionID header is dropped with no reply, because the ID keys
        // the response cache.
        if (request.getHeader("transactionID") == null) {
            logger.error("No transaction id!");
            return;
        } else {
            tranId = request.getHeader("transactionID").getValue();
        }

        /** create response for the request */
        Response response = digest.validateRequest(request);

        /** add the same transaction id to the response */
        response.addHeader(new Header("transactionID", tranId));

        /** get status code */
        int status = ResponseHeaderLine.UNAUTHORIZED_401;
        // The status is read back from the response's header line; the inform below is started
        // only for 200.
        status = Integer.parseInt(response.getHeaderLine().getElement("statusCode"));

        logger.debug("status: " + status);
        
        /** trigger udp inform */
        if (!udpTrans.containsKey(tranId) && status == ResponseHeaderLine.OK_200
                && System.currentTimeMillis() - lastNotifyTime > 13000) {
            // The inform fires only for an ID not yet cached, so a retransmitted request does not
            // start a second inform, and only when more than 13000 ms have passed since the last
            // one.
            lastNotifyTime = System.currentTimeMillis();
            InformRequest.EventStruct event = new InformRequest.EventStruct();
            event.setCommandKey("");
            event.setEventCode("6 CONNECTION REQUEST");
            AutoConfigManager autoConfig = context.getManager(AutoConfigManager.class);
            List<ParameterNode> parameterList = autoConfig.queryForcedInformNodes();
            context.getAcsAgent().callAcsInform(event, parameterList, new AcsRpcMethodCallback() {

                @Override
                public void onResponse(AcsRpcMethodResponse response) {
                    keepAlive();
                }

                @Override
                public void onFailed(AcsRpcMethodResponse response) {
                    keepAlive();
                }

            }, true);
        }
        /**
         * if no response is saved for this id, save it; then send the saved response.
         */
        if (!udpTrans.containsKey(tranId)) {
            logger.debug("udpTrans not containsKey transaction id: " + tranId + " status:" + status);
            // The transaction ID object gets an expiry of now plus one minute; the cache itself is
            // bounded only by its 33-entry limit.
            TransactionID tran = TransactionID.createTransactionID(tranId.getBytes());
            tran.setExpiredTime((System.currentTimeMillis() + expiredInternal));
            udpTrans.put(tranId, response);
        }
        /** get last response. */
        byte[] requestData = udpTrans.get(tranId).encode(false);
        // Encodes the cached response, not the one just built, so a repeated ID always gets the
        // same answer as the first request with that ID.
        IoBuffer buffer = IoBuffer.allocate(requestData.length);
        buffer.put(requestData);
        buffer.flip();
        session.write(buffer);

    }

    /**
     * if there are parameters to notify ACS,then call the acsRpcMethod,finally, check the valueChange list again.
     */
    private void notifyValueChange() {
        // Only the first entry is read; the map is cleared before each insert, so it holds at most
        // one batch.
        if (!valueChange.isEmpty()) {
            /* get the first item's key of NormalNotify */
            Long next = valueChange.keySet().iterator().next();
            List<ParameterNode> notify = valueChange.values().iterator().next();
            // The inform is sent when the batch is under 1 minute or over 3 minutes old and is
            // skipped in between; for a batch stamped at t, a call at t+30 s sends, at t+2 min
            // skips, and at t+4 min sends.
            if (System.currentTimeMillis() - next > 3 * 60 * 1000 || System.currentTimeMillis() - next < 60 * 1000) {
                valueChange.clear();
                // The batch is re-stamped with the current time before sending, which restarts the
                // 1-to-3-minute window for the next call.
                valueChange.put(System.currentTimeMillis(), notify);

                InformRequest.EventStruct event = new InformRequest.EventStruct();
                event.setCommandKey("");
                event.setEventCode("4 VALUE CHANGE");

                // A successful response clears the batch, while a failure keeps it, so a later
                // STUN message can send it again.
                context.getAcsAgent().callAcsInform(event, notify, 0, new AcsRpcMethodCallback() {

                    @Override
                    public void onResponse(AcsRpcMethodResponse response) {
                        valueChange.clear();
                    }

                    @Override
                    public void onFailed(AcsRpcMethodResponse response) {
                        // when failed,not clear the notify list.
                    }

                }, true);
            }
        }
    }

    /**
     * send a broadcast to keep connection with acs.
     */
    private void keepAlive() {
        logger.error("udp callback broadcast!!!");
        // The broadcast has only an action string set, so any receiver registered for that action
        // gets it.
        Intent myIntent = new Intent();
        myIntent.setAction("com.valdafen.tm.keepalive");
        androidContext.sendBroadcast(myIntent);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
    }

    /**
     * get upd host address .
     * 
     * @return return the acs udp host address,must be setted before call.
     */
    private String getUdpHost() {
        // A stored value such as h:4000 yields h; a value without a colon, or with one at its
        // first character, is returned whole, and null is returned as null.
        String host = "localhost";
        host = getManagerServer().getUDPConnectionRequestAddress();
        if ((host != null) && host.length() > 0 && host.indexOf(":") > 0) {
            host = host.substring(0, host.indexOf(":"));
        }
        return host;
    }

    private ManagementServer getManagerServer() {
        LocalConfigManager local = context.getManager(LocalConfigManager.class);
        return local.getManagementServer();
    }

    /**
     * get upd port.
     * 
     * @return return the acs udp host port, must be setted before call.
     */
    private int getUdpPort() {
        // Falls back to 80 when the stored value is null, empty, has no colon after its first
        // character, or has a port part that does not parse; h:4000 yields 4000.
        int port = DEFAULT_UDP_PORT;
        String host = getManagerServer().getUDPConnectionRequestAddress();
        if ((host != null) && host.length() > 0 && host.indexOf(":") > 0) {
            try {
                port = Integer.parseInt(host.substring(host.indexOf(":") + 1));
            } catch (NumberFormatException ex) {
                port = DEFAULT_UDP_PORT;
            }
        }
        return port;
    }

    /**
     * Listeners are kept in an ArrayList and are called in the order they were added.
     */
    protected void regStrunResponseListener(final StunResponseListener listener) {
        stunResListeners.add(listener);
    }

}

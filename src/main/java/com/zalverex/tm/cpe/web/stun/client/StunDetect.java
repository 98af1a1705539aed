/*
 * Detects whether the device sits behind NAT by sending one signed STUN binding request, then
 * starts the UDP connection-request server. run builds the request and hands it to a short-lived
 * thread, which sends it from the configured source port, waits for the reply and records the
 * result in the shared StunDetectInfo through onResponse or onFault. Meanwhile run blocks on
 * innerlock for up to 30 seconds until one of those two notifies it, then calls startUdpServer.
 * That method publishes the mapped endpoint through LocalConfigManager, gives the StunDetectInfo
 * to the UDP server, starts it and reports the outcome to the registered UDPServerListeners.
 */
package com.zalverex.tm.cpe.web.stun.client;

import com.lanmelia.signature.hmacsha1.HmacSha1Signature;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.web.udp.server.UdpServerImpl;
import com.zalverex.tm.cpe.webserver.Constants;
import com.zalverex.tm.cpe.webserver.Server;
import com.zalverex.tm.cpe.webserver.ServerFactory;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;
import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.TransactionID;
import com.valdafen.network.udp.stun.attribute.Attribute;
import com.valdafen.network.udp.stun.attribute.AttributeFactory;
import com.valdafen.network.udp.stun.attribute.MappedAddressAttribute;
import com.valdafen.network.udp.stun.attribute.MessageIntegrityAttribute;
import com.valdafen.network.udp.stun.message.MessageFactory;
import com.valdafen.network.udp.stun.message.StunMessage;
import com.valdafen.network.udp.stun.message.StunRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StunDetect implements Runnable {

    /**
     * Monitor that run waits on; onResponse and onFault, running on the sending thread, notify it
     * once the reply or failure is recorded.
     */
    private Object innerlock = new Object();

    /**
     * Size in bytes of the buffer the STUN response is received into.
     */
    private static final int UDP_READ_BUFFER = 10240;

    /**
     * Milliseconds; bounds both run's wait on innerlock and the socket receive, so each gives up
     * after about 30 seconds.
     */
    private static final int UDP_TIME_OUT = 30000;

    private SocketAddress remoteAddress;

    private StunDetectInfo stunInfo;

    private CpeContext context;

    /**
     * Assigned before start is attempted and never cleared, so after any build, even one whose
     * start failed, later startUdpServer calls skip the build and only report onFailure.
     */
    private Server<CpeContext> server;

    private JrmLogger logger = JrmLoggerFactory.getInstance(StunDetect.class);

    private List<UDPServerListener> udpServerListener = new ArrayList<UDPServerListener>();

    /**
     * Leaves context, stunInfo and remoteAddress null, so run fails when signing first uses
     * context, and the NullPointerException is only logged.
     */
    public StunDetect() {
    }

    public StunDetect(SocketAddress remoteAddress, CpeContext context, StunDetectInfo stunInfo) {
        this.context = context;
        this.stunInfo = stunInfo;
        this.remoteAddress = remoteAddress;
    }

    /**
     * Synchronized, so a second thread calling run on the same instance waits until the first has
     * finished detection and the server start.
     */
    public synchronized void run() {
        logger.debug("start to detected nat...");
        try {
            StunRequest request = buildBindingRequest();
            // sendRequest returns at once; the reply arrives on another thread, and only the wait
            // below lets run see the result.
            sendRequest(request.encode(), remoteAddress);
            synchronized (innerlock) {
                innerlock.wait(UDP_TIME_OUT);
            }
            logger.debug("ready for start udp service ? context == null :" + (null == context));
            // The UDP server is started with isNat true whatever the detection found, including
            // after a fault or timeout; startUdpServer publishes only what the STUN server saw.
            if (null != context) {
                startUdpServer(true);
            }
        } catch (StunException e1) {
            logger.error("Error occured when sending binding request to stun server");
        } catch (InterruptedException e) {
            logger.error("Error :" + e.getMessage());
        } catch (Exception e) {
            logger.error("Can't startup Udp server:" + e.getMessage());
        }

    }

    /**
     * With isNat false or a server already built, each listener gets onFailure. A failure inside
     * the try is logged and rethrown without calling any listener; a failure in
     * ServerFactory.build propagates without that log.
     */
    public void startUdpServer(boolean isNat) throws Exception {
        logger.debug("ready for start udp service ? isNat :" + isNat + ",server == null" + (server == null));
        if (isNat && server == null) {
            // The cast on the next lines assumes the UDP type yields a UdpServerImpl.
            server = ServerFactory.build(Constants.KEY_SERVER_TYPE_UDP, context);
            server.setContext(context);
            try {
                LocalConfigManager local = context.getManager(LocalConfigManager.class);
                Map<String, String> params = new HashMap<String, String>();
                // Publishes the mapped public endpoint, as host:port, as the UDP connection
                // request address before the server starts, and whether it differs from the local
                // one. After a fault or timeout nothing is published.
                if (stunInfo.getPublicHost() != null) {
                    params.put("Device.ManagementServer.UDPConnectionRequestAddress", stunInfo.getPublicHost() + ":"
                            + stunInfo.getPublicPort());
                    params.put("Device.ManagementServer.NATDetected", String.valueOf(!(stunInfo.getSourceHost()
                            .equals(stunInfo.getPublicHost()) && stunInfo.getSourcePort() == stunInfo.getPublicPort())));
                    local.setLocalParameterValues(params);
                }
                ((UdpServerImpl) server).setStunInfo(stunInfo);
                server.start();
                for (UDPServerListener listener : udpServerListener) {
                    listener.onSuccess(this.server);
                }
                return;
            } catch (Exception e) {
                logger.error("failure to start udp server:" + e.getMessage());
                throw e;
            }

        }
        for (UDPServerListener listener : udpServerListener) {
            listener.onFailure();
        }
    }

    /**
     * Every run of the thread ends in onResponse or onFault; if onResponse throws partway, the
     * catch clauses then call onFault.
     */
    void sendRequest(final byte[] message, final SocketAddress address) throws IOException {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    DatagramPacket datagramPacket = new DatagramPacket(message, 0, message.length, address);
                    // Created unbound so the timeout can be set first and the socket then bound to
                    // stunInfo's source port, the port whose public mapping the STUN server
                    // reports; if that port is taken, bind fails and onFault runs.
                    socket = new DatagramSocket(null);
                    socket.setSoTimeout(UDP_TIME_OUT);
                    socket.bind(new InetSocketAddress(stunInfo.getSourcePort()));
                    logger.debug("send request to destination:" + datagramPacket.getAddress().getHostAddress() + ":"
                            + datagramPacket.getPort());
                    socket.send(datagramPacket);
                    byte[] receive = new byte[UDP_READ_BUFFER];
                    datagramPacket = new DatagramPacket(receive, 0, receive.length, address);
                    // Blocks up to UDP_TIME_OUT; a timeout arrives as an IOException and ends in
                    // onFault.
                    socket.receive(datagramPacket);
                    onResponse(datagramPacket.getData());
                } catch (SocketException e) {
                    onFault();
                } catch (IOException e) {
                    onFault();
                } catch (StunException e) {
                    onFault();
                } catch (Exception e) {
                    onFault();
                } finally {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                }

            }

        });
        thread.start();
    }

    private void onResponse(byte[] data) throws UnsupportedEncodingException, StunException {
        StunMessage response = StunMessage.decode(data, (char) 0, (char) data.length);
        MappedAddressAttribute address = (MappedAddressAttribute) response
                .getAttribute(Attribute.MAPPED_ADDRESS);
        String currentHost = address.getAddress().getSocketAddress().getAddress().getHostAddress();
        int currentPort = address.getPort();
        String sourceHost = stunInfo.getSourceHost();
        int sourcePort = stunInfo.getSourcePort();
        if(sourceHost.equals(currentHost) && sourcePort == currentPort) {
            stunInfo.setBehindNat(false);
        } else {
            stunInfo.setBehindNat(true);
        }
        stunInfo.setPublicHost(currentHost);
        stunInfo.setPublicPort(currentPort);
        // The fields are set before notifyAll, and both sides hold innerlock, so run sees them
        // when this notify wakes it.
        stunInfo.setError(false);
        synchronized (innerlock) {
            innerlock.notifyAll();
        }
    }

    private void onFault() {
        // Only the error flag changes; public host and port keep whatever they held before, and
        // startUdpServer publishes them whenever the public host is non-null.
        stunInfo.setError(true);
        synchronized (innerlock) {
            innerlock.notifyAll();
        }
    }

    /**
     * Builds a binding request with a new transaction id and a MessageIntegrityAttribute signed with the STUN
     * password.
     */
    private StunRequest buildBindingRequest() throws StunException {
        StunRequest request = MessageFactory.createBindingRequest(false, false);
        request.setTransactionID(TransactionID.createTransactionID().getTransactionID());
        try {
            // The HMAC covers the request encoded before the integrity attribute is added,
            // including the transaction id set above. Each checked failure is rethrown as a
            // StunException without its cause.
            byte[] hMac = calHMac(request.encode());
            MessageIntegrityAttribute miAttr = AttributeFactory.createMessageIntegrityAttribute(hMac);
            request.addAttribute(miAttr);
            return request;
        } catch (StunException e) {
            throw new StunException("Failed to add a MessageIntegrityAttribute to a binding request!");
        } catch (InvalidKeyException e) {
            throw new StunException("Failed to calculate HMac-Sha1!");
        } catch (SignatureException e) {
            throw new StunException("Failed to calculate HMac-Sha1!");
        } catch (NoSuchAlgorithmException e) {
            throw new StunException("Failed to calculate HMac-Sha1!");
        }
    }

    /**
     * Keys the HMAC with the management server's STUN password and copies the digest into the
     * front of a zero-filled 64-byte array; a digest longer than 64 bytes would throw
     * ArrayIndexOutOfBoundsException.
     */
    private byte[] calHMac(byte[] data) throws InvalidKeyException, SignatureException, NoSuchAlgorithmException {
        LocalConfigManager local = context.getManager(LocalConfigManager.class);
        String pw = local.getManagementServer().getSTUNPassword();
        byte[] digest = HmacSha1Signature.calculateRFC2104HMAC2Byte(data, pw);
        byte[] padded = new byte[64];
        int i = 0;
        for (byte b : digest) {
            padded[i++] = b;
        }
        return padded;
    }

    /**
     * Listeners have to be added before run reaches startUdpServer, since the list is read only
     * there.
     */
    public void addUDPServerListener(UDPServerListener listener) {
        udpServerListener.add(listener);
    }
}

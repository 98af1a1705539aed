/*
 * Keeps a NAT binding open by sending a signed STUN binding request to the configured STUN server,
 * from local port 9998 through a MINA datagram acceptor, once per keep-alive interval. run loops
 * while the acceptor is active and stop has not been called, and checks Android connectivity on
 * each pass: with no usable network it rechecks every second, otherwise it sends a request and
 * waits. The interval comes from STUNMaximumKeepAlivePeriod and is recomputed when a
 * SetParameterValues change to that parameter reaches the registered listener. pauseSendBinding
 * cancels the most recently created send task.
 */
package com.zalverex.tm.cpe.web.stun.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmelia.signature.hmacsha1.HmacSha1Signature;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.CpeRpcMethodListener;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;
import com.valdafen.network.udp.stun.AbstractScheduleSendTask;
import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.attribute.AttributeFactory;
import com.valdafen.network.udp.stun.attribute.MessageIntegrityAttribute;
import com.valdafen.network.udp.stun.message.MessageFactory;
import com.valdafen.network.udp.stun.message.StunRequest;

import java.net.InetSocketAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

@SuppressWarnings({
    "unchecked", "rawtypes"
})
public class StunMaintain implements Runnable {

    // Converts the interval's seconds into the milliseconds that Object.wait takes.
    private static final int MILLIS_SECOND = 1000;

    private CpeContext context;

    private NioDatagramAcceptor acceptor;

    private StunDetectInfo stunInfo;

    JrmLogger logger = JrmLoggerFactory.getInstance(StunMaintain.class);

    private IoSession session;

    private Object lock = new Object();

    // Cleared by stop; run checks it only at the top of the loop, so stopping takes effect after
    // the current wait or one-second sleep.
    private boolean isRunning = true;

    // Seconds between binding requests, written by the change listener and read by run on each
    // pass. interval × 1000 is int arithmetic, so a value above 2147483 overflows to a negative
    // timeout, which Object.wait rejects with IllegalArgumentException, ending run.
    private int interval;

    // Fetched once at construction; the STUN address, port and periods are reread from this same
    // object on every pass.
    private ManagementServer mServer;

    // Latest send task, replaced on every sendBindingRequest call.
    private AbstractScheduleSendTask bindingTask;

    public StunMaintain(CpeContext context, NioDatagramAcceptor acceptor, StunDetectInfo stunInfo) {
        this.context = context;
        this.acceptor = acceptor;
        this.stunInfo = stunInfo;
        mServer = getManServer();
        interval = mServer.getSTUNMaximumKeepAlivePeriod();
        // Periods above 36 are shortened by 33: 60 gives 27 and 37 gives 4, while 36 or less,
        // including 0 and -1, is kept as is.
        interval = interval > 36 ? interval - 33 : interval;
        // Fires for SetParameterValues naming this parameter, but recomputes only when the changed
        // map holds a non-null value for it, and it rereads the period from mServer, not from the
        // map.
        this.context.registerTr069Listener(new CpeRpcMethodListener("tr069.rpcmethod.setparametervalues", new String[]{
            "Device.ManagementServer.STUNMaximumKeepAlivePeriod"
        }) {
            @Override
            public void onReceive(Map<String, String> changedMaps, String parameterKey, String taskId) {
                logger.info("======Device.ManagementServer.STUNMaximumKeepAlivePeriod========== changed");
                if (changedMaps.get("Device.ManagementServer.STUNMaximumKeepAlivePeriod") != null) {
                    interval = mServer.getSTUNMaximumKeepAlivePeriod();
                    interval = interval > 36 ? interval - 33 : interval;
                }
            }
        });
    }

    public synchronized void run() {
        logger.debug("start to detected nat...");
        // A disposing or disposed acceptor also ends the loop, so closing the acceptor stops the
        // keep-alives even without stop.
        while (isRunning && acceptor.isActive() && !acceptor.isDisposing() && !acceptor.isDisposed()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getAndroidContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null && info.isAvailable()) {
                try {

                    String stunServerIp = mServer.getSTUNServerAddress();
                    int stunServerPort = mServer.getSTUNServerPort();
                    // An InetSocketAddress built from a port alone holds the wildcard address, so
                    // the sessions use the wildcard address with port 9998 as their local end.
                    InetSocketAddress local = new InetSocketAddress(9998);
                    String localHost = local.getAddress().getHostAddress();
                    logger.info("sending binding request...  remotehost:" + stunServerIp + ":" + stunServerPort);
                    sendBindingRequest(stunServerIp, stunServerPort, localHost);

                } catch (StunException e1) {
                    logger.error("Error occured when sending binding request to stun server");
                }
                synchronized (lock) {
                    try {
                        // Nothing in this class notifies lock, so the wait always runs the full
                        // interval. With interval 0 it waits indefinitely; -1 (no maximum) waits
                        // the minimum keep-alive period.
                        lock.wait((interval < 0 ? mServer.getSTUNMinimumKeepAlivePeriod() : interval) * MILLIS_SECOND);
                    } catch (InterruptedException e) {
                        logger.error("Error when waitting!" + e.getMessage());
                    }
                }
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendBindingRequest(final String remoteHostName, final int remotePort, final String localHostName)
            throws StunException {

        StunRequest request = MessageFactory.createBindingRequest(false, false);

        AbstractScheduleSendTask bindTaskNew = new AbstractScheduleSendTask(request) {

            @Override
            public void sendMessage() throws StunException {
                IoSession session = acceptor.newSession(
                        new InetSocketAddress(remoteHostName, remotePort), new InetSocketAddress(localHostName, 9998)
                );

                // Signing uses the request encoded before the integrity attribute is added. Crypto
                // failures become RuntimeException and skip the write below; any other exception
                // is only logged, and the request is then sent as it stands.
                try {
                    byte[] hMac = calHMac(request.encode());
                    MessageIntegrityAttribute miAttr = AttributeFactory.createMessageIntegrityAttribute(hMac);
                    request.addAttribute(miAttr);
                } catch (StunException e) {
                    throw new RuntimeException("Failed to add a MessageIntegrityAttribute to a binding request!");
                } catch (InvalidKeyException e) {
                    throw new RuntimeException("Failed to calculate HMac-Sha1!");
                } catch (SignatureException e) {
                    throw new RuntimeException("Failed to calculate HMac-Sha1!");
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException("Failed to calculate HMac-Sha1!");
                } catch (Exception e) {
                    logger.error("error when sending binding request");
                }

                IoBuffer buffer = null;
                try {
                    byte[] requestData = request.encode();
                    // The buffer is exactly the encoded length; flip sets the limit to that length
                    // and the position to 0, so write sends every byte.
                    buffer = IoBuffer.allocate(requestData.length);
                    buffer.put(requestData);
                    buffer.flip();
                    session.write(buffer);
                } catch (Exception e) {
                    logger.error("Error when send stun binding request Exception");
                } catch (Throwable e) {
                    logger.error("Error when send stun binding request! Throwable");
                } finally {
                    // Runs whether or not the write succeeded, so each call closes the session it
                    // opened.
                    session.close(true);
                }
            }
        };
        this.bindingTask = bindTaskNew;
        this.bindingTask.sendRequest();
    }

    // Keys with the STUN password from LocalConfigManager and returns the digest at the front of a
    // zero-filled 64-byte array, as StunDetect does.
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

    private ManagementServer getManServer() {
        LocalConfigManager local = context.getManager(LocalConfigManager.class);

        return local.getManagementServer();
    }

    // Only clears the flag; a run in progress ends after its current wait, and the acceptor stays
    // open.
    public void stop() {
        isRunning = false;
    }

    // Cancels only the latest task; the next pass of run creates a new task that is not cancelled.
    public void pauseSendBinding() {
        if (bindingTask != null) {
            bindingTask.setCancelled(true);
        }
    }
}

/*
 * Runs the device's UDP listener on port 9998 with Apache MINA, sending every datagram to a
 * DigestAuthHandler that is created on each start. onStart links the handler to a StunMaintain
 * task: any incoming STUN message pauses its binding requests, and the task runs on its own thread
 * with the bound acceptor. onStop stops that task, then unbinds and disposes of the acceptor.
 */
package com.zalverex.tm.cpe.web.udp.server;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.web.stun.client.StunDetectInfo;
import com.zalverex.tm.cpe.web.stun.client.StunMaintain;
import com.zalverex.tm.cpe.web.stun.client.StunResponseListener;
import com.zalverex.tm.cpe.webserver.Server;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.DatagramSessionConfig;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

public class UdpServerImpl<T extends CpeContext> extends Server<T> {

    JrmLogger logger = JrmLoggerFactory.getInstance(UdpServerImpl.class);

    NioDatagramAcceptor acceptor;

    private StunMaintain stunMaintain;

    private StunDetectInfo stunInfo;

    private CpeContext context;

    /**
     * Constructor.
     * 
     * @param context
     *            CpeContext
     */
    public UdpServerImpl(T context) {
        this.context = context;
    }

    /**
     * set stun info.
     * 
     * @param stunInfo
     *            StunDetectInfo
     */
    public void setStunInfo(StunDetectInfo stunInfo) {
        // Must be set before onStart, which passes this value to the StunMaintain it builds.
        this.stunInfo = stunInfo;
    }

    @Override
    public void onStart() throws IOException {
        acceptor = new NioDatagramAcceptor();
        DigestAuthHandler handler = new DigestAuthHandler<CpeContext>(context);

        // The listener reads the stunMaintain field when called, so it reaches the task created
        // further down in this method.
        StunResponseListener listener = new StunResponseListener() {
            @Override
            public void onReceive() {
                stunMaintain.pauseSendBinding();
            }
        };

        handler.regStrunResponseListener(listener);
        acceptor.setHandler(handler);

        DefaultIoFilterChainBuilder chain = acceptor.getFilterChain();
        chain.addLast("logger", new LoggingFilter());

        DatagramSessionConfig dcfg = acceptor.getSessionConfig();
        // In MINA this write timeout is given in seconds.
        dcfg.setWriteTimeout(46);
        dcfg.setReuseAddress(true);
        acceptor.setCloseOnDeactivation(true);
        // Binds to all local interfaces on the fixed port 9998; reuse-address is set before
        // binding so the port can be bound again after a restart.
        acceptor.bind(new InetSocketAddress(9998));
        logger.debug("UDPServer listening on port " + 9998);
        // StunMaintain is built after binding, so it gets a bound acceptor.
        stunMaintain = new StunMaintain(context, acceptor, stunInfo);

        Thread maintainThread = new Thread(stunMaintain);
        maintainThread.start();
    }

    @Override
    public void onStop() {
        if (stunMaintain != null) {
            stunMaintain.stop();
        }
        // Each step is guarded, and the acceptor is set to null after disposal, so calling onStop
        // before onStart, or twice, does not touch a disposed acceptor.
        if (acceptor != null) {
            acceptor.unbind();
            acceptor.dispose();
            acceptor = null;
        }
    }
}

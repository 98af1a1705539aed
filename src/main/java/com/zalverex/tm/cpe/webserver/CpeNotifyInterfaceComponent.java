/*
 * When the component starts, it reads the STUN address, port and enable flag from the local config
 * manager's management server, and records the local IP and port in a StunDetectInfo. If STUN is
 * enabled, it runs a StunDetect on its own thread. The server field is filled in only from that
 * thread's success callback, so onStop stops a server only if detection has already succeeded.
 * setContext must come before onStart, because getManagerServer reads the context right away.
 */
package com.zalverex.tm.cpe.webserver;

import com.lanmelia.ip.IPUtility;
import com.zalverex.tm.cpe.core.CpeComonent;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.zalverex.tm.cpe.web.stun.client.StunDetect;
import com.zalverex.tm.cpe.web.stun.client.StunDetectInfo;
import com.zalverex.tm.cpe.web.stun.client.UDPServerListener;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * CpeNotifyInterfaceComponent starts STUN detection when it is enabled and
 * keeps the UDP server it reports.
 */
public class CpeNotifyInterfaceComponent extends CpeComonent {
    JrmLogger logger = JrmLoggerFactory.getInstance(CpeNotifyInterfaceComponent.class);

    private Server<CpeContext> server = null;

    private CpeContext context;

    private String stunServerIp = "";

    private int stunServerPort;

    private String clientHost;

    /**
     * Fixed local port handed to detection as the source port; no code here changes it.
     */
    private int clientPort = 9998;

    private ManagementServer mServer;

    private StunDetectInfo stunInfo;
    
    @Override
    protected void onStart() throws Exception {
        super.onStart();
        mServer = getManagerServer();
        stunServerIp = mServer.getSTUNServerAddress();
        stunServerPort = mServer.getSTUNServerPort();
        clientHost = IPUtility.getLocalIpOfLinux();
        boolean isStunEnable = mServer.getSTUNEnable();
        
        stunInfo = new StunDetectInfo();
        stunInfo.setSourceHost(clientHost);
        stunInfo.setSourcePort(clientPort);

        logger.debug("start udp service " + isStunEnable);
        // When STUN is disabled, no detection thread starts and server stays null, so onStop only
        // calls super.onStop.
        if (isStunEnable) {
            SocketAddress remoteAddress = new InetSocketAddress(stunServerIp, stunServerPort);
            StunDetect detect = new StunDetect(remoteAddress, context, stunInfo);
            detect.addUDPServerListener(new UDPServerListener() {
                public void onSuccess(Server<CpeContext> server) {
                    // Runs on the detection thread and is the only place server becomes non-null.
                    CpeNotifyInterfaceComponent.this.server = server;
                }

                // Failure leaves server null, so a later onStop has nothing to stop.
                public void onFailure() {
                }
            });

            Thread detectedThread = new Thread(detect);
            detectedThread.start();
        }
    }

    @Override
    protected void onStop() throws Exception {
        super.onStop();
        if (server != null) {
            server.stop();
        }
    }

    @Override
    public void setContext(CpeContext context) {
        this.context = context;
    }

    /**
     * 获取管理服务器对象
     */
    private ManagementServer getManagerServer() {
        // Throws NullPointerException if setContext has not been called first.
        LocalConfigManager local = context.getManager(LocalConfigManager.class);
        return local.getManagementServer();
    }    

}

/*
 * Callbacks StunDetect invokes after trying to start the UDP connection-request server.
 */
package com.zalverex.tm.cpe.web.stun.client;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.webserver.Server;

public interface UDPServerListener {
    void onSuccess(Server<CpeContext> server);
    void onFailure();
}

/*
 * Runs an embedded Jetty server under the Server lifecycle: onStart builds a JettyService over the
 * stored CpeContext and starts it, and onStop stops it if one was created. Failures in either step
 * are only logged, so callers never see them.
 */
package com.zalverex.tm.cpe.web.http.server;

import android.content.Context;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.server.impl.JettyService;
import com.zalverex.tm.cpe.webserver.Server;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

public class HttpServerImpl<T extends CpeContext> extends Server<T> {
    private Context androidContext;

    JrmLogger logger = JrmLoggerFactory.getInstance(HttpServerImpl.class);

    private CpeContext context;

    private JettyService<CpeContext> serverService;

    public HttpServerImpl(T context) {
        this.androidContext = context.getAndroidContext();
        this.context = context;
    }

    @Override
    public void onStart() {
        // Each onStart replaces serverService with a new instance without stopping the previous
        // one, so onStop reaches only the latest.
        this.serverService = new JettyService<CpeContext>(this.context);
        try {
            this.serverService.startJetty();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void onStop() {
        if (this.serverService != null) {
            try {
                this.serverService.stopJetty();
            } catch (Exception e) {
                logger.error("stop Jetty error....");
            }
        }
    }

}

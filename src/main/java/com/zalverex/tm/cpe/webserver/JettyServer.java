/*
 * Component that builds an HTTP server through ServerFactory and starts it on a background thread,
 * then stops that server when the component stops.
 */
package com.zalverex.tm.cpe.webserver;

import com.zalverex.tm.cpe.core.CpeComonent;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

public class JettyServer extends CpeComonent {

    private CpeContext mContext;

    private JrmLogger logger = JrmLoggerFactory.getInstance(JettyServer.class);

    private Server<CpeContext> server;

    public void setContext(CpeContext context) {
        mContext = context;
    }

    @Override
    protected void onStart() throws Exception {
        super.onStart();
        // Startup happens off the caller's thread, so onStart returns before the server exists,
        // and an onStop in that window sees null and stops nothing.
        Thread startThread = new Thread(new HttpServerStarter());
        startThread.start();
    }

    @Override
    protected void onStop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private class HttpServerStarter implements Runnable {


        @Override
        public void run() {
            server = ServerFactory.build(Constants.KEY_SERVER_TYPE_HTTP, mContext);
            server.setContext(mContext);
            try {
                /**
                 * 启动HTTP服务
                 */
                server.start();
            } catch (Exception e) {
                // A start failure is only logged, but the built server stays in the field, so
                // onStop still calls stop on it.
                logger.error(e.getMessage());
            }
        }
    }

}

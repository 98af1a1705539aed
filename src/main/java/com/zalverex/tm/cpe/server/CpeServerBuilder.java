package com.zalverex.tm.cpe.server;

import android.content.Context;

/**
 * The CpeServer Builder.
 */
public abstract class CpeServerBuilder {

    /***
     * Inject default CpeServerBuilder.
     * @param factory the CpeServerBuilder instance
     */
    public static void setCpeServerBuilder(CpeServerBuilder factory) {
        // Rejecting null keeps defaultBuilder non-null, so buildCpeServer can call it without a
        // check.
        if (factory == null) {
            throw new NullPointerException("defaultFactory");
        }
        // Only affects servers built later; an already cached sCpeServer is kept as it is.
        defaultBuilder = factory;
    }

    private static CpeServerBuilder defaultBuilder = new SimpleCpeServerBuilderImpl();

    private static CpeServer sCpeServer;

    /***
     * Build CpeServer if null
     * @param application Application context
     * @return default create CpeServer
     */
    public static CpeServer buildCpeServer(Context application) {
        // Built once and cached: later calls return the same instance and ignore the context
        // passed.
        if (sCpeServer == null) {
            sCpeServer = defaultBuilder.build(application);
        }
        return sCpeServer;
    }

    /***
     * Build CpeServer by default
     * @param application Application context
     * @return default create CpeServer
     */
    public CpeServer build(Context application) {
        CpeServer server = new CpeServer(application);

        // These steps run in this fixed order for every subclass, with settings injected before
        // anything else.
        this.assembleSettings(server);
        this.assembleComponent(server);
        this.assembleAcsAgent(server);
        this.assembleCpeRpcMethod(server);
        this.assembleOther(server);
        return server;
    }

    protected abstract void assembleSettings(CpeServer server);

    protected abstract void assembleAcsAgent(CpeServer server);

    protected abstract void assembleComponent(CpeServer server);

    protected abstract void assembleCpeRpcMethod(CpeServer server);

    protected abstract void assembleOther(CpeServer server);

}

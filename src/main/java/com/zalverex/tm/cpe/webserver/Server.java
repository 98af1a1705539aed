package com.zalverex.tm.cpe.webserver;

import com.zalverex.tm.component.AbstractLifeCycle;

/**
 * <p>
 * Base class for servers with a lifecycle that carry a context.
 * <p>
 */
public abstract class Server<T> extends AbstractLifeCycle {

    /**
     * context
     */
    protected T context;

    /**
     * The context is stored as given. Subclasses read the protected field directly.
     */
    public void setContext(T context) {
        this.context = context;
    }

    public T getContext() {
        return context;
    }

}

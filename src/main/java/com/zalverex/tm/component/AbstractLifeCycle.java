package com.zalverex.tm.component;

/**
 * Base of every component, handler and server: start() and stop() run the onStart()/onStop()
 * hooks once per state change, and a stopped object can be started again.
 */
public abstract class AbstractLifeCycle {

    private static final int STOPPED = 0;

    private static final int STARTING = 1;

    private static final int STARTED = 2;

    private static final int STOPPING = 3;

    /**
     * FAILED matches neither early return, so after an exception both start() and stop() run their
     * hook again.
     */
    private static final int FAILED = -1;

    private final Object mLock = new Object();

    private volatile int mState = STOPPED;

    /**
     * Starts this object unless it is already starting or started.
     */
    public void start() throws Exception {
        // The lock is held across onStart(), so a stop() from another thread waits until the start
        // ends.
        synchronized (mLock) {
            if (mState == STARTED || mState == STARTING) {
                return;
            }
            mState = STARTING;
            try {
                onStart();
                mState = STARTED;
            } catch (Exception e) {
                mState = FAILED;
                throw e;
            }
        }
    }

    /**
     * Stops this object unless it is already stopping or stopped.
     */
    public void stop() throws Exception {
        synchronized (mLock) {
            if (mState == STOPPED || mState == STOPPING) {
                return;
            }
            mState = STOPPING;
            try {
                onStop();
                mState = STOPPED;
            } catch (Exception e) {
                mState = FAILED;
                throw e;
            }
        }
    }

    /**
     * Subclass hooks. The state becomes STARTED or STOPPED only when the hook returns normally.
     */
    protected void onStart() throws Exception {
    }

    protected void onStop() throws Exception {
    }
}

package com.zalverex.tm.cpe.core;

/**
 * The CPE state.
 * 
 */
public class CpeState {

    /**
     * Starts false until setNetworkConnected is called.
     */
    private boolean mIsNetworkConnected;

    /**
     * Checks if is network connected.
     * 
     * @return true, if is network connected
     */
    public boolean isNetworkConnected() {
        return mIsNetworkConnected;
    }

    /**
     * Sets the network connected.
     * 
     * @param isConnected the new network connected
     */
    public void setNetworkConnected(boolean isConnected) {
        // Plain field with no synchronization, so a write on one thread is not guaranteed visible
        // to readers on another.
        mIsNetworkConnected = isConnected;
    }

}

package com.zalverex.tm.cpe.core.manager;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.List;

/**
 * The Monitor manager.
 * 
 */
public interface MonitorManager extends CpeManager {
    /**
     * Start keey alive.
     * 
     * @param delay the delay
     * @param interval the interval
     */
    void startKeeyAlive(long delay, long interval);

    /**
     * Adjust keey alive interval.
     * 
     * @param interval the interval
     * @param delay the delay
     */
    void adjustKeeyAliveInterval(long interval, long delay);

    /**
     * Start net and desk monitor.
     * 
     * @param delay the delay
     * @param interval the interval
     */
    void startNetAndDeskMonitor(long delay, long interval);

    /**
     * Parameter order is activeTime then interval, unlike the delay-first keep-alive methods.
     */
    void startAppStatusMonitor(long activeTime, long interval);

    /**
     * Call acs when boot.
     * 
     * @param fmNodes the fm nodes
     */
    void callAcsWhenBoot(List<ParameterNode> fmNodes);
}

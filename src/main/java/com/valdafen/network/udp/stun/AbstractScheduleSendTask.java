package com.valdafen.network.udp.stun;

import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.message.StunRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends a request and retransmits it on the RFC 3489 client schedule until it is cancelled: the
 * gaps start at 100 ms and double up to 1.6 s, for 9 sends over 9.5 s at most.
 */
public abstract class AbstractScheduleSendTask {

    private static final long FIRST_INTERVAL = 100;

    private static final long MAX_INTERVAL = 1600;

    private static final int MAX_SENDS = 9;

    /**
     * One daemon thread runs the retransmissions of every task.
     */
    private static final Timer TIMER = new Timer("stun-retransmit", true);

    protected final StunRequest request;

    private volatile boolean cancelled;

    public AbstractScheduleSendTask(StunRequest request) {
        this.request = request;
    }

    /**
     * Sends the request once.
     */
    public abstract void sendMessage() throws StunException;

    /**
     * Sends the request now, on the caller's thread, then schedules the retransmissions. A failure
     * of the first send is thrown; a failure of a later one ends the retransmissions.
     */
    public void sendRequest() throws StunException {
        // A task cancelled before the first send sends nothing.
        if (cancelled) {
            return;
        }
        sendMessage();
        // sent counts the send just made. Sends fall at 0, 100, 300, 700, 1500, 3100, 4700, 6300
        // and 7900 ms.
        schedule(FIRST_INTERVAL, 1);
    }

    /**
     * Cancelling stops the retransmissions still to come.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private void schedule(final long interval, final int sent) {
        // After the ninth send the schedule just ends; nothing here reports the missing response.
        if (sent >= MAX_SENDS) {
            return;
        }
        // All tasks share one timer thread, so a slow sendMessage delays every other task's
        // retransmissions.
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancellation is seen only when a timer fires. Once it ends the chain, clearing
                // the flag later does not restart it.
                if (cancelled) {
                    return;
                }
                try {
                    sendMessage();
                } catch (StunException e) {
                    return;
                } catch (RuntimeException e) {
                    // Caught so the shared timer thread survives a failing task.
                    return;
                }
                schedule(Math.min(interval * 2, MAX_INTERVAL), sent + 1);
            }
        }, interval);
    }
}

/*
 * Wraps a DatagramSocket with a receive timeout and an open or closed flag: initConnection opens
 * it on an ephemeral local port and applies the timeout, and close closes it and sets the flag.
 */
package com.zalverex.tm.cpe.web.stun.client;

import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpConnection {
    private DatagramSocket socket;

    private static final int TIME_UNIT = 1000;

    private static final int TIME_OUT = 10;

    /**
     * 10 × 1000 = 10000 ms by default; it reaches the socket only in initConnection, so setTimeout
     * afterwards leaves an open socket unchanged.
     */
    private int timeout = TIME_UNIT * TIME_OUT;

    /**
     * Starts true and turns false only when both socket steps succeed.
     */
    private boolean isClose = true;

    /**
     * init the connection
     *
     * @throws ClientConnectionException
     *         throw exception when can't init the connection
     */
    public void initConnection() throws ClientConnectionException {
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new ClientConnectionException("Can't initialize the connection!");
        }
        try {
            socket.setSoTimeout(timeout);
        } catch (SocketException e) {
            throw new ClientConnectionException("UDP error!");
        }
        isClose = false;
    }

    /**
     * close the connection
     */
    public void close() {
        // Before initConnection the socket is null, so this throws NullPointerException.
        this.socket.close();
        this.isClose = true;
    }

    public boolean isClose() {
        return isClose;
    }

    /**
     * Changes only the flag; the socket is neither opened nor closed.
     */
    public void setClose(boolean mIsClose) {
        this.isClose = mIsClose;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}

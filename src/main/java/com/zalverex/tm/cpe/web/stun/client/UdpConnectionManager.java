package com.zalverex.tm.cpe.web.stun.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that limits open UdpConnection objects, by default 5. getInstance is
 * unsynchronized, so concurrent first calls may create separate managers.
 */
public class UdpConnectionManager {

    private static final int MAX_CONNECTION = 5;

    private static UdpConnectionManager manager;

    private List<UdpConnection> connections = new ArrayList<UdpConnection>();

    private int maxConnection = MAX_CONNECTION;

    private UdpConnectionManager() {
    }

    /**
     * get the manager instance
     *
     * @return return the instance
     */
    public static UdpConnectionManager getInstance() {
        if (manager == null) {
            manager = new UdpConnectionManager();
        }
        return manager;
    }

    /**
     * open udp connection
     *
     * @return return a udp connection
     * @throws ClientConnectionException
     *         throw exception when can't open a connection
     */
    public UdpConnection openConnection() throws ClientConnectionException {
        // The returned connection is counted but not initialized, so the caller must call
        // initConnection.
        if (!isOverFlow()) {
            UdpConnection connection = new UdpConnection();
            connections.add(connection);
            return connection;
        } else {
            throw new ClientConnectionException(
                    "Can't open new connection because current connection count reach upper limit!");
        }
    }

    /**
     * close some udp connection
     *
     * @param connection
     *        which connection needed close
     * @throws ClientConnectionException
     *         throw exception when close a null connection or a closed connection
     */
    public void closeConnection(UdpConnection connection) throws ClientConnectionException {
        if (connection == null) {
            throw new ClientConnectionException("Connection can't be null!");
        } else if (connection.isClose()) {
            // A connection that was opened but never initialized reports closed, so it cannot be
            // closed here and stays counted against the limit.
            throw new ClientConnectionException("Connection is already closed!");
        } else {
            connection.close();
            connections.remove(connection);
        }
    }

    /**
     * Lowering the limit does not close existing connections. New opens simply fail until the
     * count drops below the limit.
     */
    public void setMaxCount(int maxCount) {
        this.maxConnection = maxCount;
    }

    public int getMaxCount() {
        return this.maxConnection;
    }

    private boolean isOverFlow() {
        if (connections.size() >= maxConnection) {
            return true;
        } else {
            return false;
        }
    }
}

package com.zalverex.tm.cpe.monitor.monitortask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.lanmelia.ip.IPUtility;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * Network facts for the monitor: local address, active network type and byte counters.
 */
public class NetWorkUtil {
    private static final String ONLINE_PREFIX = "online_";

    private static final String OFFLINE = "offline";

    /**
     * The first non-loopback IPv4 address, "127.0.0.1" if there is none, null if the interfaces
     * cannot be listed.
     */
    public static String getLocalIpAddress() {
        try {
            return IPUtility.getLocalIpOfLinux();
        } catch (SocketException e) {
            return null;
        }
    }

    /**
     * "online_" plus the type name ConnectivityManager gives the active network (e.g.
     * "online_ETHERNET"), or "offline" when no network is connected.
     */
    public static String getActiveLanMethod(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return OFFLINE;
        }
        return ONLINE_PREFIX + info.getTypeName();
    }

    /**
     * Bytes received ("receve") and sent ("send") on all interfaces since boot, as TrafficStats
     * reports them (-1 where the platform does not support it).
     */
    public static Map<String, String> getLANFlow() {
        Map<String, String> flow = new HashMap<String, String>();
        flow.put("receve", String.valueOf(TrafficStats.getTotalRxBytes()));
        flow.put("send", String.valueOf(TrafficStats.getTotalTxBytes()));
        return flow;
    }
}

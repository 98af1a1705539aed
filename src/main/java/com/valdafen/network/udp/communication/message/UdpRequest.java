package com.valdafen.network.udp.communication.message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Udp请求包 Request
 */
public class UdpRequest extends UdpMessage {

    /** The configuration of the UDP protocol version. */
    private static final String UDP_VER = "UDP/1.0";

    /** The configuration of the UDP protocol request method. */
    private static final String UDP_METHOD = "get";

    /** The configuration of the UDP protocol request URI. */
    private static final String UDP_URI = "/cpe";

    /** Request header store. */
    private Map<String, String> mHeaderMap = new HashMap<String, String>();

    public UdpRequest() {
        super();
    }

    public Map<String, String> getHeaderMap() {
        return mHeaderMap;
    }

    /**
     * Builds "get /cpe UDP/1.0", then one " e10n10d key:value" per header, then CRLF. Header order
     * follows HashMap iteration, so it is not insertion order.
     */
    public String toRequestString() {
        String requestString = UDP_METHOD + UDP_SEGMENTATION + UDP_URI + UDP_SEGMENTATION + UDP_VER;

        Set<String> set = mHeaderMap.keySet();
        Iterator<String> iterator = set.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            // With no headers the result is just the request line plus CRLF.
            requestString += UDP_NEWLINE + key + UDP_VALUE_SEGMENTATION + mHeaderMap.get(key);
        }

        requestString += UDP_END;

        return requestString;
    }

}

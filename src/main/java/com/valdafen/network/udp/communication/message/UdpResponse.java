/*
 * Parses a reply text into a version, a status value and a header map. init splits the text on the
 * " e10n10d " marker, treats each piece that has a colon as a header and any other piece as the
 * status line, and stops at a piece that is exactly "\r\n". A second init call adds to the same
 * map.
 */
package com.valdafen.network.udp.communication.message;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Udp 响应包 Response
 */
public class UdpResponse extends UdpMessage {

    /** Response status. */
    private String mUdpStatusValue;

    /** Response version. */
    private String mUdpVer;

    /** Response form store. */
    private Map<String, String> mHeaderMap;

    public UdpResponse() {
        super();
        mUdpStatusValue = "";
        mUdpVer = "";
        mHeaderMap = new HashMap<String, String>();
    }

    public Map<String, String> getHeaderMap() {
        return mHeaderMap;
    }

    public String getUdpStatusValue() {
        return mUdpStatusValue;
    }

    public String getUdpVer() {
        return mUdpVer;
    }

    public void init(String responseString) throws ParseException {
        String[] segmentation = responseString.split(UDP_NEWLINE);

        for (int i = 0; i < segmentation.length; i++) {
            String line = segmentation[i];

            try {
                if (line.equals(UDP_END)) {
                    break;
                }

                // Value
                if (line.indexOf(UDP_VALUE_SEGMENTATION) > -1) {
                    // Only the text before the first colon and the text between the first and
                    // second colon are kept, so "a:b:c" stores a→b.
                    mHeaderMap.put(line.split(UDP_VALUE_SEGMENTATION)[0], line.split(UDP_VALUE_SEGMENTATION)[1]);
                    // STATUS
                } else {
                    // For "UDP/1.0 200" the version becomes "UDP/1.0" and the status "200"; a
                    // piece with no space fails here and is reported as a ParseException.
                    mUdpStatusValue = line.split(UDP_SEGMENTATION)[1];
                    mUdpVer = line.split(UDP_SEGMENTATION)[0];
                }

            } catch (Exception e) {
                throw new ParseException("'" + line + "' is error", 1);
            }
        }
    }

}

package com.valdafen.network.udp.communication.protocal;

/**
 * A header field of a UDP connection-request message: a name and a value, kept as given
 * (untrimmed).
 */
public class Header {

    private final String name;

    private final String value;

    /**
     * Neither argument is checked, so a null name or value is kept as is.
     */
    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

package com.valdafen.network.udp.communication.message;

/**
 * 定义了UDP空格，换行，冒号，结束符常量类
 */
public abstract class UdpMessage {

    /** Value mark as the gap {@code " "}. */
    protected static final String UDP_SEGMENTATION = " ";

    /** Value mark as the newline {@code " e10n10d "}. */
    protected static final String UDP_NEWLINE = " e10n10d ";

    /** Value mark as the colon {@code ":"}. */
    protected static final String UDP_VALUE_SEGMENTATION = ":";

    /** Value mark as the end {@code "\r\n"}. */
    protected static final String UDP_END = "\r\n";

}

package com.valdafen.network.udp.communication.protocal;

/**
 * 常量定义
 */
public class Constants {
    /**
     * 空格
     */
    public static final String SP = " ";

    /**
     * 回车换行
     */
    public static final String CRLF = "\r\n";

    /**
     * UTF-8
     */
    public static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * ACS UDP响应端口
     */
    public static final int UDP_PORT = 9998;

    /**
     * 请求 STUN IP和PORT
     */
    public static final String REQUEST_STUN = "command=1";

   /**
     * 请求 保持连接握手
     */
    public static final String REQUEST_STUN_MAINTAIN = "command=2";

    /**
     * 请求 Digest认证
     */
    public static final String REQUEST_UDP_DIGEST = "command=3";
    
}

/*
 * Parses and builds a status line made of a version, a numeric status code and a reason phrase. A
 * code can be set directly, taking its phrase from a table of three known codes, or read from
 * input by decode. encode writes the current code and phrase after the fixed version UDP/1.0,
 * which is also the version that elements records.
 */
package com.valdafen.network.udp.communication.protocal;

import java.util.HashMap;
import java.util.Map;

/**
 * 转存 udp响应头中的状态行
 */
public class ResponseHeaderLine extends HeaderLine {
    /**
     * 版本
     */
    public static final String VERSION = "version";

    /**
     * 状态码
     */
    public static final String STATUS_CODE = "statusCode";

    /**
     * 状态描述
     */
    public static final String REASON_PHRASE = "reasonPhrase";

    /**
     * 状态的枚举
     */
    public enum StatusCode {
        /**
         * 请求成功
         */
        OK_200(200),

        /**
         * 未授权
         */
        UNAUTHORIZED_401(401),

        /**
         * 内部服务器出错
         */
        INTERNAL_SERVER_ERROR_500(500);

        private int value;

        private StatusCode(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 响应状态码200
     */
    public static final int OK_200 = StatusCode.OK_200.getValue();

    /**
     * 响应状态码401
     */
    public static final int UNAUTHORIZED_401 = StatusCode.UNAUTHORIZED_401.getValue();

    /**
     * 响应状态码500
     */
    public static final int INTERNAL_SERVER_ERROR_500 = StatusCode.INTERNAL_SERVER_ERROR_500.getValue();

    /**
     * 版本常量“UDP/1.0”
     */
    private static final String VERSION_1_0 = "UDP/1.0";

    /**
     * 状态码与描述的对应关系，目前是3个状态码
     */
    private static Map<Integer, String> statusCodes = new HashMap<Integer, String>();

    static {
        // Only 200, 401 and 500 have phrases; the lookup in setStatusCode returns null for any
        // other code.
        statusCodes.put(OK_200, "OK");
        statusCodes.put(UNAUTHORIZED_401, "Unauthorized");
        statusCodes.put(INTERNAL_SERVER_ERROR_500, "Internal server error");
    }

    /**
     * 状态行中的3个长度（响应状态行固定长度）
     */
    private static final int UDP_RESPONSE_HEADERLINE_LENGTH = 3;

    /**
     * 0 until setStatusCode or decode assigns it.
     */
    private int statusCode;

    private String reasonPhrase;

    /**
     * 构造函数，用于解析/编码用
     */
    public ResponseHeaderLine() {
    }

    public String getVersion() {
        return VERSION_1_0;
    }

    /**
     * 设置请求状态码
     * status-状态码
     */
    public void setStatusCode(int status) {
        // The phrase always comes from the table, replacing any phrase an earlier decode stored;
        // for 401 it becomes "Unauthorized". The VERSION element is not set here, so
        // getElement(VERSION) stays null unless decode ran.
        statusCode = status;
        reasonPhrase = statusCodes.get(statusCode);

        elements.put(STATUS_CODE, Integer.toString(statusCode));
        elements.put(REASON_PHRASE, reasonPhrase);
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public String encode() {
        String responseLine = "";
        responseLine += VERSION_1_0 + Constants.SP;
        responseLine += Integer.toString(statusCode) + Constants.SP;
        // With the code set to 401 the line is "UDP/1.0 401 Unauthorized\r\n".
        responseLine += reasonPhrase + Constants.CRLF;

        return responseLine;
    }

    /**
     * The line splits into at most three parts, so a reason phrase with spaces such as "Internal
     * server error" stays whole. The received version is not checked.
     */
    @Override
    public void decode(String headerLine) throws HeaderException {
        if (! headerLine.endsWith(Constants.CRLF)) {
            throw new HeaderException(HeaderException.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT);
        }

        String realHeaderLine = headerLine.substring(0, headerLine.length() - Constants.CRLF.length());
        //响应头格式:<version><sp><status code><sp><reasonPhrase><crlf>
        String[] headerEntry = realHeaderLine.split(Constants.SP, UDP_RESPONSE_HEADERLINE_LENGTH);

        // Fewer than three parts fails, so "UDP/1.0 200\r\n" splits into two and is rejected. A
        // trailing space gives an empty third part, which passes with an empty phrase.
        if (headerEntry == null || headerEntry.length != UDP_RESPONSE_HEADERLINE_LENGTH) {
            throw new HeaderException(HeaderException.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT);
        }
        // A non-numeric code throws NumberFormatException, which is not a HeaderException and so
        // passes through Message.decode unconverted.
        statusCode = Integer.parseInt(headerEntry[1]);
        // The received phrase is kept as sent and is not checked against the table, so "200 Fine"
        // keeps "Fine".
        reasonPhrase = headerEntry[2];

        // getElement(VERSION) reports UDP/1.0 whatever the input had.
        elements.put(VERSION, VERSION_1_0);
        elements.put(STATUS_CODE, Integer.toString(statusCode));
        elements.put(REASON_PHRASE, reasonPhrase);
    }

    public int getStatusCode() {
        return statusCode;
    }

}

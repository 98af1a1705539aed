/*
 * Parses and builds a request line of the form method, URI and version separated by single spaces.
 * Only the URI is read from input and kept; the method and version are always written and stored
 * as GET and UDP/1.0.
 */
package com.valdafen.network.udp.communication.protocal;

/**
 * UDP请求行--headerline
 */
public class RequestHeaderLine extends HeaderLine {
    /**
     * 请求方法
     */
    public static final String METHOD = "method";

    /**
     * 版本
     */
    public static final String VERSION = "version";

    /**
     * 请求的资源URI
     */
    public static final String URI = "uri";

    /**
     * 请求方法常量“GET"
     */
    private static final String METHOD_GET = "GET";

    /**
     * 版本常量“UDP/1.0”
     */
    private static final String VERSION_1_0 = "UDP/1.0";

    /**
     * UDP行信息长度为3
     */
    private static final int UDP_HEADLINE_LENGTH = 3;

    private String uri;

    /**
     * 构造函数，用于解析/编码用
     */
    public RequestHeaderLine() {
    }

    public String getMethod() {
        return METHOD_GET;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getVersion() {
        return VERSION_1_0;
    }

    @Override
    public void decode(String headerLine) throws HeaderException {
        if (! headerLine.endsWith(Constants.CRLF)) {
            throw new HeaderException(HeaderException.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT);
        }

        String realHeaderLine = headerLine.substring(0, headerLine.length() - Constants.CRLF.length());
        //请求头格式:<method><sp><uri><sp><version><crlf>
        String[] headerEntry = realHeaderLine.split(Constants.SP);
        // Exactly three parts are required: "GET /cpe UDP/1.0" passes with uri "/cpe", while a
        // doubled space yields an empty part and four parts, which is rejected. The first and
        // third parts are not checked.
        if (headerEntry == null || headerEntry.length != UDP_HEADLINE_LENGTH) {
            throw new HeaderException(HeaderException.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT);
        }
        uri = headerEntry[1];

        // elements mirrors the fixed values, so getElement(METHOD) is "GET" whatever the input's
        // first part was.
        elements.put(METHOD, METHOD_GET);
        elements.put(VERSION, VERSION_1_0);
        elements.put(URI, uri);
    }


    @Override
    public String encode() {
        String requestLine = "";

        requestLine += METHOD_GET + Constants.SP;
        // uri comes from setUri or from the last decode.
        requestLine += uri + Constants.SP;
        requestLine += VERSION_1_0 + Constants.CRLF;

        return requestLine;
    }

}

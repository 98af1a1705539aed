/*
 * Checked exception for a malformed request or status line, carrying an integer code whose text
 * comes from a static table.
 */
package com.valdafen.network.udp.communication.protocal;

import java.util.HashMap;
import java.util.Map;

/**
 * 表示消息体异常Exception
 */
public class HeaderException extends Exception {

    /**
     * 错误码的枚举
     */
    public enum ErrorCode {
        /**
         * 错误格式
         */
        ERROR_PARSE_HEADER_LINE_ERROR_FORMAT,
    }

    /**
     * 解析请求（响应）头中的请求行/状态行错误，消息格式错误
     */
    public static final int ERROR_PARSE_HEADER_LINE_ERROR_FORMAT = ErrorCode.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT.ordinal();

	private static final long serialVersionUID = 6520555281799428355L;

	private static Map<Integer, String> errors = new HashMap<Integer, String>();

    private int errorCode;

    static {
        // Codes are the ErrorCode ordinals, so the single entry is keyed 0.
        errors.put(ERROR_PARSE_HEADER_LINE_ERROR_FORMAT, "The error format !");
    }

    public HeaderException(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        // A code with no table entry gives null.
        return errors.get(errorCode);
    }

}

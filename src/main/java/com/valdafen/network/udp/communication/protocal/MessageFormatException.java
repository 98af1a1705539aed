/*
 * Checked exception for an unparseable message; it carries an ErrorCode ordinal and maps it to
 * fixed text through a static table filled when the class loads.
 */
package com.valdafen.network.udp.communication.protocal;

import java.util.HashMap;
import java.util.Map;

/**
 * 包格式异常类
 */
public class MessageFormatException extends Exception {

    /**
     * 错误码的枚举
     */
    public enum ErrorCode {
        /**
         * 消息类型不支持Digest解析
         */
        MESSAGE_NOT_SUPPORT_BY_DIGEST,
        /**
         * 消息行头格式错误
         */
        MESSAGE_LINE_FORMAT_ERROR,
        /**
         * 消息头格式错误
         */
        MESSAGE_HEADER_FORMAT_ERROR,
        /**
         * 消息结束错误
         */
        MESSAGE_END_ERROR
    }

	private static final long serialVersionUID = -1162940621568113384L;

	private static Map<Integer, String> errors = new HashMap<Integer, String>();

    /**
     * Stored as given; it is not checked against ErrorCode.
     */
    private int errorCode;

    static {
        // Keys are ErrorCode ordinals, so callers pass ErrorCode.X.ordinal() to the constructor,
        // as Message.decode does.
        errors.put(ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST.ordinal(), "The message is not support by digest!");
        errors.put(ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal(), "Message line error,the correct format may be type length[" + Constants.CRLF + "]!");
        errors.put(ErrorCode.MESSAGE_HEADER_FORMAT_ERROR.ordinal(), "Message header error,the correct format may be headerName=headerValue[" + Constants.CRLF + "]!");
        errors.put(ErrorCode.MESSAGE_END_ERROR.ordinal(), "Message must be end with [" + Constants.CRLF + "]!");
    }

    public MessageFormatException(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        // An integer outside the four ordinals 0 to 3 yields null.
        return errors.get(errorCode);
    }

}

/*
 * Holds a UDP protocol message as a first line (a HeaderLine) plus named headers, and converts it
 * to and from UTF-8 text. encode writes the line, then each header as name:value with CRLF,
 * optionally turns every CRLF into the " e10n10d " connector, and appends one CRLF. The two static
 * decode methods undo this: they turn connectors back into CRLF, choose RequestHeaderLine and
 * Request or ResponseHeaderLine and Response from the class argument, parse the first line, then
 * read headers until a blank line or the end. Header order on output follows HashMap iteration,
 * not insertion order.
 */
package com.valdafen.network.udp.communication.protocal;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息抽象，可由Request和Response扩展
 */
public abstract class Message {

    //鉴权
    public static final String AUTHENTICATION = "Authorization";

    //鉴权未通过
    public static final String UNAUTHORIZATION = "WWW-Authenticate";

    //请求事务消息头
	public static final String TRANSACTIONIDHEADERNAME = "transactionID";

    /**
     * HEAD连接符（回车换行）
     */
    public static final String HEAD_CONNECTOR = " e10n10d ";

    /**
     * 消息类型：Request或Response
     */
    public static enum MessageType {
        REQUEST,
        RESPONSE
    }

    /**
     * 消息类型静态变量，子类中赋值
     */
    protected static MessageType messageType;

    /**
     * Header store read by encode, getMessageLen and the subclasses' toString methods.
     */
    protected Map<String, Header> headers = new HashMap<String, Header>();

    /**
     * 消息头中的请求行（有的文档中叫起始行）或状态行
     */
    protected HeaderLine headerLine;

    /**
     * 添加头字段
     * header-头字段
     */
    public void addHeader(Header header) {
        // Keyed by the header's own name, so a second header with the same name replaces the
        // first.
        headers.put(header.getName(), header);
    }

    /**
     * 获取头字段
     * headerName-字段名称
     *
     * @return Header 字段默认为null
     */
    public Header getHeader(String headerName) {
        return headers.get(headerName);
    }

    /**
     * 获取消息类型
     *
     * @return MessageType 类型：Request或Response
     */
    public MessageType getMessageType() {
        // messageType is one static field shared by all messages, holding whichever value
        // Request's constructor or Response's static initializer assigned last.
        return messageType;
    }

    /**
     * 获取消息长度（字节数）
     *
     * @return 消息长度
     */
    public int getMessageLen() {
        // Counts the UTF-8 bytes of the headers written as name=value lines plus one closing CRLF;
        // the first line is not included. One header a→1 gives "a=1\r\n\r\n", which is 7 bytes.
        StringBuffer sb = new StringBuffer();
        for (String key : headers.keySet()) {
            Header header = headers.get(key);
            sb.append(key).append("=").append(header.getValue()).append(Constants.CRLF);
        }

        sb.append(Constants.CRLF);
        byte[] messageBytes = sb.toString().getBytes(Charset.forName(Constants.CHARSET_UTF_8));
        return messageBytes.length;
    }


    /**
     * 获取消息头中的请求行或状态行
     *
     * @return HeaderLine
     */
    public HeaderLine getHeaderLine() {
        return headerLine;
    }

    public void setHeaderLine(HeaderLine headerLine) {
        this.headerLine = headerLine;
    }

    /**
     * 消息转换为字节数组，网络传输
     *
     * @param isHead true - 保留回车换行，false - 回车换行替换为连接符
     * @return 字节数组
     */
    public final byte[] encode(boolean isHead) throws MessageFormatException {
        // headerLine must be set before this call, since its encode output starts the text.
        StringBuffer sb = new StringBuffer();

        sb.append(headerLine.encode());

        for (String key : headers.keySet()) {
            Header header = headers.get(key);
            sb.append(key).append(":").append(header.getValue()).append(Constants.CRLF);
        }

        String messageHead = sb.toString();

        // 回车换行变连接符
        if (! isHead) {
        	// With isHead false every CRLF, including the one closing the first line, becomes the
        	// connector, so the text stays on one line until the final CRLF. For the request line
        	// "GET /cpe UDP/1.0" and header transactionID→5 the result is "GET /cpe UDP/1.0
        	// e10n10d transactionID:5 e10n10d \r\n".
        	messageHead = messageHead.replaceAll(Constants.CRLF, HEAD_CONNECTOR);
        }

        messageHead += Constants.CRLF;

        return messageHead.getBytes(Charset.forName(Constants.CHARSET_UTF_8));
    }

    /**
     * 根据字节数组解析消息
     * datagramByte-字节数组
     * requestClass - Request的类信息
     *
     * @return Message - Request或Response
     */
    public static final Message decode(byte[] datagramByte, Class<? extends Message> requestClass) throws MessageFormatException {
        // Decodes the bytes as UTF-8, then parses the text in the same steps as the String form
        // below.
        String message = new String(datagramByte, Charset.forName(Constants.CHARSET_UTF_8));

        if (message != null && message.length() != 0) {
            // Turning connectors back into CRLF lets the one-line and multi-line forms parse the
            // same way; the example from encode becomes "GET /cpe
            // UDP/1.0\r\ntransactionID:5\r\n\r\n".
            message = message.replaceAll(HEAD_CONNECTOR, Constants.CRLF);

            //消息头
            String[] messageHead = message.split(Constants.CRLF);

            // split drops trailing empty strings, so text made only of CRLFs gives an empty array
            // and lands here.
            if (messageHead == null || messageHead.length == 0) {
                throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST.ordinal());
            }

            //消息行（请求行 or 响应行）
            String messageLine = messageHead[0];
            String[] messageLines = messageLine.split(Constants.SP);

            // A line of only spaces splits to nothing; any other line passes this check, and its
            // real validation is left to headerLine.decode.
            if (messageLines == null || messageLines.length == 0) {
                throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal());
            }

            HeaderLine headerLine = null;
            Message request = null;

            // Only the exact Request class selects request parsing; any other class, including a
            // subclass of Request, is parsed as a Response.
            if (requestClass == Request.class) {
                headerLine = new RequestHeaderLine();
                request = new Request();
            } else {
                headerLine = new ResponseHeaderLine();
                request = new Response();
            }

            try {
                // split removed the CRLF, and both HeaderLine decoders reject a line that does not
                // end with one, so it is added back.
                headerLine.decode(messageLine + Constants.CRLF);
            } catch (HeaderException e) {
                throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal());
            }

            int headIndex = 1;

            while (headIndex < messageHead.length) {
                String line = messageHead[headIndex];

                // The first blank or all-whitespace line ends the headers; anything after it is
                // ignored.
                if (line == null || line.trim().length() == 0) {
                    //消息头的结束标记Crlf(空行)
                    break;
                }

                String[] headerEntry = line.split(":");

                // A value containing a colon splits into more than two parts and is rejected, as
                // is a line with no colon; "name:" with an empty value splits to one part and is
                // rejected too.
                if (headerEntry == null || headerEntry.length != 2) {
                    //头字段须为 名称:值 格式
                    throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_HEADER_FORMAT_ERROR.ordinal());
                }

                String headerName = headerEntry[0];
                String headerValue = headerEntry[1];
                Header header = new Header(headerName, headerValue);
                request.addHeader(header);
                headIndex++;
            }

            // The header line is attached only after all headers have parsed, so a failure returns
            // no partly built message.
            request.setHeaderLine(headerLine);
            return request;
        } else {
            // Reached for zero-length input.
            throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST.ordinal());
        }
    }

    /**
     * 根据字符串解析消息
     * message-消息内容
     * requestClass - Request的类信息
     *
     * @return Message - Request或Response
     */
    public static final Message decode(String message, Class<? extends Message> requestClass) throws MessageFormatException {
        // Same steps as the byte-array form; here the message itself may be null, which is
        // reported like empty input.
        if (message != null && message.length() != 0) {
            message = message.replaceAll(HEAD_CONNECTOR, Constants.CRLF);

            //消息头
            String[] messageHead = message.split(Constants.CRLF);

            if (messageHead == null || messageHead.length == 0) {
                throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST.ordinal());
            }

            //消息行（请求行 or 响应行）
            String messageLine = messageHead[0];
            String[] messageLines = messageLine.split(Constants.SP);

            if (messageLines == null || messageLines.length == 0) {
                throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal());
            }

            HeaderLine headerLine = null;
            Message request = null;

            if (requestClass == Request.class) {
                headerLine = new RequestHeaderLine();
                request = new Request();
            } else {
                headerLine = new ResponseHeaderLine();
                request = new Response();
            }

            try {
                headerLine.decode(messageLine + Constants.CRLF);
            } catch (HeaderException e) {
                throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal());
            }

            int headIndex = 1;

            while (headIndex < messageHead.length) {
                String line = messageHead[headIndex];

                if (line == null || line.trim().length() == 0) {
                    //消息头的结束标记Crlf(空行)
                    break;
                }

                String[] headerEntry = line.split(":");

                if (headerEntry == null || headerEntry.length != 2) {
                    //头字段须为 名称:值 格式
                    throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_HEADER_FORMAT_ERROR.ordinal());
                }

                String headerName = headerEntry[0];
                String headerValue = headerEntry[1];
                Header header = new Header(headerName, headerValue);
                request.addHeader(header);
                headIndex++;
            }

            request.setHeaderLine(headerLine);
            return request;
        } else {
            throw new MessageFormatException(MessageFormatException.ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST.ordinal());
        }
    }

}

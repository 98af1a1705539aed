/*
 * Base for the first line of a message: subclasses parse it with decode, render it with encode,
 * and store the parts they parse as named strings in elements.
 */
package com.valdafen.network.udp.communication.protocal;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息头中的请求行/状态行抽象
 */
public abstract class HeaderLine {

    /**
     * 请求行/状态行中的顺序元素
     */
    protected Map<String, String> elements = new HashMap<String, String>();

    /**
     * 获取头字段
     * elementName-element名称
     *
     * @return String 字段默认为null
     */
    public String getElement(String elementName) {
        // Gives null for a name the subclass has not stored.
        return elements.get(elementName);
    }

    /**
     * 编码为请求行/状态行字符串
     *
     * @return String
     */
    public abstract String encode();

    /**
     * 由字符串解码为头信息中的请求行/状态行
     * headerString-头信息中的请求行/状态行字符串
     */
    public abstract void decode(String headerString) throws HeaderException;

}

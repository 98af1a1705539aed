package com.zalverex.tm.cpe.tr069.acsrpcmethod;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The ACS's empty answer to a DUStateChangeComplete request.
 */
public class DUStateChangeCompleteResponse extends EmptyAcsRpcMethodResponse {

    /**
     * Parsing happens in the constructor, so a malformed envelope throws here instead of yielding
     * an empty object.
     */
    public DUStateChangeCompleteResponse(String soapXml) throws SAXException, IOException,
            ParserConfigurationException {
        super(soapXml);
    }
}

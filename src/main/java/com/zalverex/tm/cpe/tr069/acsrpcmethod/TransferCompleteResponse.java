package com.zalverex.tm.cpe.tr069.acsrpcmethod;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The ACS's empty answer to a TransferComplete request.
 */
public class TransferCompleteResponse extends EmptyAcsRpcMethodResponse {

    /**
     * Parsing happens during construction, so a malformed reply throws here instead of producing
     * an object without an ID.
     */
    public TransferCompleteResponse(String soapXml) throws SAXException, IOException,
            ParserConfigurationException {
        super(soapXml);
    }
}

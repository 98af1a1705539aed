/*
 * Base for responses that subclasses fill by parsing a SOAP XML string. CHAR_SET holds UTF-8 for
 * their use.
 */
package com.zalverex.tm.cpe.tr069.acsrpcmethod;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class AcsRpcMethodResponse {
    protected static final String CHAR_SET = "UTF-8";

    public abstract void parseSoapXml(String soapXml) throws SAXException, IOException,
            ParserConfigurationException;
}

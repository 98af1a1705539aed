package com.zalverex.tm.cpe.tr069.acsrpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The ACS's empty answer to a request the CPE sent (TransferComplete, DUStateChangeComplete); only
 * its ID is kept.
 */
public abstract class EmptyAcsRpcMethodResponse extends AcsRpcMethodResponse {

    private String mId;

    protected EmptyAcsRpcMethodResponse(String soapXml) throws SAXException, IOException,
            ParserConfigurationException {
        parseSoapXml(soapXml);
    }

    @Override
    public void parseSoapXml(String soapXml) throws SAXException, IOException,
            ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Lookup below uses the qualified name "cwmp:ID", so it matches only elements written with
        // the cwmp prefix, even with namespaces on.
        factory.setNamespaceAware(true);
        NodeList idNodes = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")))
                .getElementsByTagName("cwmp:ID");
        // A missing or empty ID element leaves mId null rather than throwing, so getId may return
        // null.
        if (idNodes.getLength() > 0 && idNodes.item(0).getFirstChild() != null) {
            mId = idNodes.item(0).getFirstChild().getNodeValue();
        }
    }

    public String getId() {
        return mId;
    }
}

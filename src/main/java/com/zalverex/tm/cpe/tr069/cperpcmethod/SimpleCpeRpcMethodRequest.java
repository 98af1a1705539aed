package com.zalverex.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An ACS request whose arguments are its cwmp:ID and at most a few simple elements; subclasses
 * read those into their Args.
 */
public abstract class SimpleCpeRpcMethodRequest extends CpeRpcMethodRequest {

    private String mRpcMethodName;

    /**
     * Parsing runs in the constructor, so readArgs runs before subclass field initialisers. A
     * subclass field set in readArgs must have no initialiser, or the initialiser overwrites it.
     */
    protected SimpleCpeRpcMethodRequest(String soapXml) {
        try {
            parseSoapXml(soapXml);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    /**
     * ParseException is unchecked, so it may be thrown here without being declared.
     */
    @Override
    public void parseSoapXml(String soapXml) throws SAXException, IOException,
            ParserConfigurationException {
        mRpcMethodName = getRequestName(soapXml);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // Reject DOCTYPE declarations so no external entities get resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        Document doc = factory.newDocumentBuilder().parse(
                new ByteArrayInputStream(soapXml.getBytes(CHAR_SET)));

        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        if (cwmpID == null || cwmpID.getLength() == 0) {
            throw new ParseException("cwmp:ID is Null");
        }
        // When cwmp:ID is missing, readArgs never runs and the subclass args stay null.
        readArgs(doc, cwmpID.item(0).getFirstChild().getNodeValue());
    }

    /** Reads the request's arguments; id is its cwmp:ID. */
    protected abstract void readArgs(Document doc, String id);
}

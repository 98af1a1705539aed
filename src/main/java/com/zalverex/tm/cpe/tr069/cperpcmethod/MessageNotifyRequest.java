/*
 * Parses a CWMP SOAP message-notify request into a MessageNotifyArgs object. The constructor runs
 * parseSoapXml once. That method records the RPC name, builds a DOM, reads the cwmp:ID header, and
 * collects every ParameterValueStruct into a name-to-value map. The Title, Content, SendTime,
 * ShowTimes, ValidTime, MessageType, ContentType and ExpandAttr entries are then copied from that
 * map onto the args. The two getters expose the name and args that parsing produced.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * MessageNotifyRequest.
 */
public class MessageNotifyRequest extends CpeRpcMethodRequest {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -8992290435352974584L;

    /**
     * mRpcMethodName.
     */
    private String mRpcMethodName;

    /**
     * mMessageNotifyArgs.
     */
    private MessageNotifyArgs mMessageNotifyArgs;

    /**
     * MessageNotifyRequest constructor.
     * 
     * @param soapXml SOAP package.
     */
    public MessageNotifyRequest(String soapXml) {
        // The four listed exceptions are printed and swallowed, so the object keeps whatever was
        // set before the failure; other runtime exceptions, such as NullPointerException, leave
        // the constructor.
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
    @SuppressLint("NewApi")
    public void parseSoapXml(String soapXml) throws ParserConfigurationException, SAXException,
            IOException {

        // Read from the raw string before any DOM parsing, so the name is set even when the parse
        // below fails.
        mRpcMethodName = getRequestName(soapXml);

        mMessageNotifyArgs = new MessageNotifyArgs();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // NOPMD
        factory.setNamespaceAware(true);
        try {
            // Reject DOCTYPE declarations so no external entities get resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Fallback when the parser does not support the feature: DOCTYPEs are then accepted,
            // but entity references stay unexpanded in the tree.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();

        Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")));

        // getElementsByTagName matches the qualified tag name, so the header must use the literal
        // prefix cwmp.
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        if (cwmpID == null || cwmpID.getLength() == 0) {
            throw new ParseException("cwmp:ID is Null" + cwmpID);
        }

        // An empty cwmp:ID element has no first child, so this throws NullPointerException, which
        // the constructor does not catch.
        String id = cwmpID.item(0).getFirstChild().getNodeValue();
        mMessageNotifyArgs.setId(id);

        NodeList parameterValueStruct = doc.getElementsByTagName("ParameterValueStruct");

        if (parameterValueStruct == null || parameterValueStruct.getLength() == 0) {
            throw new ParseException("ParameterValueStruct is Null");
        }

        Map<String, String> tmp = new HashMap<String, String>();

        // The struct's element positions 0 and 1 are taken as name and value, so whitespace text
        // between elements does not count; a later duplicate name overwrites an earlier one in
        // the map.
        for (int i = 0; i < parameterValueStruct.getLength(); i++) {
            Node node = parameterValueStruct.item(i);
            // Only elements come back from getElementsByTagName, so the cast holds; "*" lists all
            // descendants in document order, not only direct children.
            NodeList fields = node == null ? null : ((Element) node).getElementsByTagName("*");
            if (fields == null || fields.getLength() < 2) {
                throw new ParseException("ParameterValueStruct:name or value is Null");
            }
            String name = fields.item(0).getTextContent().trim();
            String value = fields.item(1).getTextContent().trim();
            tmp.put(name, value);
        }

        mMessageNotifyArgs.setTitle(tmp.get("Title"));
        mMessageNotifyArgs.setContent(tmp.get("Content"));

        // Each number is parsed in its own try block so one bad entry does not stop the rest: "30"
        // gives 30, while a missing SendTime makes parseInt(null) throw NumberFormatException,
        // which is printed and its setter skipped.
        try {
            mMessageNotifyArgs.setSendTime(Integer.parseInt(tmp.get("SendTime")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mMessageNotifyArgs
                    .setShowTimes(Integer.parseInt(tmp.get("ShowTimes")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mMessageNotifyArgs.setValidTime(Integer.parseInt(tmp.get("ValidTime")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mMessageNotifyArgs.setMessageType(Integer.parseInt(tmp
                    .get("MessageType")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mMessageNotifyArgs.setContentType(Integer.parseInt(tmp
                    .get("ContentType")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // tmp.get returns a String, so valueOf(Object) is chosen and a missing ExpandAttr
            // becomes the text "null", not a null reference.
            mMessageNotifyArgs.setExpandAttr(String.valueOf(tmp.get("ExpandAttr")));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    @Override
    public MessageNotifyArgs getCpeRpcMethodRequestArgs() {
        return mMessageNotifyArgs;
    }
}

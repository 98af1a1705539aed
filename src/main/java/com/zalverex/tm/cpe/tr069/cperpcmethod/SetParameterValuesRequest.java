/*
 * Parses a CWMP SOAP SetParameterValues request into a ParameterValuesArgs object. The constructor
 * runs parseSoapXml once; it records the RPC name, builds a DOM, then reads the cwmp:ID header,
 * each ParameterValueStruct as a ModifiableParameterNode, and the ParameterKey. The nodes go into
 * both an ordered list and a name-keyed map on the args, which the two getters expose.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;

import com.zalverex.tm.cpe.autoconfig.ModifiableParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
 * SetParameterValuesRequest class .
 */
public class SetParameterValuesRequest extends CpeRpcMethodRequest {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 2196042423466114105L;

    /**
     * mRpcMethodName.
     */
    private String mRpcMethodName;

    /**
     * mSetParameterValuesArgs.
     */
    private ParameterValuesArgs mSetParameterValuesArgs;

    /**
     * SetParameterValuesRequest.
     * 
     * @param soapXml xml string.
     */
    public SetParameterValuesRequest(String soapXml) { // NO_UCD
        // The four listed exceptions are printed and swallowed, leaving the fields set before the
        // failure; other runtime exceptions leave the constructor.
        try {
            parseSoapXml(soapXml);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void parseSoapXml(String soapXml) throws ParseException, SAXException, IOException,
            ParserConfigurationException {
        // Set before parsing, so the name survives a failed parse.
        mRpcMethodName = getRequestName(soapXml);

        mSetParameterValuesArgs = new ParameterValuesArgs();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // NOPMD
        factory.setNamespaceAware(true);
        try {
            // Reject DOCTYPE declarations so no external entities get resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Used only when the parser rejects the feature; DOCTYPEs are then allowed, but entity
            // references stay unexpanded.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")));

        // Matches the qualified tag name, so the sender must use the literal prefix cwmp.
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");

        if (cwmpID == null || cwmpID.getLength() == 0) {
            throw new ParseException("cwmp:ID is Null");
        }

        // An empty cwmp:ID element has no first child, so this throws NullPointerException, which
        // the constructor does not catch.
        String id = cwmpID.item(0).getFirstChild().getNodeValue();
        mSetParameterValuesArgs.setId(id);

        NodeList parameterValueStruct = doc.getElementsByTagName("ParameterValueStruct");

        if (parameterValueStruct == null || parameterValueStruct.getLength() == 0) {
            throw new ParseException("ParameterValueStruct is Null");
        }

        List<ParameterNode> parameterList = new ArrayList<ParameterNode>();
        Map<String, ParameterNode> parameters = new HashMap<String, ParameterNode>();

        for (int i = 0; i < parameterValueStruct.getLength(); i++) {
            Node node = parameterValueStruct.item(i);
            // Name and value are read by position among the struct's elements, so whitespace
            // text between them does not count.
            NodeList fields = node == null ? null : ((Element) node).getElementsByTagName("*");

            // A struct with fewer than two element descendants fails the whole request; no partial
            // list is stored because the setters below are never reached.
            if (fields == null || fields.getLength() < 2) {
                throw new ParseException("ParameterValueStruct:name or value is Null");
            }

            String name = fields.item(0).getTextContent().trim();
            String value = fields.item(1).getTextContent().trim();
            ModifiableParameterNode parameter = new ModifiableParameterNode();
            parameter.setName(name);
            parameter.setValue(value);
            // With duplicate names both nodes stay in the list in document order, while the map
            // keeps only the later one: two structs named A with values 1 then 2 give a list of
            // two and a map entry A=2.
            parameterList.add(parameter);
            parameters.put(name, parameter);
        }

        mSetParameterValuesArgs.setParameterList(parameterList);
        mSetParameterValuesArgs.setParameters(parameters);

        // Takes the first ParameterKey anywhere in the document; its absence throws even though
        // the list and map were already stored on the args.
        NodeList parameterKey = doc.getElementsByTagName("ParameterKey");

        if (parameterKey == null || parameterKey.getLength() == 0) {
            throw new ParseException("ParameterKey is Null");
        }

        // An empty ParameterKey element gives an empty key.
        String value = parameterKey.item(0).getTextContent();
        // Unlike names and values, the key is not trimmed, so surrounding whitespace is kept.
        mSetParameterValuesArgs.setParameterKey(value);

    }

    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    @Override
    public ParameterValuesArgs getCpeRpcMethodRequestArgs() {
        return mSetParameterValuesArgs;
    }
}

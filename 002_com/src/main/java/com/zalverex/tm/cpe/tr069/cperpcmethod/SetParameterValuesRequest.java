/*
 * Turns the SOAP text of a SetParameterValues call into a ParameterValuesArgs, which callers read
 * back through the two getters. The constructor runs the whole parse, so the fields are filled
 * before any getter is called. Parsing reads the cwmp:ID, each ParameterValueStruct as a name and
 * value pair, and the ParameterKey, and stores the pairs both as an ordered list and as a map
 * keyed by name.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;
import android.util.Log;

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
 * This mehtod is called by the ACS to modify the value of one or more CPE
 * Parameters.
 * 
 */
public class SetParameterValuesRequest extends CpeRpcMethodRequest {

    private static final long serialVersionUID = 2196042423466114105L;

    private String mRpcMethodName;

    private ParameterValuesArgs mSetParameterValuesArgs;

    /**
     * The four checked exceptions are only printed, so a failed parse still yields an object; for
     * example, a missing ParameterKey leaves the id and parameters stored in the args but never
     * sets the key.
     */
    public SetParameterValuesRequest(String soapXml) {
        super();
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

    @SuppressLint("NewApi")
    @Override
    public void parseSoapXml(String soapXml) throws ParseException, SAXException, IOException,
            ParserConfigurationException {
        mRpcMethodName = getRequestName(soapXml);
        // A new args object is made on each call, so parsing again replaces the earlier result
        // instead of adding to it.
        mSetParameterValuesArgs = new ParameterValuesArgs();
        DocumentBuilderFactory domFact = DocumentBuilderFactory.newInstance();
        domFact.setNamespaceAware(true);
        try {
            // Refusing DOCTYPE declarations stops the SOAP text from declaring its own entities or
            // external DTDs.
            domFact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not support this feature; entity expansion is still turned off below
        }
        domFact.setExpandEntityReferences(false);
        DocumentBuilder builder = domFact.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")));
        // With namespace awareness on, this lookup matches the qualified tag name, so the header
        // must use the literal cwmp prefix; only the first match is read.
        NodeList cwmpIDList = doc.getElementsByTagName("cwmp:ID");
        if (cwmpIDList == null || cwmpIDList.getLength() == 0) {
            throw new ParseException("cwmp:ID is Null");
        }
        // The ID is taken from the value of the element's first child node.
        String id = cwmpIDList.item(0).getFirstChild().getNodeValue();
        mSetParameterValuesArgs.setId(id);
        NodeList parameterValueStructlist = doc.getElementsByTagName("ParameterValueStruct");
        if (parameterValueStructlist == null || parameterValueStructlist.getLength() == 0) {
            throw new ParseException("ParameterValueStruct is Null");
        }
        List<ParameterNode> parameterList = new ArrayList<ParameterNode>();
        // The list keeps every struct in document order, while the map keeps one entry per name; a
        // name that appears twice stays twice in the list, but the map holds the later struct.
        Map<String, ParameterNode> parameters = new HashMap<String, ParameterNode>();
        for (int i = 0; i < parameterValueStructlist.getLength(); i++) {
            Node node = parameterValueStructlist.item(i);
            // Name and value are read by position among the struct's elements: item(0) is taken
            // as Name and item(1) as Value, so whitespace text between them does not count.
            NodeList fields = node == null ? null : ((Element) node).getElementsByTagName("*");
            if (fields == null || fields.getLength() < 2) {
                throw new ParseException("ParameterValueStruct:name or value is Null");
            }
            String name = fields.item(0).getTextContent().trim();
            String value = fields.item(1).getTextContent().trim();
            // values may hold passwords, so only the name is logged
            Log.i(name, i + " " + name);
            ModifiableParameterNode parameter = new ModifiableParameterNode();
            parameter.setName(name);
            parameter.setValue(value);
            parameterList.add(parameter);
            parameters.put(name, parameter);
        }
        mSetParameterValuesArgs.setParameterList(parameterList);
        mSetParameterValuesArgs.setParameters(parameters);
        // Only the first ParameterKey is used, and if none is present the parse stops after the
        // parameters are already stored.
        NodeList parameterKeyList = doc.getElementsByTagName("ParameterKey");
        if (parameterKeyList == null || parameterKeyList.getLength() == 0) {
            throw new ParseException("ParameterKey is Null");
        }
        // An empty ParameterKey element gives an empty key.
        String parameterKey = parameterKeyList.item(0).getTextContent();
        mSetParameterValuesArgs.setParameterKey(parameterKey);
    }

    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    @Override
    public ParameterValuesArgs getCpeRpcMethodRequestArgs() {
        // Returns the field itself, so a change a caller makes to the args is seen by later
        // callers.
        return mSetParameterValuesArgs;
    }
}

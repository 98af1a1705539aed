/*
 * Turns a DeleteObject SOAP request into a DeleteObjectArgs bean. The constructor runs
 * parseSoapXml at once. That method stores the method name from the base class's getRequestName,
 * parses the XML with DOCTYPE declarations rejected, and copies the header ID, ObjectName and
 * ParameterKey into a fresh args object. Callers then read the results through getRpcMethodName
 * and getCpeRpcMethodRequestArgs.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeleteObjectRequest extends CpeRpcMethodRequest {

    private static final long serialVersionUID = 7546413977890892617L;
    
    private String rpcMethodName;

    private DeleteObjectArgs deleteObjectArgs;
    
    /**
     * Any failure during parsing is printed and swallowed, including the unchecked ParseException
     * thrown for a missing element. The object is still built, and its fields hold whatever was
     * stored before the failure.
     */
    public DeleteObjectRequest(String soapXml) {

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
    public void parseSoapXml(String soapXml) throws SAXException,
            IOException, ParserConfigurationException {

        rpcMethodName = getRequestName(soapXml);

        // Created before any element is read, so a missing ObjectName still leaves an args object
        // whose ID is already set.
        deleteObjectArgs = new DeleteObjectArgs();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // Reject DOCTYPE declarations so no external entities get resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Used only when the parser does not support the DOCTYPE feature; entity references
            // are then left unexpanded.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(soapXml
                .getBytes("UTF-8")));

        // With namespace awareness on, getElementsByTagName matches the qualified name as written,
        // so the header element must carry exactly the cwmp prefix. Only the first match is read.
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        if (cwmpID != null && cwmpID.getLength() != 0) {
            String id = cwmpID.item(0).getFirstChild().getNodeValue();
            deleteObjectArgs.setId(id);
        } else {
            throw new ParseException("cwmp:ID is Null");
        }

        NodeList objectName = doc.getElementsByTagName("ObjectName");
        if (objectName != null && objectName.getLength() != 0) {
            String objectNameValue = objectName.item(0).getFirstChild().getNodeValue();
            deleteObjectArgs.setObjectName(objectNameValue);
        } else {
            throw new ParseException("ObjectName is Null");
        }
        
        NodeList parameterKey = doc.getElementsByTagName("ParameterKey");
        if (parameterKey != null && parameterKey.getLength() != 0) {
            // an empty ParameterKey element has no child node
            String parameterKeyValue = "";
            if (parameterKey.item(0).getFirstChild() != null)
                parameterKeyValue = parameterKey.item(0).getFirstChild().getNodeValue();
            deleteObjectArgs.setParameterKey(parameterKeyValue);
        } else {
            throw new ParseException("ParameterKey is Null");
        }
    }

    @Override
    public String getRpcMethodName() {
        return rpcMethodName;
    }

    @Override
    public DeleteObjectArgs getCpeRpcMethodRequestArgs() {
        return deleteObjectArgs;
    }
}

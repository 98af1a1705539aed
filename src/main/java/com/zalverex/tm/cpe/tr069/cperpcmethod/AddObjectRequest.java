/*
 * Parses an AddObject SOAP request into an AddObjectArgs when the object is constructed. The
 * method name comes from getRequestName, which scans for the first cwmp-prefixed element inside
 * the SOAP body. The arguments come from a separate DOM parse of the same string. Callers then
 * read the results through getRpcMethodName and getCpeRpcMethodRequestArgs.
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

/**
 * The data entity of AddObject RpcRequest.
 */
public class AddObjectRequest extends CpeRpcMethodRequest {

    private String mRpcMethodName;

    private AddObjectArgs mAddObjectArgs;

    /**
     * A failed parse is only printed, and the object is still returned. For example, if ObjectName
     * is absent, the args keep the parsed ID, but ObjectName and ParameterKey stay empty strings.
     */
    public AddObjectRequest(String soapXml) {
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
    public void parseSoapXml(String soapXml) throws ParserConfigurationException,
            SAXException, IOException {
        mRpcMethodName = getRequestName(soapXml);
        // The args object is created before any element is read, so a later missing element leaves
        // it in place with its default empty strings.
        mAddObjectArgs = new AddObjectArgs();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // Reject DOCTYPE declarations so no external entities get resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Parsers that do not recognise the feature throw ParserConfigurationException, and
            // fall back to leaving entity references unexpanded.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes(CHAR_SET)));

        // get id
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        // getElementsByTagName matches the qualified name, so the header must use exactly the
        // prefix cwmp. Only the first match is used.
        if (cwmpID != null && cwmpID.getLength() != 0) {
            String id = cwmpID.item(0).getFirstChild().getNodeValue();
            mAddObjectArgs.setId(id);
        } else {
            // ParseException here is the unchecked org.apache.http one, so it is not declared on
            // the method but is caught by the constructor.
            throw new ParseException("cwmp:ID is Null");
        }

        // get objectName
        NodeList objectName = doc.getElementsByTagName("ObjectName");
        if (objectName != null && objectName.getLength() != 0) {
            String objectNameValue = objectName.item(0).getFirstChild().getNodeValue();
            mAddObjectArgs.setObjectName(objectNameValue);
        } else {
            throw new ParseException("ObjectName is Null");
        }

        // get parameterKey
        NodeList parameterKey = doc.getElementsByTagName("ParameterKey");
        if (parameterKey != null && parameterKey.getLength() != 0) {
            // getTextContent returns the combined text of the element, so an empty ParameterKey
            // element yields an empty string.
            String parameterKeyValue = parameterKey.item(0).getTextContent();
            mAddObjectArgs.setParameterKey(parameterKeyValue);
        } else {
            throw new ParseException("ParameterKey is Null");
        }
    }

    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    @Override
    public AddObjectArgs getCpeRpcMethodRequestArgs() {
        return mAddObjectArgs;
    }

}

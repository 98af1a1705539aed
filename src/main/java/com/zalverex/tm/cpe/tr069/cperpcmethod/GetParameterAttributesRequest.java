/*
 * Parses a GetParameterAttributes SOAP request into a GetParameterAttributesArgs bean. The
 * constructor runs parseSoapXml, which stores the method name, parses the XML with DOCTYPE
 * declarations rejected and reads the cwmp:ID header. It then gathers the text of every element
 * named string as the parameter names. Parse failures are printed by the constructor instead of
 * propagating.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Convert GetParameterAttributes soap xml to GetParameterAttributesArgs bean.
 */
public class GetParameterAttributesRequest extends CpeRpcMethodRequest {

    private static final long serialVersionUID = -6466877009784876091L;

    private String mRpcMethodName;

    private GetParameterAttributesArgs mGetParameterAttributesrArgs;

    public GetParameterAttributesRequest(String soapXml) {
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

    /**
     * The lint annotation only silences Android's API-level check for this method; it has no
     * effect at run time.
     */
    @SuppressLint("NewApi")
    @Override
    public void parseSoapXml(String soapXml) throws ParseException,
            SAXException, IOException, ParserConfigurationException {
        mRpcMethodName = getRequestName(soapXml);

        mGetParameterAttributesrArgs = new GetParameterAttributesArgs();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // Reject DOCTYPE declarations so no external entities get resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Used only when the DOCTYPE feature is unsupported; entity references then stay
            // unexpanded.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(soapXml
                .getBytes("UTF-8")));

        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        if (cwmpID != null && cwmpID.getLength() != 0) {
            String id = cwmpID.item(0).getFirstChild().getNodeValue();
            mGetParameterAttributesrArgs.setId(id);
        } else {
            throw new org.apache.http.ParseException("cwmp:ID is Null");
        }

        // Collects every element named string, in document order, from anywhere in the document,
        // without checking which parent holds it.
        NodeList string = doc.getElementsByTagName("string");

        if (string != null && string.getLength() != 0) {
            // Built locally and stored only after the loop ends, so one empty string element
            // leaves the parameter names null rather than partly filled.
            List<String> parameters = new ArrayList<String>();
            for (int i = 0; i < string.getLength(); i++) {
                Node node = string.item(i);
                if (null != node && node.getChildNodes().getLength() != 0) {
                    // Takes the trimmed text of the first child only; for example, <string>
                    // Device.Info. </string> adds Device.Info. to the list.
                    String value = node.getChildNodes().item(0)
                            .getTextContent().trim();
                    parameters.add(value);
                } else {
                    throw new org.apache.http.ParseException("string is Null");
                }
            }
            mGetParameterAttributesrArgs.setParameterNames(parameters);
        } else {
            // Thrown when the document has no string element at all, so an empty name list is
            // never stored.
            throw new org.apache.http.ParseException("ParameterNames is Null");
        }
    }

    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    @Override
    public GetParameterAttributesArgs getCpeRpcMethodRequestArgs() {
        return mGetParameterAttributesrArgs;
    }

}

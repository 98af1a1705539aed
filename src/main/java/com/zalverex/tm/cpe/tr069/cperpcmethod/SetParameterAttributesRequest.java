/*
 * Turns the XML text of a CWMP SetParameterAttributes request into an arguments object at
 * construction time, so a built request always holds the parsed data. The constructor calls the
 * parse method, which records the method name and the cwmp:ID value and builds one struct per
 * SetParameterAttributesStruct element, including its access list. The two getters then expose the
 * stored name and arguments. Any parse failure, whether malformed XML or a missing required
 * element, surfaces to the caller as an IllegalArgumentException wrapping the cause.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * Request set parameters.
 */
public class SetParameterAttributesRequest extends CpeRpcMethodRequest {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -5516666480383288990L;

    /**
     * LENGTH.
     */
    private static final int LENGTH = 4;

    /**
     * ITEM_0.
     */
    private static final int ITEM_0 = 0;

    /**
     * ITEM_1.
     */
    private static final int ITEM_1 = 1;

    /**
     * ITEM_2.
     */
    private static final int ITEM_2 = 2;

    /**
     * ITEM_3.
     */
    private static final int ITEM_3 = 3;

    /**
     * mRpcMethodName.
     */
    private String mRpcMethodName;

    /**
     * mSetParameterAttributesArgs.
     */
    private SetParameterAttributesArgs mSetParameterAttributesArgs;

    /**
     * constructor.
     * 
     * @param soapXml .
     */
    public SetParameterAttributesRequest(String soapXml) {
        // A failed parse fails the construction, so no request goes on with partial args.
        try {
            parseSoapXml(soapXml);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        } catch (SAXException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        } catch (ParserConfigurationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Builds a fresh arguments object on every call, so a second call replaces the earlier results
     * rather than adding to them.
     */
    @Override
    @SuppressLint("NewApi")
    public void parseSoapXml(String soapXml) throws ParseException, SAXException, IOException,
            ParserConfigurationException {
        mRpcMethodName = getRequestName(soapXml);
        mSetParameterAttributesArgs = new SetParameterAttributesArgs();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // NOPMD
        factory.setNamespaceAware(true);
        try {
            // Reject DOCTYPE declarations so no external entities get resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Used only when the parser does not support the doctype feature; entity references
            // then stay unexpanded instead.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The string is encoded as UTF-8 bytes before parsing.
        Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")));

        // Matching is by qualified tag name, so the element must carry exactly the cwmp prefix.
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");

        if (cwmpID == null || cwmpID.getLength() == 0) {
            throw new ParseException("cwmp:ID is Null");
        }

        // Only the first match is used, and its text is taken untrimmed, unlike the struct fields;
        // for example, <cwmp:ID>42</cwmp:ID> gives "42".
        String id = cwmpID.item(0).getFirstChild().getNodeValue();
        mSetParameterAttributesArgs.setId(id);

        // Struct elements must be unprefixed to match here.
        NodeList parameterAttributesStruct = doc
                .getElementsByTagName("SetParameterAttributesStruct");
        if (parameterAttributesStruct == null || parameterAttributesStruct.getLength() == 0) {
            throw new ParseException("SetParameterAttributesStruct is Null");
        }

        List<SetParameterAttributesStruct> parameters = new ArrayList<SetParameterAttributesStruct>();

        // For example, a struct with Name A.B, NotificationChange 0, Notification 2,
        // AccessListChange 0 and one string Subscriber gives name "A.B", notification 2 and access
        // list ["Subscriber"].
        for (int i = 0; i < parameterAttributesStruct.getLength(); i++) {
            Element node = (Element) parameterAttributesStruct.item(i);
            // Each struct needs at least four elements, read by position as name, notification
            // change flag, notification level and access list change flag; whitespace text
            // between them does not count.
            NodeList fields = node == null ? null : node.getElementsByTagName("*");
            // Because "*" returns every descendant in document order, the four fields must come
            // first, ahead of AccessList and its string children.
            if (fields == null || fields.getLength() < LENGTH) {
                throw new ParseException("SetParameterAttributesStruct is Null");
            }
            String name = fields.item(ITEM_0).getTextContent().trim();
            boolean notificationChange = CommUtility.toBoolean(fields.item(ITEM_1)
                    .getTextContent().trim());
            // A non-numeric notification throws NumberFormatException, which is not among the
            // caught types and so escapes the constructor.
            Integer notification = Integer.parseInt(fields.item(ITEM_2)
                    .getTextContent().trim());
            boolean accessListChange = CommUtility.toBoolean(fields.item(ITEM_3)
                    .getTextContent().trim());
            // The parameter name serves as the log tag, and i is the struct's index.
            Log.i(name, i + "[name=" + name + ",notification=" + notification
                    + ",notificationChange=" + notificationChange + ",accessListChange="
                    + accessListChange + "]");

            SetParameterAttributesStruct parameter = new SetParameterAttributesStruct();
            parameter.setName(name);
            parameter.setNotification(notification);
            parameter.setNotificationChange(notificationChange);
            parameter.setAccessListChange(accessListChange);

            // Only this struct's "string" elements make up its access list, which may be empty.
            NodeList accessListNode = node.getElementsByTagName("string");
            // An AccessList element is required even when it holds no strings, so a struct that
            // lacks it fails the whole request.
            if (node.getElementsByTagName("AccessList").getLength() == 0) {
                throw new ParseException("AccessList is Null");
            }

            List<String> accessList = new ArrayList<String>();

            for (int y = 0; y < accessListNode.getLength(); y++) {
                Node accessNode = accessListNode.item(y);
                // An empty element such as <string/> has no child nodes and is rejected, so each
                // access entry must contain text.
                if (accessNode == null || accessNode.getChildNodes().getLength() == 0) {
                    throw new ParseException("string is Null");
                }

                // Takes the first child's text, so an element holding only whitespace gives an
                // empty entry after trimming.
                String access = accessNode.getChildNodes().item(ITEM_0).getTextContent().trim();

                Log.i(name, i + "[access=" + access + "]");
                accessList.add(access);
            }
            parameter.setAccessList(accessList);

            parameters.add(parameter);
        }

        // The list is attached only after every struct has parsed, so a failure partway through
        // attaches no list from this parse.
        mSetParameterAttributesArgs.setParameterList(parameters);

    }

    /**
     * Returns the name recorded by the most recent parse.
     */
    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    /**
     * Returns the arguments built by the most recent parse, holding the id and the struct list.
     */
    @Override
    public SetParameterAttributesArgs getCpeRpcMethodRequestArgs() {
        return mSetParameterAttributesArgs;
    }
}

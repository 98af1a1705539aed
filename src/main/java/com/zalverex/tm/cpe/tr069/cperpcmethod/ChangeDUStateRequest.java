/*
 * Parses a CWMP ChangeDUState SOAP request into a ChangeDUStateArgs that holds the session ID, the
 * command key and one install, update or uninstall struct per Operations element. The constructor
 * calls parseSoapXml, which records the method name, builds a namespace-aware DOM and reads these
 * elements in order. The two getters then return what parsing stored. The constructor prints parse
 * errors instead of throwing them, so a caller can receive an object whose fields are null or only
 * partly filled.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The data entity of ChangeDUState RpcRequest.
 */
public class ChangeDUStateRequest extends CpeRpcMethodRequest {
    private String mRpcMethodName;

    private ChangeDUStateArgs mChangeDUStateArgs;

    /**
     * The ParseException caught here is HttpCore's runtime exception, which parseSoapXml throws
     * when a required element is missing. It is handled the same way as the checked XML
     * exceptions, while other runtime exceptions still propagate.
     */
    public ChangeDUStateRequest(String soapXml) {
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

    @Override
    public CpeRpcMethodRequestArgs getCpeRpcMethodRequestArgs() {
        return mChangeDUStateArgs;
    }

    @Override
    public void parseSoapXml(String soapXml) throws SAXException, IOException,
            ParserConfigurationException {
        // The method name is stored before parsing starts, and a fresh args object replaces any
        // earlier one, so calling this again discards previous results.
        mRpcMethodName = getRequestName(soapXml);
        mChangeDUStateArgs = new ChangeDUStateArgs();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // Reject DOCTYPE declarations so no external entities get resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // If the parser does not support the DOCTYPE feature, setFeature throws, and entity
            // expansion is turned off instead.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes(CHAR_SET)));

        // get id
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        // getElementsByTagName compares qualified names, so the ID is found only when its prefix
        // is literally "cwmp". The value of its first child node becomes the ID.
        if (cwmpID != null && cwmpID.getLength() != 0) {
            String id = cwmpID.item(0).getFirstChild().getNodeValue();
            mChangeDUStateArgs.setId(id);
        } else {
            throw new ParseException("cwmp:ID is Null");
        }

        // get CommandKey
        NodeList commandKeyNodes = doc.getElementsByTagName("CommandKey");
        // A missing CommandKey aborts parsing with a runtime ParseException before any operation
        // is read. getTextContent joins all descendant text, so nested markup is flattened into a
        // single string.
        if (commandKeyNodes == null || commandKeyNodes.getLength() == 0) {
            throw new ParseException("ParameterKey is Null");
        }
        String commandKey = commandKeyNodes.item(0).getTextContent();
        mChangeDUStateArgs.setCommandKey(commandKey);

        // get Operations
        NodeList operations = doc.getElementsByTagName("Operations");
        if (operations == null || operations.getLength() == 0) {
            throw new ParseException("Operations is Null");
        }

        int len1 = operations.getLength();

        // The array has one slot per Operations element, in document order. A slot stays null when
        // xsi:type is empty or matches none of the three branches below.
        ChangeDUStateArgs.OperationStruct[] ops = new ChangeDUStateArgs.OperationStruct[len1];

        for (int i = 0; i < len1; i++) {
            // each operation gets its own struct instance
            ChangeDUStateArgs.InstallOpStruct install = mChangeDUStateArgs.new InstallOpStruct();
            ChangeDUStateArgs.UpdateOpStruct update = mChangeDUStateArgs.new UpdateOpStruct();
            ChangeDUStateArgs.UninstallOpStruct uninstall = mChangeDUStateArgs.new UninstallOpStruct();

            Node node = operations.item(i);
            // The attribute is looked up by its qualified name, so it is found only when it is
            // written with the "xsi" prefix.
            String operation = node.getAttributes().getNamedItem("xsi:type").getNodeValue();
            NodeList childNodes = node.getChildNodes();
            int len2;
            String localName;
            String value;

            if (StringUtils.isNotEmpty(operation)) {
                // The test asks whether the attribute value is a suffix of the literal. For
                // example, both "cwmp:InstallOpStruct" and "InstallOpStruct" select this branch.
                if ("cwmp:InstallOpStruct".endsWith(operation)) {
                    len2 = childNodes.getLength();
                    for (int j = 0; j < len2; j++) {
                        // Whitespace between elements appears as "#text" nodes, and prefixed child
                        // names never match, so this chain ignores both. An empty child element
                        // yields a null value.
                        localName = childNodes.item(j).getNodeName();
                        value = childNodes.item(j).getFirstChild() != null
                                ? childNodes.item(j).getFirstChild().getNodeValue() : null;
                        if ("URL".equals(localName)) {
                            install.setURL(value);
                        } else if ("UUID".equals(localName)) {
                            install.setUUID(value);
                        } else if ("Username".equals(localName)) {
                            install.setUsername(value);
                        } else if ("Password".equals(localName)) {
                            install.setPassword(value);
                        } else if ("ExecutionEnvRef".equals(localName)) {
                            install.setExecutionEnvRef(value);
                        }
                    }
                    // The struct is stored only after every child has been examined. If a field
                    // name appears more than once, the last value wins.
                    ops[i] = install;
                } else if ("cwmp:UpdateOpStruct".endsWith(operation)) {
                    len2 = childNodes.getLength();
                    for (int j = 0; j < len2; j++) {
                        localName = childNodes.item(j).getNodeName();
                        value = childNodes.item(j).getFirstChild() != null
                                ? childNodes.item(j).getFirstChild().getNodeValue() : null;
                        if ("UUID".equals(localName)) {
                            update.setUUID(value);
                        } else if ("Version".equals(localName)) {
                            update.setVersion(value);
                        } else if ("URL".equals(localName)) {
                            update.setURL(value);
                        } else if ("Username".equals(localName)) {
                            update.setUsername(value);
                        } else if ("Password".equals(localName)) {
                            update.setPassword(value);
                        }
                    }
                    ops[i] = update;
                } else if ("cwmp:UninstallOpStruct".endsWith(operation)) {
                    // These assignments are overwritten on the first loop pass and are not used
                    // when there are no child nodes.
                    localName = "";
                    value = "";
                    len2 = childNodes.getLength();
                    for (int j = 0; j < len2; j++) {
                        localName = childNodes.item(j).getNodeName();
                        value = childNodes.item(j).getFirstChild() != null
                                ? childNodes.item(j).getFirstChild().getNodeValue() : null;
                        if ("UUID".equals(localName)) {
                            uninstall.setUUID(value);
                        } else if ("Version".equals(localName)) {
                            uninstall.setVersion(value);
                        } else if ("ExecutionEnvRef".equals(localName)) {
                            uninstall.setExecutionEnvRef(value);
                        }
                    }
                    ops[i] = uninstall;
                }
            }
        }
        // The array is handed over complete, and any null slots from unmatched types are passed
        // along with it.
        mChangeDUStateArgs.setOperations(ops);

        // get CommandKey
        String commandKeyValue = commandKeyNodes.item(0).getTextContent();
        mChangeDUStateArgs.setCommandKey(commandKeyValue);

    }
}

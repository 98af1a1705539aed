/*
 * Edits a parsed XML DOM in place and writes it out as a file. Nodes are found with
 * getElementsByTagName on the root, which searches all descendants in document order, so "first"
 * means the earliest match anywhere in the tree. Every method catches all exceptions and prints
 * the stack trace: addNode2Xml then returns null, doc2XmlFile returns false, and the void methods
 * stop partway.
 */
package com.zalverex.tm.cpe.diagnostics.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DocumentUtil : operating the xml file by Document object.
 * 
 */
public class DocumentUtil {

    /**
     * addNode2Xml: add node to xml .
     * 
     * @param doc
     *            Document
     * @param tagName
     *            String
     * 
     * @return Node Node
     */
    public Node addNode2Xml(Document doc, String tagName) {
        Node clonNode = null;
        Node pingNode = null;
        NodeList pingNodes = null;
        Element root;
        try {
            root = doc.getDocumentElement();
            pingNodes = root.getElementsByTagName(tagName);
            // With no match, item(0) gives null and cloneNode throws, so the method returns null.
            pingNode = pingNodes.item(0);
            // The deep copy keeps the template's children and text and goes in as the root's last
            // child, even if the template was nested; a root holding one Ping ends with two, and
            // the second is returned for filling in.
            clonNode = pingNode.cloneNode(true);
            root.appendChild(clonNode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return clonNode;
    }

    /**
     * removeNodeFromXml : remove node.
     * 
     * @param doc
     *            Document
     * @param tagName
     *            String
     * @param index
     *            int
     */
    public void removeNodeFromXml(Document doc, String tagName, int index) {
        Element root;
        try {
            root = doc.getDocumentElement();
            NodeList pingNodes = root.getElementsByTagName(tagName);
            // removeChild on the root works only for a direct child of the root; a deeper match
            // throws and is caught.
            Node pingNode = pingNodes.item(index);
            root.removeChild(pingNode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * set xml content by node name.
     * 
     * @param doc
     *            Document
     * @param nodeNames
     *            String[]
     * @param value
     *            String[]
     */
    public void setXmlContentByNodeName(Document doc, String[] nodeNames,
            String[] value) {
        try {
            Element root = doc.getDocumentElement();
            // value is read at the same index as nodeNames, so it must be at least as long; a
            // missing tag or a short value array ends the loop with earlier names already set.
            for (int i = 0; i < nodeNames.length; i++) {
                NodeList nodeList = root.getElementsByTagName(nodeNames[i]);
                // Only the first match per name is set, so a clone appended by addNode2Xml is not
                // reached while the original precedes it.
                Node nd = nodeList.item(0);
                nd.setTextContent(value[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doc2XmlFile.
     * 
     * @param document
     *            Document
     * @param filename
     *            filename
     * 
     * @return boolean boolean
     */

    public boolean doc2XmlFile(Document document, String filename) {
        boolean flag = true;

        FileOutputStream outStream = null;
        OutputStreamWriter outWriter = null;
        try {
            Source source = new DOMSource(document);

            File file = new File(filename);
            // The old file is deleted before the stream opens, so a failed transform leaves a
            // partial or empty file, not the old content.
            if (file.exists()) {
                file.delete();
            }
            outStream = new FileOutputStream(file);
            outWriter = new OutputStreamWriter(outStream);

            Result ret = new StreamResult(outWriter);
            Transformer xformer = TransformerFactory.newInstance()
                    .newTransformer();
            xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            xformer.transform(source, ret);
        } catch (Exception ex) {
            flag = false;
            ex.printStackTrace();
        } finally {
            try {
                if (outWriter != null) {
                    outWriter.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

}

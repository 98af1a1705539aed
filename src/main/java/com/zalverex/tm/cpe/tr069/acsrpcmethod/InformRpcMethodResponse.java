package com.zalverex.tm.cpe.tr069.acsrpcmethod;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Response from ACS to Inform request
 * 
 * The ACS responds to [ACS:Inform] with an InformResponse message immediately
 * upon receiving the Inform request, assuming it can be accepted.
 * 
 */
public class InformRpcMethodResponse extends AcsRpcMethodResponse {
    /**
     * Shares its log tag with InformResponse.
     */
    private static final String TAG = "InformRpcMethodResponse";

    private String mId;

    private int mMaxEnvelopes;

    /**
     * No exception leaves the constructor; anything unreadable keeps its default, a null ID and
     * MaxEnvelopes 0.
     */
    public InformRpcMethodResponse(String soapXml) {
        parseSoapXml(soapXml);
    }

    /**
     * @param soapXml
     * 
     *            <pre>
     * {@code
     * <SOAP-ENV:Envelope xmlns:SOAP-ENV="http://schemas.xmlsoap.org/soap/envelope/" xmlns:SOAP-ENC="http://schemas.xmlsoap.org/soap/encoding" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:cwmp="urn:dslforum-org:cwmp-1-0">
     *    <SOAP-ENV:Header>
     *       <cwmp:ID SOAP-ENV:mustUnderstand='1'>314159265</cwmp:ID>
     *       ...  other header elements here if necessary
     *    </SOAP-ENV:Header>
     *    <SOAP-ENV:Body>
     *       <cwmp:InformResponse>
     *          <MaxEnvelopes>1</MaxEnvelopes>
     *       </cwmp:InformResponse>
     *    </SOAP-ENV:Body>
     * </SOAP-ENV:Envelope>
     * }
     * </pre>
     */
    @Override
    public void parseSoapXml(String soapXml) {
        // 创建一个解析器工厂
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Tag lookups below use qualified names, so the ACS must write the cwmp prefix for ID and
        // InformResponse to be found.
        factory.setNamespaceAware(true);

        try {
            // 解析器
            DocumentBuilder builder = factory.newDocumentBuilder();
            ByteArrayInputStream is = new ByteArrayInputStream(soapXml.getBytes("UTF-8"));

            // 解析XML,返回Document对象
            Document doc = builder.parse(is);

            // cwmp:ID
            NodeList idNodes = doc.getElementsByTagName("cwmp:ID");
            try {
                // Throws when the ID element is absent or empty; the error is logged and mId stays
                // null.
                mId = idNodes.item(0).getFirstChild().getNodeValue();
            } catch (Exception e) {
                Log.e(TAG, "get mId" + e.getMessage());
            }

            // cwmp:InformResponse
            NodeList informResponseNodes = doc.getElementsByTagName("cwmp:InformResponse");
            try {
                // Only the first InformResponse and its first MaxEnvelopes are read. Absent
                // elements or text like "abc" leave the value 0 after logging.
                String tmp = ((Element) informResponseNodes.item(0))
                        .getElementsByTagName("MaxEnvelopes").item(0).getFirstChild().getNodeValue();
                mMaxEnvelopes = Integer.parseInt(tmp);
            } catch (Exception e) {
                Log.e(TAG, "get max envelopes" + e.getMessage());
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * @return the mId
     */
    public String getId() {
        return mId;
    }

    /**
     * @return the mMaxEnvelopes
     */
    public int getMaxEnvelopes() {
        return mMaxEnvelopes;
    }

}

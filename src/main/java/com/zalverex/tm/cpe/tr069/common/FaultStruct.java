/*
 * Holds a fault code and a fault string, either filled through the setters or read from an XML
 * document passed to the String constructor. When parsing, the first FaultCode element found
 * anywhere in the document gives the code, and the first FaultString element gives the text. A
 * document that fails to parse, or lacks either element, leaves the matching field null, and the
 * problem is only logged or printed.
 */
package com.zalverex.tm.cpe.tr069.common;

import android.util.Log;

import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FaultStruct extends AcsRpcMethodResponse {

    private static final String TAG = "FaultStruct";

    /**
     * Fault codes offered to callers for use with setFaultCode. Nothing in this class reads them,
     * and parseSoapXml accepts any integer.
     */
    public static final int FAULTCODE_DOWNLOAD_FAILED = 9800;
    public static final int FAULTCODE_INSTALL_FAILED = 9801;
    public static final int FAULTCODE_DIGEST_FAILED = 8843;
    public static final int FAULTCODE_LOCK_SCREEN = 8844;
    public static final int FAULTCODE_INVALID_MAC_OR_FACTORY = 8845;
    public static final int FAULTCODE_JUST_LOCK = 8846;
    public static final int FAULTCODE_UNINSTALL_FAILED = 8847;
    public static final int FAULTCODE_SN_AUTH_FAILED = 8848;

    /**
     * Parses on construction. Any failure is printed and not rethrown, so callers must check the
     * getters for null instead of expecting an exception.
     */
    public FaultStruct(String soapXml) {
        try {
            parseSoapXml(soapXml);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves both fields null until the setters are called, for example when a
     * TransferCompleteRequest is built locally.
     */
    public FaultStruct() {
    }

    /**
     * int fault code
     */
    private Integer mFaultCode;

    /**
     * string fault string
     */
    private String mFaultString;

    /**
     * @return the faultCode
     */
    public Integer getFaultCode() {
        return mFaultCode;
    }

    /**
     * @param faultCode
     *            the faultCode to set
     */
    public void setFaultCode(Integer faultCode) {
        this.mFaultCode = faultCode;
    }

    /**
     * @return the faultString
     */
    public String getFaultString() {
        return mFaultString;
    }

    /**
     * @param faultString
     *            the faultString to set
     */
    public void setFaultString(String faultString) {
        this.mFaultString = faultString;
    }

    @Override
    public String toString() {
        return "FaultStruct [faultCode=" + mFaultCode + ", faultString=" + mFaultString + "]";
    }

    @Override
    public void parseSoapXml(String soapXml) throws SAXException, IOException,
            ParserConfigurationException {
        // 创建一个解析器工厂
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);

        try {
            // 解析器
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The string is encoded as UTF-8 bytes before parsing, so its XML declaration, if
            // present, should name UTF-8 or a compatible encoding.
            ByteArrayInputStream _bais = new ByteArrayInputStream(soapXml.getBytes("UTF-8"));

            // 解析XML,返回Document对象
            Document doc = builder.parse(_bais);

            // FaultCode
            NodeList faultCodeNodes = doc.getElementsByTagName("FaultCode");
            // getElementsByTagName matches the full tag name, so only an unprefixed FaultCode
            // element is found. For example, the text 9800 gives the code 9800. A missing element,
            // an empty element or non-numeric text throws inside this block; the error is logged
            // and mFaultCode keeps its previous value.
            try {
                mFaultCode = Integer
                        .parseInt(faultCodeNodes.item(0).getFirstChild().getNodeValue());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "");
            }

            // FaultString
            NodeList faultStringNodes = doc.getElementsByTagName("FaultString");
            try {
                // Only the first child node is read, so an empty FaultString element, which has no
                // child, leaves mFaultString unchanged.
                mFaultString = faultStringNodes.item(0).getFirstChild().getNodeValue();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

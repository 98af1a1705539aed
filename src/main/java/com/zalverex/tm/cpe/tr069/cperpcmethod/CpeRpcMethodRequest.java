package com.zalverex.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The rpc method requests which received from acs will extend from this abstract class.
 */
public abstract class CpeRpcMethodRequest {
    protected static final String CHAR_SET = "UTF-8";

    /**
     * Length of "cwmp:", the prefix removed from the request name.
     */
    private static final int CWMP_PREFIX_LENGTH = 5;

    /**
     * This abstract method for get CpeRpcMethod name.
     * 
     * @return CpeRpcMethod name
     */
    public abstract String getRpcMethodName();

    /**
     * This abstract method get CpeRpcMethodRequestArgs.
     * 
     * @return CpeRpcMethodRequestArgs
     */
    public abstract CpeRpcMethodRequestArgs getCpeRpcMethodRequestArgs();

    /**
     * This method used to parse Soap Xml.
     * 
     * @param soapXml
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public abstract void parseSoapXml(String soapXml) throws SAXException, IOException,
            ParserConfigurationException;

    /**
     * This static method used to get the request name from the first cwmp element in the SOAP body.
     * 
     * @param soapXml
     * @return request name, or null if none is found
     */
    public static String getRequestName(String soapXml) {
        boolean isBody = false;
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(soapXml.getBytes(CHAR_SET));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // The pull parser's namespace processing is off by default, so getName returns
            // prefixed names such as "cwmp:AddObject".
            parser.setInput(stream, CHAR_SET);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String requestName = parser.getName();
                    if (isBody && requestName.startsWith("cwmp:")) {
                        return requestName.substring(CWMP_PREFIX_LENGTH);
                    }
                    // The Body is recognised only under the prefixes SOAP-ENV and soap.
                    if ("SOAP-ENV:Body".equals(requestName) || "soap:Body".equals(requestName)) {
                        isBody = true;
                    }

                    break;

                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any parse error gives null, just as when no cwmp element follows the Body.
            e.printStackTrace();
            return null;
        }
        return null;

    }

}

/*
 * Parses a Download SOAP request into a DownloadArgs bean. The constructor runs parseSoapXml,
 * which stores the method name from getRequestName and builds a DOM with DOCTYPE declarations
 * rejected. It then reads one element per field in a fixed order: cwmp:ID, CommandKey, FileType,
 * URL, Username, Password, FileSize, TargetFileName, DelaySeconds, SuccessURL, AppType, FailureURL
 * and StoragePath. Every element except AppType is required, and the first missing one stops
 * parsing with a ParseException naming it. Results are read through getRpcMethodName and
 * getCpeRpcMethodRequestArgs.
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

public class DownloadRequest extends CpeRpcMethodRequest {

    private String mRpcMethodName;

    private DownloadArgs mDownloadArgs;

    /**
     * Exceptions from parsing are printed and not rethrown, so the request object is built even on
     * bad input. NumberFormatException from the numeric fields is not among the caught types and
     * leaves the constructor.
     */
    public DownloadRequest(String soapXml) {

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
    public void parseSoapXml(String soapXml) throws SAXException, IOException,
            ParserConfigurationException {

        mRpcMethodName = getRequestName(soapXml);

        // Created before any lookup, so when a required element is missing, the fields read
        // earlier stay set and the rest keep their DownloadArgs defaults. For example, a missing
        // URL leaves the ID, CommandKey and FileType filled and Username empty.
        mDownloadArgs = new DownloadArgs();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // Reject DOCTYPE declarations so no external entities get resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Used only when the parser rejects the DOCTYPE feature; entity references are then
            // left unexpanded.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(soapXml
                .getBytes("UTF-8")));

        // Matched by qualified name because the factory is namespace aware, so the header element
        // must use the cwmp prefix.
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        if (cwmpID != null && cwmpID.getLength() != 0) {
            String id = cwmpID.item(0).getFirstChild().getNodeValue();
            mDownloadArgs.setId(id);
        } else {
            throw new ParseException("cwmp:ID is Null");
        }

        // Each lookup reads only the first matching element anywhere in the document. An element
        // with no child node, such as <CommandKey/>, gives an empty string rather than an error.
        NodeList commandKey = doc.getElementsByTagName("CommandKey");
        if (commandKey != null && commandKey.getLength() != 0) {
            String commandKeyValue = "";
            if (commandKey.item(0).getFirstChild() != null)
                commandKeyValue = commandKey.item(0).getFirstChild()
                    .getNodeValue();
            mDownloadArgs.setCommandKey(commandKeyValue);
        } else {
            throw new ParseException("CommandKey is Null");
        }

        NodeList fileType = doc.getElementsByTagName("FileType");
        if (fileType != null && fileType.getLength() != 0) {
            String fileTypeValue = "";
            if (fileType.item(0).getFirstChild() != null)
                fileTypeValue = fileType.item(0).getFirstChild().getNodeValue();
            mDownloadArgs.setFileType(fileTypeValue);
        } else {
            throw new ParseException("FileType is Null");
        }

        NodeList url = doc.getElementsByTagName("URL");
        if (url != null && url.getLength() != 0) {
            String urlValue = "";
            if (url.item(0).getFirstChild() != null)
                urlValue = url.item(0).getFirstChild().getNodeValue();
            mDownloadArgs.setUrl(urlValue);
        } else {
            throw new ParseException("URL is Null");
        }

        NodeList username = doc.getElementsByTagName("Username");
        if (username != null && username.getLength() != 0) {
            String usernameValue = "";
            if (username.item(0).getFirstChild() != null)
                usernameValue = username.item(0).getFirstChild().getNodeValue();
            mDownloadArgs.setUsername(usernameValue);
        } else {
            throw new ParseException("Username is Null");
        }

        NodeList password = doc.getElementsByTagName("Password");
        if (password != null && password.getLength() != 0) {
            String passwordValue = "";
            if (password.item(0).getFirstChild() != null)
                passwordValue = password.item(0).getFirstChild().getNodeValue();
            mDownloadArgs.setPassword(passwordValue);
        } else {
            throw new ParseException("Password is Null");
        }

        NodeList fileSize = doc.getElementsByTagName("FileSize");
        if (fileSize != null && fileSize.getLength() != 0) {
            // An empty element gives 0. Otherwise the text must be a plain decimal integer, so
            // <FileSize>2048</FileSize> gives 2048, while surrounding whitespace or a value beyond
            // Integer range throws NumberFormatException.
            Integer fileSizeValue = 0;
            if (fileSize.item(0).getFirstChild() != null)
                fileSizeValue = Integer.parseInt(fileSize.item(0)
                        .getFirstChild().getNodeValue());
            mDownloadArgs.setFileSize(fileSizeValue);
        } else {
            throw new ParseException("FileSize is Null");
        }

        NodeList targetFileName = doc.getElementsByTagName("TargetFileName");
        if (targetFileName != null && targetFileName.getLength() != 0) {
            String targetFileNameValue = "";
            if (targetFileName.item(0).getFirstChild() != null)
                targetFileNameValue = targetFileName.item(0).getFirstChild()
                    .getNodeValue();
            mDownloadArgs.setTargetFileName(targetFileNameValue);
        } else {
            throw new ParseException("TargetFileName is Null");
        }

        NodeList delaySeconds = doc.getElementsByTagName("DelaySeconds");
        if (delaySeconds != null && delaySeconds.getLength() != 0) {
            // Parsed like FileSize: <DelaySeconds/> gives 0 and <DelaySeconds>30</DelaySeconds>
            // gives 30.
            Integer delaySecondsValue = 0;
            if (delaySeconds.item(0).getFirstChild() != null)
                delaySecondsValue = Integer.parseInt(delaySeconds.item(0)
                        .getFirstChild().getNodeValue());
            mDownloadArgs.setDelaySeconds(delaySecondsValue);
        } else {
            throw new ParseException("DelaySeconds is Null");
        }

        NodeList successURL = doc.getElementsByTagName("SuccessURL");
        if (successURL != null && successURL.getLength() != 0) {
            String successURLValue = "";
            if (successURL.item(0).getFirstChild() != null)
                successURLValue = successURL.item(0).getFirstChild()
                    .getNodeValue();
            mDownloadArgs.setSuccessURL(successURLValue);
        } else {
            throw new ParseException("SuccessURL is Null");
        }

        // AppType is the one optional element: when absent it is set to an empty string instead of
        // raising a ParseException.
        NodeList appType = doc.getElementsByTagName("AppType");
        if (appType != null && appType.getLength() != 0) {
            String appTypeValue = "";
            if (appType.item(0).getFirstChild() != null)
                appTypeValue = appType.item(0).getFirstChild().getNodeValue();
            mDownloadArgs.setAppType(appTypeValue);
        } else {
            mDownloadArgs.setAppType("");
        }
        
        // Looked up after AppType, so a request lacking both AppType and FailureURL fails on
        // FailureURL.
        NodeList failureURL = doc.getElementsByTagName("FailureURL");
        if (failureURL != null && failureURL.getLength() != 0) {
            String failureURLValue = "";
            if (failureURL.item(0).getFirstChild() != null)
                failureURLValue = failureURL.item(0).getFirstChild()
                    .getNodeValue();
            mDownloadArgs.setFailureURL(failureURLValue);
        } else {
            throw new ParseException("FailureURL is Null");
        }

        // StoragePath is the last field read; once it is stored, every field of the args object
        // has been set.
        NodeList storagePath = doc.getElementsByTagName("StoragePath");
        if (storagePath != null && storagePath.getLength() != 0) {
            String storagePathValue = "";
            if (storagePath.item(0).getFirstChild() != null)
                storagePathValue = storagePath.item(0).getFirstChild()
                    .getNodeValue();
            mDownloadArgs.setStoragePath(storagePathValue);
        } else {
            throw new ParseException("StoragePath is Null");
        }
    }

    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    /**
     * Returns the args object filled by the last parse, partly filled if a required element was
     * missing.
     */
    @Override
    public DownloadArgs getCpeRpcMethodRequestArgs() {
        return mDownloadArgs;
    }
}

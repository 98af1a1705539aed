/*
 * Turns the SOAP XML of a GetParameterNames request into a GetParameterNamesArgs object. The
 * constructor runs parseSoapXml at once. That method reads the method name through getRequestName,
 * parses the XML with a namespace-aware DOM builder, and takes the first cwmp:ID, ParameterPath
 * and NextLevel elements in that order. A missing element throws ParseException, so the steps
 * after it are skipped.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * parse the SOAP xml to GetParameterNamesRequest object.
 * 
 */
public class GetParameterNamesRequest extends CpeRpcMethodRequest {

	private static final long serialVersionUID = 47268130273185372L;

	private String mRpcMethodName;

	private GetParameterNamesArgs mGetParameterNamesArgs;

	/**
	 * Parse failures are printed and not rethrown, so the object is still built. Fields set before
	 * the failing step keep their values. A missing ParameterPath, for instance, leaves args
	 * holding only the id, with an empty path and nextLevel false.
	 */
	public GetParameterNamesRequest(String soapXml) {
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
	public void parseSoapXml(String soapXml) throws ParseException,
			SAXException, IOException, ParserConfigurationException {
		mRpcMethodName = getRequestName(soapXml);
		mGetParameterNamesArgs = new GetParameterNamesArgs();
		// 创建一个DocumentBuilderFactory对象
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// 创建一个DocumentBuilder对象
		DocumentBuilder builder = factory.newDocumentBuilder();
		// 不加载外部实体
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// 创建一个Document对象
		Document doc = builder.parse(new ByteArrayInputStream(soapXml
				.getBytes("UTF-8")));
		// getElementsByTagName matches the qualified tag name, so the header element must use the
		// prefix cwmp exactly; an ID written with any other prefix is not found.
		NodeList idNodeList = doc.getElementsByTagName("cwmp:ID");
		if (idNodeList != null && idNodeList.getLength() != 0) {
			String id = idNodeList.item(0).getFirstChild().getNodeValue();

			mGetParameterNamesArgs.setId(id);

		} else {
			throw new ParseException("cwmp:ID is Null");
		}

		// 获取Element节点
		NodeList parameterPathNodeList = doc
				.getElementsByTagName("ParameterPath");

		if (parameterPathNodeList != null
				&& parameterPathNodeList.getLength() != 0) {
			// getTextContent joins all text below the element.
			// <ParameterPath>Device.</ParameterPath> gives "Device.", and
			// <ParameterPath></ParameterPath> gives "".
			String parameterPath = parameterPathNodeList.item(0)
					.getTextContent();
			mGetParameterNamesArgs.setParameterPath(parameterPath);

		} else {
			throw new ParseException("ParameterPath is Null");
		}

		// 获取Element节点
		NodeList nextLeverNodeList = doc.getElementsByTagName("NextLevel");

		if (nextLeverNodeList != null && nextLeverNodeList.getLength() != 0) {
			// Only the first NextLevel element is read, and its first child's value is compared
			// without trimming, so " 1" with a leading space gives false.
			String nextLevel = nextLeverNodeList.item(0).getFirstChild()
					.getNodeValue();
			// "1" and "true" count as true. "0", "false" and anything else give false.
			mGetParameterNamesArgs.setNextLevel("1".equals(nextLevel)
					|| "true".equals(nextLevel) ? true : false);
		} else {
			throw new ParseException("NextLevel is Null");
		}

	}

	@Override
	public String getRpcMethodName() {
		return mRpcMethodName;
	}

	@Override
	public GetParameterNamesArgs getCpeRpcMethodRequestArgs() {
		return mGetParameterNamesArgs;
	}
}

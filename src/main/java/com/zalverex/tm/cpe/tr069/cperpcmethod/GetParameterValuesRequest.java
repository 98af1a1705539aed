/*
 * Turns the SOAP XML of a GetParameterValues request into a GetParameterValuesArgs object. The
 * constructor runs parseSoapXml at once. That method reads the method name through getRequestName
 * and parses the XML with a namespace-aware DOM builder. It takes the first cwmp:ID element as the
 * id, then collects the text of every string element as the parameter names. A missing id or name
 * throws ParseException.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * parse the SOAP xml to GetParameterValuesRequest object.
 * 
 */
public class GetParameterValuesRequest extends CpeRpcMethodRequest {

	private static final long serialVersionUID = 1975839172839691221L;

	private String mRpcMethodName;

	private GetParameterValuesArgs mGetParameterValuesArgs;

	/**
	 * Parse failures are printed and not rethrown, so the object is still built. If the names step
	 * fails, the args carry the id but a null name list.
	 */
	public GetParameterValuesRequest(String soapXml) {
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
	
	@SuppressLint("NewApi")
	@Override
	public void parseSoapXml(String soapXml) throws ParseException,
			SAXException, IOException, ParserConfigurationException {
		mRpcMethodName = getRequestName(soapXml);
		mGetParameterValuesArgs = new GetParameterValuesArgs();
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
		// Matched by qualified tag name, so only an element written literally as cwmp:ID is found.
		NodeList idNodeList = doc.getElementsByTagName("cwmp:ID");
		if (idNodeList != null && idNodeList.getLength() != 0) {
			String id = idNodeList.item(0).getFirstChild().getNodeValue();

			mGetParameterValuesArgs.setId(id);

		} else {
			throw new ParseException("cwmp:ID is Null");
		}

		// 获取Element节点
		NodeList parameterNamesNodeList = doc
				.getElementsByTagName("string");

		// getElementsByTagName searches the whole document in document order, so every unprefixed
		// string element counts, not only those under ParameterNames.
		if (null != parameterNamesNodeList && parameterNamesNodeList.getLength() != 0) {
			int length = parameterNamesNodeList.getLength();
			List<String> pms = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				Node item = parameterNamesNodeList
						.item(i);
				// Every string element needs a child node. A single empty <string/> throws, and no
				// names are kept, even when the other entries were valid.
				if (item != null && item.getChildNodes().getLength() != 0) {
					// Only the first child's text is used, trimmed, so <string> Device.Info.
					// </string> gives "Device.Info.".
					String value = item.getChildNodes().item(0).getTextContent().trim();
					pms.add(value);
				} else {
					throw new ParseException("string is Null");
				}
			}
			mGetParameterValuesArgs.setParameterNames(pms);
		} else {
			throw new ParseException("ParameterNames is Null");
		}

	}

	@Override
	public String getRpcMethodName() {
		return mRpcMethodName;
	}

	@Override
	public GetParameterValuesArgs getCpeRpcMethodRequestArgs() {
		return mGetParameterValuesArgs;
	}
}

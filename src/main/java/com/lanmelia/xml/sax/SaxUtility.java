package com.lanmelia.xml.sax;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxUtility {

	/**
	 * 解析xml Sax
	 * @param is
	 * @param dh
	 * @param o
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void parseXML(InputStream is,DefaultHandler dh,Object o)
	throws ParserConfigurationException,SAXException,IOException{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Stops the parser from reading files or URLs named as external entities. Set before
			// newSAXParser, since the factory applies features only to parsers it creates
			// afterwards.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// 解析器不支持这些特性时按默认配置解析
		}
		SAXParser parser = factory.newSAXParser();
		// Results arrive only through dh's callbacks. The stream is not closed here and stays with
		// the caller.
		parser.parse(is, dh);
	}
}

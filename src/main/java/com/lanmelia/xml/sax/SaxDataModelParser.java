package com.lanmelia.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes parse events to standard output and collects nothing, so parsing with it leaves no result
 * beyond the printed trace.
 */
public class SaxDataModelParser extends DefaultHandler{
	boolean  hasAttribute = false;
	Attributes attributes = null;
	
	@Override
	public void startDocument() throws SAXException {
		System.out.println("文档开始打印了");
	}
	@Override
	public void endDocument() throws SAXException {
		System.out.println("文档打印结束了");
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		System.out.println("start");
		System.out.println("uri="+uri+"/localName="+qName+"/qName="+qName);
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		System.out.println("end");
		System.out.println("uri="+uri+"/localName="+qName+"/qName="+qName);
	}
}

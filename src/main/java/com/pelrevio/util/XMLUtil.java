/*
 * Thin helpers over the NanoXML parser: parse turns an XML string into its root element, and
 * getChildByName finds the first direct child with a given name.
 */
package com.pelrevio.util;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

public class XMLUtil {

	/**
	 * 第一个名为 name 的直接子节点，没有时返回 null
	 */
	public static IXMLElement getChildByName(IXMLElement parent, String name) {
		// A null parent gives null, so lookups on an absent root can be chained without checks.
		if (parent == null) {
			return null;
		}
		return parent.getFirstChildNamed(name);
	}

	/**
	 * 解析一段 XML，返回根节点
	 */
	public static IXMLElement parse(String xml) throws Exception {
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
		parser.setReader(StdXMLReader.stringReader(xml));
		return (IXMLElement) parser.parse();
	}
}

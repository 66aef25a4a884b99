package com.pelrevio.vo;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

/**
 * XML 接口返回：<return code="0" message="">...</return>
 */
public class CimWSReturn {
	private int code = -1;
	private String message = "数据格式错误";
	private IXMLElement root;

	public CimWSReturn(String xml) {
		try {
			IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
			parser.setReader(StdXMLReader.stringReader(xml));
			IXMLElement element = (IXMLElement) parser.parse();
			int c = element.getAttribute("code", -1);
			message = element.getAttribute("message", "");
			code = c;
			root = element;
		} catch (Exception e) {
			// 格式错误：保持 code -1
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public IXMLElement getRoot() {
		return root;
	}
}

/*
 * Parses an XML reply into its root element plus that root's code and message attributes.
 */
package com.pelrevio.vo;

import com.pelrevio.util.XMLUtil;

import net.n3.nanoxml.IXMLElement;

/**
 * XML 接口返回：<return code="0" message="">...</return>
 */
public class CimWSReturn {
	private int code = -1;
	private String message = "数据格式错误";
	private IXMLElement root;

	public CimWSReturn(String xml) {
		try {
			// Any parse failure keeps the defaults: code -1, the format-error message and a null
			// root, which callers such as the list decoders treat as empty.
			IXMLElement element = XMLUtil.parse(xml);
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

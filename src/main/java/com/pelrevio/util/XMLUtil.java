package com.pelrevio.util;

import net.n3.nanoxml.IXMLElement;

public class XMLUtil {

	/**
	 * 第一个名为 name 的直接子节点，没有时返回 null
	 */
	public static IXMLElement getChildByName(IXMLElement parent, String name) {
		if (parent == null) {
			return null;
		}
		return parent.getFirstChildNamed(name);
	}
}

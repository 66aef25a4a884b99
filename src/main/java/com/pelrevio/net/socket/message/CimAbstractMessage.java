package com.pelrevio.net.socket.message;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

/**
 * 一条 socket 消息 <cim type="..."> ... </cim>
 */
public abstract class CimAbstractMessage {
	private String type;

	/**
	 * 解析消息: 记下 type, 每个子节点交给 decodeNode
	 */
	public void decode(String xml) throws Exception {
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
		parser.setReader(StdXMLReader.stringReader(xml));
		IXMLElement root = (IXMLElement) parser.parse();
		type = root.getAttribute("type", null);
		for (int i = 0; i < root.getChildrenCount(); i++) {
			decodeNode(root.getChildAtIndex(i));
		}
	}

	protected abstract void decodeNode(IXMLElement node);

	public String getType() {
		return type;
	}
}

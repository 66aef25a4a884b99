package com.pelrevio.net.socket.message;

import net.n3.nanoxml.IXMLElement;

/**
 * 一条 socket 消息 <cim type="..."> ... </cim>
 */
public abstract class CimAbstractMessage {

	/**
	 * 解析消息: 根节点的每个子节点交给 decodeNode
	 */
	public void decode(IXMLElement root) {
		for (int i = 0; i < root.getChildrenCount(); i++) {
			decodeNode(root.getChildAtIndex(i));
		}
	}

	protected abstract void decodeNode(IXMLElement node);
}

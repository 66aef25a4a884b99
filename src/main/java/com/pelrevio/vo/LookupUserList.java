/*
 * Collects users from a reply into one flat list for access by index and lookup by id.
 */
package com.pelrevio.vo;

import java.util.ArrayList;
import java.util.List;

import net.n3.nanoxml.IXMLElement;

/**
 * 用户列表（查询结果、最近访客）：root/xxxList/user
 */
public class LookupUserList {
	private List<CimUser> users = new ArrayList<CimUser>();

	/**
	 * Unlike CimGroupList, this reads user elements under every child of the root, not only a List
	 * node; a missing root gives an empty list, and the old list is replaced only after decoding
	 * finishes.
	 */
	public void decodeFromReturn(CimWSReturn ret) {
		List<CimUser> list = new ArrayList<CimUser>();
		IXMLElement root = ret.getRoot();
		if (root != null) {
			for (int i = 0; i < root.getChildrenCount(); i++) {
				IXMLElement listNode = root.getChildAtIndex(i);
				for (int j = 0; j < listNode.getChildrenCount(); j++) {
					IXMLElement e = listNode.getChildAtIndex(j);
					if ("user".equals(e.getName())) {
						list.add(CimUser.decode(e));
					}
				}
			}
		}
		users = list;
	}

	public int size() {
		return users.size();
	}

	public CimUser getUser(int index) {
		return users.get(index);
	}

	public CimUser find(long id) {
		for (CimUser user : users) {
			if (user.getId() == id) {
				return user;
			}
		}
		return null;
	}
}

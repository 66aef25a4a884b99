/*
 * Turns a list element of group elements into CimGroup objects and searches their members by id.
 * decodeFromReturn locates the list node under a CimWSReturn root and hands it to decode, which
 * replaces the whole group list at once.
 */
package com.pelrevio.vo;

import java.util.ArrayList;
import java.util.List;

import net.n3.nanoxml.IXMLElement;

/**
 * 分组列表：<xxxList><group ...>...</group>...</xxxList>
 */
public class CimGroupList {
	private List<CimGroup> groups = new ArrayList<CimGroup>();

	/**
	 * 读取 root 的第一个列表节点（如 groupList）
	 */
	public void decodeFromReturn(CimWSReturn ret) {
		// Takes the first root child whose name ends in List; with no root or no such child,
		// decode gets null and the groups become empty.
		IXMLElement listNode = null;
		IXMLElement root = ret.getRoot();
		if (root != null) {
			for (int i = 0; i < root.getChildrenCount() && listNode == null; i++) {
				String name = root.getChildAtIndex(i).getName();
				if (name != null && name.endsWith("List")) {
					listNode = root.getChildAtIndex(i);
				}
			}
		}
		decode(listNode);
	}

	public void decode(IXMLElement listNode) {
		List<CimGroup> list = new ArrayList<CimGroup>();
		if (listNode != null) {
			for (int i = 0; i < listNode.getChildrenCount(); i++) {
				IXMLElement e = listNode.getChildAtIndex(i);
				if ("group".equals(e.getName())) {
					list.add(new CimGroup(e));
				}
			}
		}
		// The new list is assigned only after every group is built, so if an id fails to parse,
		// the previous groups stay.
		groups = list;
	}

	public int size() {
		return groups.size();
	}

	public CimGroup get(int index) {
		return groups.get(index);
	}

	/**
	 * Groups are searched in order and the first matching user wins, so a user in two groups is
	 * returned from the earlier one; null when absent.
	 */
	public CimUser findUser(long id) {
		for (CimGroup group : groups) {
			for (CimUser user : group.getUsers()) {
				if (user.getId() == id) {
					return user;
				}
			}
		}
		return null;
	}
}

/*
 * Holds one group read from a group element: its id and name attributes plus a CimUser for each
 * direct user child, in document order.
 */
package com.pelrevio.vo;

import java.util.ArrayList;
import java.util.List;

import net.n3.nanoxml.IXMLElement;

/**
 * 分组：<group id="300" name="名称"><user .../>...</group>
 */
public class CimGroup {
	private long id;
	private String name;
	private List<CimUser> users = new ArrayList<CimUser>();

	/**
	 * Package-private, so groups are built inside the vo package, as CimGroupList.decode does; a
	 * missing id becomes 0, but a non-numeric id throws NumberFormatException.
	 */
	CimGroup(IXMLElement groupNode) {
		id = Long.parseLong(groupNode.getAttribute("id", "0"));
		name = groupNode.getAttribute("name", "");
		for (int i = 0; i < groupNode.getChildrenCount(); i++) {
			IXMLElement e = groupNode.getChildAtIndex(i);
			if ("user".equals(e.getName())) {
				users.add(CimUser.decode(e));
			}
		}
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<CimUser> getUsers() {
		return users;
	}
}

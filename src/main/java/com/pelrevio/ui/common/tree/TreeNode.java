/*
 * Node of the contact tree. A node that allows children acts as a group and one that does not is a
 * contact, and each node keeps a parent link set by add. The adapters read the title, description,
 * status and face fields to draw rows, getLevel to indent, and expand to decide what TreeAdapter
 * shows. find and sortByState recurse through the whole subtree.
 */
package com.pelrevio.ui.common.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 树节点：分组（可含子节点）或联系人
 */
public class TreeNode {
	private TreeNode parent;
	private List<TreeNode> children = new ArrayList<TreeNode>();
	private boolean allowChildren;
	private long id;
	private int type = 0;
	private String title;
	private String description = "";
	private String faceIndex;
	private short status;
	private int sex;
	private Object data;
	private boolean expand;

	public TreeNode(boolean allowChildren) {
		this.allowChildren = allowChildren;
	}

	public TreeNode(String title, boolean allowChildren) {
		this.title = title;
		this.allowChildren = allowChildren;
	}

	public boolean allowChildren() {
		return allowChildren;
	}

	public int size() {
		return children.size();
	}

	public TreeNode get(int index) {
		return children.get(index);
	}

	public void add(TreeNode node) {
		// The parent link drives getLevel. remove and clear leave a removed child's parent still
		// pointing here.
		node.parent = this;
		children.add(node);
	}

	public void remove(int index) {
		children.remove(index);
	}

	public void clear() {
		children.clear();
	}

	/**
	 * 深度优先查找联系人（不含分组，分组的id可能与用户id相同）
	 */
	public TreeNode find(long id) {
		for (TreeNode child : children) {
			// Groups never match but are still searched, so the first contact with the id in
			// depth-first order wins.
			if (!child.allowChildren && child.id == id) {
				return child;
			}
			TreeNode found = child.find(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 在线（10 在线、20 忙碌、30 离开）的排在前面，其余顺序不变
	 */
	public void sortByState() {
		Collections.sort(children, new Comparator<TreeNode>() {
			public int compare(TreeNode a, TreeNode b) {
				// Collections.sort is stable, so nodes of equal rank keep their order. For
				// example, [offline A, online B, offline C] becomes [B, A, C].
				return (a.isOnline() ? 0 : 1) - (b.isOnline() ? 0 : 1);
			}
		});
		for (TreeNode child : children) {
			child.sortByState();
		}
	}

	private boolean isOnline() {
		// Statuses 100 and 400 count as offline here, although CimUtils.getUserHead gives them
		// badges.
		return status == 10 || status == 20 || status == 30;
	}

	/**
	 * Checks direct children only; groups deeper down are not seen.
	 */
	public boolean includeFolder() {
		for (TreeNode child : children) {
			if (child.allowChildren) {
				return true;
			}
		}
		return false;
	}

	public int getLevel() {
		// Counts the steps up the parent chain: a root is level 0, its child is level 1 and a
		// grandchild is level 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFaceIndex() {
		return faceIndex;
	}

	public void setFaceIndex(String faceIndex) {
		this.faceIndex = faceIndex;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}

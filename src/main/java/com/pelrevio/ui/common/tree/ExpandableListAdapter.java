/*
 * Adapts a two-level TreeNode tree to an expandable list: the root's children are the groups, and
 * each group's children are its items. Callers fill the tree through getRoot. Rows at both levels
 * come from TreeViewHolder.row, which indents each row by node depth.
 */
package com.pelrevio.ui.common.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * 两级列表：组为根节点的子节点，子项为组的子节点
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * The root is never returned as a row; it is expanded only so that it can act as the container
	 * of the groups.
	 */
	private TreeNode root = new TreeNode(true);
	private Context context;

	public ExpandableListAdapter(Context context) {
		this.context = context;
		root.setExpand(true);
	}

	public TreeNode getRoot() {
		return root;
	}

	/**
	 * 第一个组，没有时为 null
	 */
	public TreeNode getFirstNode() {
		return root.size() > 0 ? root.get(0) : null;
	}

	@Override
	public int getGroupCount() {
		return root.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return root.get(groupPosition).size();
	}

	@Override
	public TreeNode getGroup(int groupPosition) {
		return root.get(groupPosition);
	}

	@Override
	public TreeNode getChild(int groupPosition, int childPosition) {
		return root.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so they repeat across groups and are not
		// tied to nodes. This matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return TreeViewHolder.row(context, getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return TreeViewHolder.row(context, getChild(groupPosition, childPosition), convertView, parent);
	}
}

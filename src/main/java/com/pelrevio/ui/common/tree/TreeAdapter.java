/*
 * Lists a tree flat, with the children of expanded groups shown below the group. Every getCount
 * and getItem call walks the tree depth-first from the root to rebuild the visible rows. So the
 * list reflects changes made through getRoot without extra bookkeeping, at the cost of a full walk
 * per call.
 */
package com.pelrevio.ui.common.tree;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 平铺的树：根节点始终展开，展开的分组显示其子节点
 */
public class TreeAdapter extends ListAdapter {

	public TreeAdapter(Context context) {
		super(context);
	}

	/**
	 * 展开或收起该行的分组
	 */
	public void expandOrCollapse(int position) {
		TreeNode node = getItem(position);
		// For example, rows [G1, G2], where G1 holds c1 and c2, become [G1, c1, c2, G2] after
		// position 0 is expanded.
		node.setExpand(!node.isExpand());
		notifyDataSetChanged();
	}

	private List<TreeNode> visible() {
		List<TreeNode> list = new ArrayList<TreeNode>();
		addVisible(getRoot(), list);
		return list;
	}

	private void addVisible(TreeNode node, List<TreeNode> list) {
		for (int i = 0; i < node.size(); i++) {
			TreeNode child = node.get(i);
			list.add(child);
			// A collapsed node's whole subtree is skipped, even nodes inside it that are marked
			// expanded.
			if (child.isExpand()) {
				addVisible(child, list);
			}
		}
	}

	@Override
	public int getCount() {
		return visible().size();
	}

	@Override
	public TreeNode getItem(int position) {
		return visible().get(position);
	}
}

/*
 * Shows the root's direct children as a flat list drawn by TreeViewHolder.row; deeper nodes are
 * not listed. getView goes through getItem, so TreeAdapter's override of getItem changes which
 * node each row shows.
 */
package com.pelrevio.ui.common.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表：根节点的子节点
 */
public class ListAdapter extends BaseAdapter {
	private TreeNode root = new TreeNode(true);
	private Context context;

	public ListAdapter(Context context) {
		this.context = context;
		root.setExpand(true);
	}

	public TreeNode getRoot() {
		return root;
	}

	@Override
	public int getCount() {
		return root.size();
	}

	@Override
	public TreeNode getItem(int position) {
		return root.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return TreeViewHolder.row(context, getItem(position), convertView, parent);
	}
}

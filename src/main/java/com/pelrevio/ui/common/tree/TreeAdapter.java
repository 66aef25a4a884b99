package com.pelrevio.ui.common.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 平铺的树：根节点始终展开，展开的分组显示其子节点
 */
public class TreeAdapter extends BaseAdapter {
	private TreeNode root = new TreeNode(true);
	private Context context;

	public TreeAdapter(Context context) {
		this.context = context;
		root.setExpand(true);
	}

	public TreeNode getRoot() {
		return root;
	}

	/**
	 * 展开或收起该行的分组
	 */
	public void expandOrCollapse(int position) {
		TreeNode node = getItem(position);
		node.setExpand(!node.isExpand());
		notifyDataSetChanged();
	}

	private List<TreeNode> visible() {
		List<TreeNode> list = new ArrayList<TreeNode>();
		addVisible(root, list);
		return list;
	}

	private void addVisible(TreeNode node, List<TreeNode> list) {
		for (int i = 0; i < node.size(); i++) {
			TreeNode child = node.get(i);
			list.add(child);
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return TreeViewHolder.row(context, getItem(position), convertView, parent);
	}
}

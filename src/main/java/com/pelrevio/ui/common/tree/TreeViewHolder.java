/*
 * Holds the views of a tree_node row and fills them from a TreeNode. All three tree adapters draw
 * rows through row, which inflates and tags a new view only when no recycled one is given. bind
 * indents the row by node level and renders the description as HTML with emoticon images from
 * CimUtils. For contacts it also shows a head image marked with the contact's status.
 */
package com.pelrevio.ui.common.tree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.util.CimUtils;

/**
 * 树节点一行的控件，三个树适配器共用 bind
 */
public class TreeViewHolder {
	private View view;
	private TextView title;
	private TextView info;
	private Button button;
	private ImageView img;

	public TreeViewHolder(View view) {
		this.view = view;
		title = (TextView) view.findViewById(R.id.title);
		info = (TextView) view.findViewById(R.id.info);
		button = (Button) view.findViewById(R.id.add_butt);
		img = (ImageView) view.findViewById(R.id.head_img);
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getInfo() {
		return info;
	}

	public Button getButton() {
		return button;
	}

	public ImageView getImg() {
		return img;
	}

	/**
	 * 三个树适配器的行：没有可复用的行时加载 tree_node，再 bind
	 */
	static View row(Context context, TreeNode node, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tree_node, parent, false);
			convertView.setTag(new TreeViewHolder(convertView));
		}
		((TreeViewHolder) convertView.getTag()).bind(context, node);
		return convertView;
	}

	/**
	 * 填充一行：标题、说明、头像（分组不显示头像），按层级缩进
	 */
	public void bind(Context context, TreeNode node) {
		// The indent is 30 pixels per level. For example, a group under the root gets 30 and a
		// contact inside it gets 60.
		view.setPadding(node.getLevel() * 30, 5, 0, 5);
		title.setText(node.getTitle());
		info.setText(Html.fromHtml(node.getDescription(), CimUtils.getImageGetter(context), null));
		// Groups and nodes of type -1 hide the image and return early; bind never touches the
		// button.
		if (node.allowChildren() || node.getType() == -1) {
			img.setVisibility(View.GONE);
			return;
		}
		// When the head file is missing or unreadable, decodeFile returns null and the launcher
		// icon is used instead.
		Bitmap bitmap = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(node.getFaceIndex()));
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}
		img.setImageBitmap(CimUtils.getUserHead(context, bitmap, node.getStatus()));
		// The image is made visible again because a recycled row may have been a group with the
		// image hidden.
		img.setVisibility(View.VISIBLE);
	}
}

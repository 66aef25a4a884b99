/*
 * Vertical LinearLayout that turns queued items into clickable TextView rows. addBasicItem only
 * records an item. Nothing appears until commit removes the existing rows and builds one row per
 * item, so items added later need another commit. Each row passes its position in the item list to
 * the listener set with setClickListener.
 */
package com.pelrevio.ui.common.table.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖排的菜单表格：先 addBasicItem，再 commit 生成各行
 */
public class UITableView extends LinearLayout {
	private List<Item> items = new ArrayList<Item>();
	private ClickUITableListener clickListener;

	public interface ClickUITableListener {
		void onClick(int index);
	}

	private static class Item {
		int icon;
		String title;
		String summary;
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title) {
		// Icon 0 means no left drawable, and an empty summary keeps the row to the title alone.
		addBasicItem(0, title, "");
	}

	public void addBasicItem(int icon, String title, String summary) {
		Item item = new Item();
		item.icon = icon;
		item.title = title;
		item.summary = summary;
		items.add(item);
	}

	public void setClickListener(ClickUITableListener listener) {
		this.clickListener = listener;
	}

	/**
	 * 每项一行，图标在左侧，点击回调该行序号
	 */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			TextView row = new TextView(getContext());
			// For example, title "A" with summary "B" shows A and B on two lines.
			row.setText(item.summary.length() > 0 ? item.title + "\n" + item.summary : item.title);
			row.setTextSize(18);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinHeight(90);
			row.setPadding(20, 10, 20, 10);
			row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
			row.setCompoundDrawablePadding(20);
			// The index is copied into a final local so that each row's listener keeps its own
			// position.
			final int index = i;
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener field is read at click time, so it can be set before or after
					// commit.
					clickListener.onClick(index);
				}
			});
			addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}

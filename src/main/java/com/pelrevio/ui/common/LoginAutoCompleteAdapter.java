/*
 * Drop-down adapter whose filter ignores the typed text: it only reports getCount, which is capped
 * at maxMatch, and then refreshes the list. So the first maxMatch items show in their original
 * order whatever the user types.
 */
package com.pelrevio.ui.common;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * 下拉列表：不按输入过滤，按原顺序显示全部（最多 maxMatch 个）
 */
public class LoginAutoCompleteAdapter<T> extends ArrayAdapter<T> {
	private int maxMatch;

	private Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The count is already capped at maxMatch. A count of 0 invalidates the list instead
			// of refreshing it.
			results.count = getCount();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	};

	public LoginAutoCompleteAdapter(Context context, ArrayList<T> items, int maxMatch) {
		super(context, android.R.layout.simple_dropdown_item_1line, items);
		this.maxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		return Math.min(super.getCount(), maxMatch);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}

/*
 * Column drop-down whose behaviour comes wholly from LoginAutoCompleteAdapter: typing never
 * filters, and at most maxMatch columns show in list order.
 */
package com.pelrevio.ui.news;

import android.content.Context;

import com.pelrevio.ui.common.LoginAutoCompleteAdapter;
import com.pelrevio.vo.json.CimColumn;

import java.util.ArrayList;

/**
 * 栏目下拉列表：全部栏目，不过滤，按原顺序
 */
public class AutoCompleteAdapter extends LoginAutoCompleteAdapter<CimColumn> {

	public AutoCompleteAdapter(Context context, ArrayList<CimColumn> columns, int maxMatch) {
		super(context, columns, maxMatch);
	}
}

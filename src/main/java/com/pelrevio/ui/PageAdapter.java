/*
 * ViewPager adapter over a fixed list of prebuilt views: instantiateItem adds the view at a
 * position to the container and returns it as the page key, and destroyItem removes it again.
 */
package com.pelrevio.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 联系人各页（企业、好友、群、访客）
 */
public class PageAdapter extends PagerAdapter {
	private List<View> views;

	public PageAdapter(List<View> views, Context context) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewGroup) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}
}

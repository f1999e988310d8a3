/*
 * Recycles page views in a ViewPager the way a ListView recycles rows. Pages removed in
 * destroyItem go on a scrap list, and instantiateItem hands a scrapped page to the subclass's
 * getView as convertView before adding the result to the container.
 */
package com.sylavik.wanan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面 View 的 PagerAdapter：移出的页面放进回收列表，下一页用 getView 的 convertView 拿回来重用
 * （用法和 ListView 的 BaseAdapter.getView 一样）
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> scrapViews = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Takes from the end, so the most recently scrapped page is reused first. An empty list
		// gives null, and getView must build a new page.
		View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page View itself, so an identity check is
		// enough.
		return view == object;
	}

	/**
	 * 返回 position 页的 View；convertView 是可以重用的旧页面，没有时为 null
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);
}

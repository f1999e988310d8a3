package com.sylavik.wanan.adapter;

import android.os.Parcelable;
import android.view.View;

/**
 * view.ViewPager 的页面适配器：页面由 instantiateItem 建好并加进 container，destroyItem 时移出
 */
public abstract class PagerAdapter {

	/**
	 * Number of pages.
	 */
	public abstract int getCount();

	/** 一批页面增删开始前调用 */
	public abstract void startUpdate(View container);

	/** 建好 position 页并加进 container，返回代表这一页的对象 */
	public abstract Object instantiateItem(View container, int position);

	/** 把 instantiateItem 返回的 object 移出 container */
	public abstract void destroyItem(View container, int position, Object object);

	/** 一批页面增删结束后调用 */
	public abstract void finishUpdate(View container);

	/** view 是不是 object 这一页的 View */
	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Returns page state to keep. restoreState receives it back, with a loader for its classes.
	 */
	public abstract Parcelable saveState();

	public abstract void restoreState(Parcelable state, ClassLoader loader);
}

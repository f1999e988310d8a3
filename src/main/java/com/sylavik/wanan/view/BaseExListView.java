/*
 * Makes an expandable list report its full expanded height instead of scrolling itself.
 */
package com.sylavik.wanan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 不滚动的 ExpandableListView：按展开后全部条目的高度显示，放在 ScrollView 里
 */
public class BaseExListView extends ExpandableListView {

	public BaseExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
	 * size that fits, and AT_MOST with it lets the list take its full content height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限，量出全部分组和子项的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

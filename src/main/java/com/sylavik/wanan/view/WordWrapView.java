/*
 * Flow layout that places children left to right and starts a new row when the next child would
 * pass the available width. onMeasure pads every child, measures it without limits and counts rows
 * to get its own height. onLayout repeats the same row walk with the measured sizes to place each
 * child. The constructors convert dp spacing into pixels and store it in static fields shared by
 * every instance.
 */
package com.sylavik.wanan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sylavik.wanan.util.WindowUtil;

public class WordWrapView extends ViewGroup {

	// 构造函数
	public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		PADDING_HOR = WindowUtil.dp2px(context, 10);
		PADDING_VERTICAL = WindowUtil.dp2px(context, 5);
		SIDE_MARGIN = WindowUtil.dp2px(context, 10);
		TEXT_MARGIN = WindowUtil.dp2px(context, 10);

	}

	// 构造函数
	public WordWrapView(Context context, AttributeSet attrs) {

		super(context, attrs);

		PADDING_HOR = WindowUtil.dp2px(context, 10);
		PADDING_VERTICAL = WindowUtil.dp2px(context, 5);
		SIDE_MARGIN = WindowUtil.dp2px(context, 10);
		TEXT_MARGIN = WindowUtil.dp2px(context, 10);
	}

	// 构造函数
	public WordWrapView(Context context) {
		super(context);

		PADDING_HOR = WindowUtil.dp2px(context, 10);
		PADDING_VERTICAL = WindowUtil.dp2px(context, 5);
		SIDE_MARGIN = WindowUtil.dp2px(context, 10);
		TEXT_MARGIN = WindowUtil.dp2px(context, 10);
	}

	/**
	 * These are static, so each constructor overwrites the pixel values for all instances; the
	 * literals apply only until one is built.
	 */
	private static int PADDING_HOR = 10, PADDING_VERTICAL = 5,
			SIDE_MARGIN = 10, TEXT_MARGIN = 10;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int autualWidth = (r - l);
		int x = 0, y = 0, rows = 1;
		View view = null;
		for (int i = 0; i < childCount; i++) {
			view = getChildAt(i);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			x += width + TEXT_MARGIN;
			// 一行容不下一个图片
			if (x > autualWidth) {
				// The wrapped child opens the new row; e.g. width 300, children 100 wide, margin
				// 10: x runs 110, 220, then 330 > 300, so x resets to 110 and rows becomes 2.
				x = width + SIDE_MARGIN;
				rows++;
			}
			// The row top uses the current child's height, so rows line up only when children
			// share one height.
			y = (rows - 1) * (height + TEXT_MARGIN);
			// x marks the child's right edge plus its trailing margin, so subtracting both gives
			// its left edge (0 in the example above).
			view.layout(x - width - TEXT_MARGIN, y, x - TEXT_MARGIN, y + height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0, y = 0, rows = 1;

		int actualWidth = widthSize;
		View child = null;
		int childCount = getChildCount();
		for (int index = 0; index < childCount; ++index) {
			child = getChildAt(index);
			{
				// Padding is set before measuring so the measured size includes it.
				child.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR,
						PADDING_VERTICAL);
			}
			// 不限制尺寸测量子View
			child.measure(0, 0);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			x += width + TEXT_MARGIN;
			// 一行容不下一个图片
			if (x > actualWidth) {
				x = width + SIDE_MARGIN;
				rows++;
			}
			// The height covers every row plus one trailing margin; two rows of 40px children with
			// a 10px margin give 100. With no children it stays 0.
			y = rows * (height + TEXT_MARGIN);
		}

		// The width is taken from the spec size whatever its mode.
		setMeasuredDimension(actualWidth, y);
	}
}

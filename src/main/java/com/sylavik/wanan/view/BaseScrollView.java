/*
 * A plain ScrollView subclass that adds only the inflation constructor.
 */
package com.sylavik.wanan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 页面的滚动容器（编辑页的表单区）
 */
public class BaseScrollView extends ScrollView {

	public BaseScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.sylavik.wanan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 浏览大图的图片页。
 * 图片由 Glide 加载时，位图归 Glide 的缓存池管理，不放进 mBitmapDisplayed；
 * mBitmapDisplayed 只放本视图自己的位图，所以页面销毁时 recycle() 它不会毁掉 Glide 的位图。
 */
public class ImageViewTouch extends ImageView {

	/** 本视图自己持有的位图，页面销毁时由使用者回收 */
	public Bitmap mBitmapDisplayed;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts with its own 1x1 bitmap, so the field is non-null from construction.
		mBitmapDisplayed = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
	}

	/**
	 * 释放显示的图片：Glide 加载的交还给 Glide，然后清空
	 */
	public void clear() {
		// Cancels any pending Glide load for this view before the drawable is dropped.
		Glide.clear(this);
		setImageDrawable(null);
	}
}

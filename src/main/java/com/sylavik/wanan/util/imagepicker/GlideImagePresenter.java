/*
 * Loads a local file path into an ImageView through Glide. The image is scaled to a
 * resize-by-resize square and center-cropped, and icon_loading is shown while loading and on
 * error.
 */
package com.sylavik.wanan.util.imagepicker;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;

import java.io.File;

/**
 * 用 Glide 显示本地图片，裁成 resize × resize
 */
public class GlideImagePresenter implements ImagePresenter {

	@Override
	public void onPresentImage(ImageView imageView, String url, int resize) {
		Glide.with(imageView.getContext()).load(new File(url)).override(resize, resize).centerCrop()
				.placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(imageView);
	}
}

/*
 * Supplies view-pager pages, each a center-cropped ImageView filled by Glide from a list of image
 * addresses, or with the placeholder drawable when the address is blank or the list is empty. In
 * infinite-loop mode the reported count is Integer.MAX_VALUE, and adapter positions wrap onto the
 * list by modulo. Tapping a page reports its list index to the PagerClickCallback.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.util.LogUtil;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<String> imageAddList;
	private boolean isInfiniteLoop;
	/**
	 * Cached list size, refreshed only by getCount. getPosition reads it, so getCount must have
	 * run since the list last changed size.
	 */
	private int size;
	private int placeholder = R.drawable.icon_loading;
	private PagerClickCallback callback;

	public ImagePagerAdapter(Context context, List<String> imageAddList, int placeholder, PagerClickCallback callback) {
		this.context = context;
		this.imageAddList = imageAddList;
		// Looping stays off until setInfiniteLoop(true) is called. The setter returns this so the
		// call can be chained onto construction.
		this.isInfiniteLoop = false;
		this.placeholder = placeholder;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// Infinite loop
		size = imageAddList == null ? 0 : imageAddList.size();
		return isInfiniteLoop() ? Integer.MAX_VALUE : imageAddList == null ? 0 : imageAddList.size();
	}

	/**
	 * Maps an adapter position to an index in the image list.
	 */
	private int getPosition(int position) {
		// Example with three images and looping on: position 7 maps to 7 % 3 = 1. A size of zero
		// maps every position to 0.
		return size != 0 ? (isInfiniteLoop() ? position % size : position) : 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			ImageView imageView = new ImageView(context);

			// The ImageView is the whole page, and its holder is kept as its tag so a view handed
			// back here can be rebound without rebuilding.
			view = holder.imageView = imageView;
			holder.imageView.setScaleType(ScaleType.CENTER_CROP);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Each bind either starts a Glide load or sets the placeholder, so a reused page never
		// keeps the previous image.
		if (imageAddList != null && imageAddList.size() > 0 && !TextUtils.isEmpty(imageAddList.get(getPosition(position)))) {
			LogUtil.e("position", getPosition(position) + "");
			LogUtil.e("url", imageAddList.get(getPosition(position)));
			Glide.with(context).load(imageAddList.get(getPosition(position))).centerCrop().placeholder(placeholder).error(placeholder).into(holder.imageView);
		} else {
			holder.imageView.setImageResource(placeholder);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imageAddList != null && !imageAddList.isEmpty()) {
					// Uses the same modulo as getPosition, but against the live list size. Without
					// looping, the position is already below the size and passes through
					// unchanged.
					callback.onClick(position % imageAddList.size());
				}
			}
		});

		return view;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {
		ImageView imageView;
	}
}

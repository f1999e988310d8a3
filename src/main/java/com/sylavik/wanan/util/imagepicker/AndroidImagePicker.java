/*
 * Holds the picker settings and the current selection in one process-wide instance. Grid screens
 * read and update it, then hand the final list to the listener registered last.
 */
package com.sylavik.wanan.util.imagepicker;

import com.sylavik.wanan.util.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 选图的全局状态（单例）：选择模式、是否显示拍照格、已选的图片，以及选完后的回调。
 * 调用方先设置好模式，再打开 ImagesGridActivity。
 */
public class AndroidImagePicker {

	/** 单选（头像）：点一张就选定返回 */
	public static final int MODE_SINGLE = 0;
	/** 多选（评价图片）：勾选后点“完成” */
	public static final int MODE_MULTI = 1;

	/**
	 * Created eagerly, so getInstance needs no locking. Its state outlives each picker screen
	 * until it is changed or cleared.
	 */
	private static final AndroidImagePicker mInstance = new AndroidImagePicker();

	private int selectMode = MODE_MULTI;
	private boolean shouldShowCamera = true;
	/** 多选最多张数（评价页有 4 个图片位） */
	private int selectLimit = 4;
	/**
	 * LinkedHashSet keeps the order of selection and ignores repeats. Whether two items count as
	 * the same depends on ImageItem's equality.
	 */
	private Set<ImageItem> mSelectedImages = new LinkedHashSet<ImageItem>();
	private OnImagePickCompleteListener mOnImagePickCompleteListener;

	public static AndroidImagePicker getInstance() {
		return mInstance;
	}

	private AndroidImagePicker() {
	}

	public interface OnImagePickCompleteListener {
		void onImagePickComplete(List<ImageItem> items);
	}

	public void setOnImagePickCompleteListener(OnImagePickCompleteListener listener) {
		this.mOnImagePickCompleteListener = listener;
	}

	/** 选完了，把选中的图片交给监听者 */
	public void notifyOnImagePickComplete(List<ImageItem> items) {
		// The listener is replaced on each set, not added to, so only the last one registered is
		// notified. With no listener, the result is dropped.
		if (mOnImagePickCompleteListener != null) {
			mOnImagePickCompleteListener.onImagePickComplete(items);
		}
	}

	/** 0 单选，1 多选 */
	public void setSelectMode(int selectMode) {
		this.selectMode = selectMode;
	}

	public int getSelectMode() {
		return selectMode;
	}

	public void setShouldShowCamera(boolean shouldShowCamera) {
		this.shouldShowCamera = shouldShowCamera;
	}

	public boolean isShouldShowCamera() {
		return shouldShowCamera;
	}

	public int getSelectLimit() {
		return selectLimit;
	}

	/**
	 * Adding does not check selectLimit or the select mode, so the count can exceed the limit.
	 */
	public void addSelectedImageItem(ImageItem item) {
		mSelectedImages.add(item);
	}

	public void deleteSelectedImageItem(ImageItem item) {
		mSelectedImages.remove(item);
	}

	public boolean isSelect(ImageItem item) {
		return mSelectedImages.contains(item);
	}

	public int getSelectImageCount() {
		return mSelectedImages.size();
	}

	/** 已选图片的副本，按选择的先后 */
	public List<ImageItem> getSelectedImages() {
		return new ArrayList<ImageItem>(mSelectedImages);
	}

	public void clearSelectedImages() {
		// The selection persists across picker sessions until this is called.
		mSelectedImages.clear();
	}
}

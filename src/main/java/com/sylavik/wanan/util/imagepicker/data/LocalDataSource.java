/*
 * Queries MediaStore for external images and turns the rows into ImageSet groups for the picker.
 * provideMediaItems runs the query on a new thread and posts the result through a main-looper
 * Handler, so the listener runs on the UI thread. Folder groups are keyed by parent directory path
 * and keep the order in which their first image appears in the newest-first cursor.
 */
package com.sylavik.wanan.util.imagepicker.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sylavik.wanan.R;
import com.sylavik.wanan.util.imagepicker.bean.ImageItem;
import com.sylavik.wanan.util.imagepicker.bean.ImageSet;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读手机里的图片（新的在前），按所在文件夹分组。
 * 第 0 组是“所有图片”。在后台线程查询，结果回到主线程交给监听者。
 */
public class LocalDataSource implements DataSource {

	private static final String[] PROJECTION = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED };

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocalDataSource(Context context) {
		// Only the application context is kept, so the background query does not hold on to an
		// activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void provideMediaItems(final OnImagesLoadedListener loaderListener) {
		// Each call starts its own thread, and concurrent calls query and deliver independently.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<ImageSet> imageSets = loadImageSets();
				handler.post(new Runnable() {

					@Override
					public void run() {
						loaderListener.onImagesLoaded(imageSets);
					}
				});
			}
		}).start();
	}

	private List<ImageSet> loadImageSets() {
		List<ImageItem> allImages = new ArrayList<ImageItem>();
		Map<String, ImageSet> folders = new LinkedHashMap<String, ImageSet>();

		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves both collections empty, so the result is just an empty "all images"
		// set.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					// Rows without a file path are skipped, so they appear in no group.
					if (path == null) {
						continue;
					}
					String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
					long time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
					ImageItem item = new ImageItem(path, name, time);
					allImages.add(item);

					File dir = new File(path).getParentFile();
					// A path with no parent goes into a group named and keyed "/".
					String dirPath = dir == null ? "/" : dir.getAbsolutePath();
					ImageSet set = folders.get(dirPath);
					if (set == null) {
						set = new ImageSet();
						set.name = dir == null ? "/" : dir.getName();
						set.path = dirPath;
						// Rows arrive newest first, so each folder's cover is its newest image.
						set.cover = item;
						set.imageItems = new ArrayList<ImageItem>();
						folders.put(dirPath, set);
					}
					set.imageItems.add(item);
				}
			} finally {
				cursor.close();
			}
		}

		List<ImageSet> imageSets = new ArrayList<ImageSet>();
		ImageSet all = new ImageSet();
		all.name = context.getResources().getString(R.string.all_images);
		all.path = "/";
		// The cover is null when there are no images at all.
		all.cover = allImages.isEmpty() ? null : allImages.get(0);
		all.imageItems = allImages;
		imageSets.add(all);
		// The result always has at least one set: index 0 is all images, and the folders follow in
		// first-seen order.
		imageSets.addAll(folders.values());
		return imageSets;
	}
}

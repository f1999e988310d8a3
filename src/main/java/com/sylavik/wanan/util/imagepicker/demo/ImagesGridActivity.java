/*
 * Drives a photo picker screen that is backed by the shared picker from
 * AndroidImagePicker.getInstance(), which owns the selection, the select mode, the limit and the
 * camera-cell flag. onCreate builds the views and then asks for storage permission. If the
 * permission is already held, LocalDataSource loads the folders and hands them back through
 * onImagesLoaded. Otherwise the load waits for onRequestPermissionsResult. Grid taps go three ways
 * depending on getItem: a null item opens the camera, multi mode toggles the selection, and single
 * mode finishes at once. The camera path inserts a MediaStore row, launches the camera into it,
 * and in onActivityResult turns that row into a file path that is added to the selection before
 * complete().
 */
package com.sylavik.wanan.util.imagepicker.demo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.imagepicker.AndroidImagePicker;
import com.sylavik.wanan.util.imagepicker.GlideImagePresenter;
import com.sylavik.wanan.util.imagepicker.ImagePresenter;
import com.sylavik.wanan.util.imagepicker.bean.ImageItem;
import com.sylavik.wanan.util.imagepicker.bean.ImageSet;
import com.sylavik.wanan.util.imagepicker.data.LocalDataSource;
import com.sylavik.wanan.util.imagepicker.data.OnImagesLoadedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图页：手机里的图片按文件夹显示成网格，第一格可以拍照。
 * 单选模式点一张图即选定；多选模式勾选后点“完成”。
 * 选定后通过 AndroidImagePicker.notifyOnImagePickComplete 交出已选图片，并以 RESULT_OK 返回。
 */
public class ImagesGridActivity extends BaseActivity implements View.OnClickListener, OnImagesLoadedListener {

	private static final int REQ_CAMERA = 1431;
	private static final int REQ_PERMISSION_READ = 1;
	private static final int REQ_PERMISSION_CAMERA = 2;
	/**
	 * Bundle key that carries the pending camera output uri across activity recreation.
	 */
	private static final String KEY_CAMERA_URI = "cameraUri";

	private AndroidImagePicker picker;
	private ImagePresenter presenter = new GlideImagePresenter();
	private TextView btn_ok;
	private GridView gridview;
	private Button btn_dir;
	private View footer_panel;
	private ImageGridAdapter gridAdapter;
	private FolderAdapter folderAdapter;
	/**
	 * Replaced as a whole by onImagesLoaded. currentSet indexes into this list, and FolderAdapter
	 * reads both to draw the rows and the check mark.
	 */
	private List<ImageSet> imageSets = new ArrayList<ImageSet>();
	private int currentSet = 0;
	/** 网格每格的边长 */
	private int itemSize;
	/** 拍照的输出位置 */
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_grid);
		picker = AndroidImagePicker.getInstance();
		// The activity can be recreated while the camera app is in front. Without this restore,
		// onActivityResult would see a null cameraUri and drop the photo.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable(KEY_CAMERA_URI);
		}
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_CAMERA_URI, cameraUri);
	}

	@Override
	protected void initView() {
		findViewById(R.id.btn_backpress).setOnClickListener(this);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// The done button is used only in multi mode; in single mode a tap finishes directly.
		btn_ok.setVisibility(isMulti() ? View.VISIBLE : View.GONE);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		// The grid layout is attached to the container here, so the findViewById calls below can
		// find its views.
		LayoutInflater.from(this).inflate(R.layout.fragment_images_grid, container, true);
		gridview = (GridView) findViewById(R.id.gridview);
		footer_panel = findViewById(R.id.footer_panel);
		btn_dir = (Button) findViewById(R.id.btn_dir);
		btn_dir.setOnClickListener(this);

		float density = getResources().getDisplayMetrics().density;
		int spacing = (int) (2 * density + 0.5f);
		// Example: density 3 gives spacing (int)(6 + 0.5) = 6. A 1080 px wide screen then gives
		// (1080 - 12) / 3 = 356 px per cell.
		itemSize = (getResources().getDisplayMetrics().widthPixels - spacing * 2) / 3;

		gridAdapter = new ImageGridAdapter();
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = gridAdapter.getItem(position);
				if (item == null) {
					// 拍照格
					if (isMulti() && picker.getSelectImageCount() >= picker.getSelectLimit()) {
						// In multi mode a photo is added to the selection, so the camera is
						// blocked at the limit. In single mode the photo replaces the selection,
						// so there is no check.
						showLimit();
					} else {
						takePicture();
					}
				} else if (isMulti()) {
					toggleSelect(item);
				} else {
					// 单选：点的这张就是结果
					picker.clearSelectedImages();
					picker.addSelectedImageItem(item);
					complete();
				}
			}
		});
		// Created before any data exists; it stays empty until onImagesLoaded fills imageSets.
		folderAdapter = new FolderAdapter();
		// Sets the initial "complete" text and the disabled state while nothing is selected.
		refreshOkButton();
	}

	@Override
	protected void initData() {
		// A true result means a permission request is in flight; loading resumes in
		// onRequestPermissionsResult with REQ_PERMISSION_READ.
		if (requestPermissionsIfNeeded(storagePermissions(), REQ_PERMISSION_READ)) {
			return;
		}
		new LocalDataSource(this).provideMediaItems(this);
	}

	private boolean isMulti() {
		return picker.getSelectMode() == AndroidImagePicker.MODE_MULTI;
	}

	/** 读图片要的权限（Android 10 以下拍照存图还要写权限） */
	private String[] storagePermissions() {
		if (Build.VERSION.SDK_INT >= 33) {
			return new String[] { Manifest.permission.READ_MEDIA_IMAGES };
		} else if (Build.VERSION.SDK_INT >= 29) {
			return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
		}
		return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	}

	/**
	 * 还有没授予的权限就去申请，返回 true；都有了返回 false
	 */
	private boolean requestPermissionsIfNeeded(String[] permissions, int requestCode) {
		// Below API 23, permissions are granted at install time, so there is nothing to request at
		// runtime.
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		// Only the missing permissions are requested. The answer arrives in
		// onRequestPermissionsResult with the same request code.
		requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any denied permission ends the flow quietly; the user has to tap the camera again or
		// reopen the screen.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		// The request code decides which interrupted action resumes: loading the folders or
		// starting the camera.
		if (requestCode == REQ_PERMISSION_READ) {
			new LocalDataSource(this).provideMediaItems(this);
		} else if (requestCode == REQ_PERMISSION_CAMERA) {
			takePicture();
		}
	}

	@Override
	public void onImagesLoaded(List<ImageSet> imageSetList) {
		imageSets = imageSetList;
		folderAdapter.notifyDataSetChanged();
		// Shows the first set. showImageSet calls get(0), so it expects at least one set.
		showImageSet(0);
	}

	private void showImageSet(int index) {
		currentSet = index;
		// index must be a valid position in imageSets. Callers pass 0 or a folder row position.
		ImageSet set = imageSets.get(index);
		btn_dir.setText(set.name);
		gridAdapter.setImages(set.imageItems);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_backpress:
			finish();
			break;
		case R.id.btn_ok:
			// Guards against finishing with an empty selection even if this click handler runs
			// while nothing is selected.
			if (picker.getSelectImageCount() > 0) {
				complete();
			}
			break;
		case R.id.btn_dir:
			// Before the load finishes the folder list is empty, so no popup is shown.
			if (!imageSets.isEmpty()) {
				showFolders();
			}
			break;
		default:
			break;
		}
	}

	/** 交出已选图片并返回 */
	private void complete() {
		// Picker listeners receive the selection before the result is set and the screen closes.
		picker.notifyOnImagePickComplete(picker.getSelectedImages());
		setResult(RESULT_OK);
		finish();
	}

	private void toggleSelect(ImageItem item) {
		// Deselecting always works, even at the limit. Adding past the limit only shows the toast
		// and returns without redrawing.
		if (picker.isSelect(item)) {
			picker.deleteSelectedImageItem(item);
		} else if (picker.getSelectImageCount() >= picker.getSelectLimit()) {
			showLimit();
			return;
		} else {
			picker.addSelectedImageItem(item);
		}
		// Redraws every cell, so each checkbox is re-read from the picker's selection.
		gridAdapter.notifyDataSetChanged();
		refreshOkButton();
	}

	private void showLimit() {
		ToastShow.getInstance(context).show(getString(R.string.you_have_a_select_limit, picker.getSelectLimit()));
	}

	private void refreshOkButton() {
		int count = picker.getSelectImageCount();
		if (count > 0) {
			// Example: with 3 picked and a limit of 9, the string is formatted with 3 and 9.
			btn_ok.setText(getString(R.string.select_complete, count, picker.getSelectLimit()));
			btn_ok.setEnabled(true);
		} else {
			btn_ok.setText(R.string.complete);
			btn_ok.setEnabled(false);
		}
	}

	/** 切换文件夹的列表 */
	private void showFolders() {
		final ListPopupWindow popup = new ListPopupWindow(this);
		popup.setAnchorView(footer_panel);
		popup.setAdapter(folderAdapter);
		popup.setWidth(ListPopupWindow.MATCH_PARENT);
		// Example: a 1920 px tall screen gives a popup 1200 px high.
		popup.setHeight(getResources().getDisplayMetrics().heightPixels * 5 / 8);
		popup.setModal(true);
		popup.setAnimationStyle(R.style.popupwindow_anim_style);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// showImageSet updates currentSet first, so the following notify moves the check
				// mark to the tapped row.
				showImageSet(position);
				folderAdapter.notifyDataSetChanged();
				popup.dismiss();
			}
		});
		popup.show();
	}

	/**
	 * 用系统相机拍照，照片存进系统媒体库
	 */
	private void takePicture() {
		// Camera capture also needs the storage permissions. Example: on API 30 the request is
		// [READ_EXTERNAL_STORAGE, CAMERA]. REQ_PERMISSION_CAMERA makes a grant re-enter this
		// method.
		String[] permissions = storagePermissions();
		String[] all = new String[permissions.length + 1];
		System.arraycopy(permissions, 0, all, 0, permissions.length);
		all[permissions.length] = Manifest.permission.CAMERA;
		if (requestPermissionsIfNeeded(all, REQ_PERMISSION_CAMERA)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Creates an empty gallery row up front so the camera can write straight into it. insert
		// can return null, which is handled below.
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (cameraUri == null) {
			ToastShow.getInstance(context).show("无法保存照片");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the image to cameraUri, so the result intent's
		// data is not read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		try {
			startActivityForResult(intent, REQ_CAMERA);
		} catch (ActivityNotFoundException e) {
			// With no camera app installed, the placeholder row is removed so no empty gallery
			// entry is left behind.
			getContentResolver().delete(cameraUri, null, null);
			cameraUri = null;
			ToastShow.getInstance(context).show("没有可用的相机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, and camera results that arrive with no pending uri.
		if (requestCode != REQ_CAMERA || cameraUri == null) {
			return;
		}
		Uri uri = cameraUri;
		// Cleared before any work so a later result cannot reuse the same row.
		cameraUri = null;
		if (resultCode != RESULT_OK) {
			// 没拍，删掉占位的记录
			getContentResolver().delete(uri, null, null);
			return;
		}
		// A null path leaves the row in place and adds nothing to the selection.
		String path = queryPath(uri);
		if (path == null) {
			return;
		}
		ImageItem item = new ImageItem(path, new File(path).getName(), System.currentTimeMillis());
		// In single mode the photo replaces the selection; in multi mode it is appended, because
		// the limit was checked before the camera opened.
		if (!isMulti()) {
			picker.clearSelectedImages();
		}
		picker.addSelectedImageItem(item);
		complete();
	}

	/** 媒体库记录对应的文件路径 */
	private String queryPath(Uri uri) {
		// The projection has one column, so getString(0) below reads the DATA path.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor makes moveToFirst false and the result null. The finally block
			// closes the cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 图片网格：显示拍照格时第 0 格是拍照
	 */
	private class ImageGridAdapter extends BaseAdapter {

		/**
		 * With two view types, a recycled camera cell is never handed to the image branch, and an
		 * image cell is never handed to the camera branch.
		 */
		private static final int TYPE_CAMERA = 0;
		private static final int TYPE_IMAGE = 1;
		private List<ImageItem> images = new ArrayList<ImageItem>();

		void setImages(List<ImageItem> images) {
			// A null list becomes an empty one, so getCount and getItem never dereference null.
			this.images = images == null ? new ArrayList<ImageItem>() : images;
			notifyDataSetChanged();
		}

		private boolean showCamera() {
			return picker.isShouldShowCamera();
		}

		@Override
		public int getCount() {
			// Example: with the camera shown and 5 images, the grid has 6 cells.
			return showCamera() ? images.size() + 1 : images.size();
		}

		/** 拍照格返回 null */
		@Override
		public ImageItem getItem(int position) {
			if (showCamera()) {
				// Position 0 is the camera cell, so the images shift by one. Example: position 3
				// maps to images.get(2).
				return position == 0 ? null : images.get(position - 1);
			}
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return showCamera() && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == TYPE_CAMERA) {
				if (convertView == null) {
					// Row height is fixed at itemSize, the same as the image cells, so every row
					// has the same height.
					convertView = LayoutInflater.from(context).inflate(R.layout.item_camera_grid, parent, false);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
				}
				return convertView;
			}
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
				// The holder is kept in the view tag so rebinding a recycled cell skips
				// findViewById.
				holder = new ViewHolder();
				holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
				holder.iv_thumb_check = (CheckBox) convertView.findViewById(R.id.iv_thumb_check);
				holder.thumb_check_panel = convertView.findViewById(R.id.thumb_check_panel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ImageItem item = getItem(position);
			// The thumbnail is requested at the cell size computed in initView.
			presenter.onPresentImage(holder.iv_thumb, item.path, itemSize);
			if (isMulti()) {
				holder.thumb_check_panel.setVisibility(View.VISIBLE);
				holder.iv_thumb_check.setChecked(picker.isSelect(item));
				// The listener is set again on every bind because a recycled cell may now show a
				// different image. It captures the item at this position.
				holder.thumb_check_panel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleSelect(item);
					}
				});
			} else {
				holder.thumb_check_panel.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView iv_thumb;
		CheckBox iv_thumb_check;
		View thumb_check_panel;
	}

	/**
	 * 文件夹列表：封面、名称、张数，当前文件夹打勾
	 */
	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageSets.size();
		}

		@Override
		public ImageSet getItem(int position) {
			return imageSets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_folder, parent, false);
			}
			ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView size = (TextView) convertView.findViewById(R.id.size);
			ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
			ImageSet set = getItem(position);
			name.setText(set.name);
			// Image count followed by the unit string.
			size.setText(set.imageItems.size() + getString(R.string.piece));
			if (set.cover != null) {
				presenter.onPresentImage(cover, set.cover.path,
						getResources().getDimensionPixelSize(R.dimen.image_cover_size));
			} else {
				// Clears the cover so a recycled row does not keep the previous folder's cover.
				cover.setImageDrawable(null);
			}
			// The check mark follows currentSet, which is set by showImageSet.
			indicator.setVisibility(position == currentSet ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}

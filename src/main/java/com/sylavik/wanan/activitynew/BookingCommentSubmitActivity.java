/*
 * Collects a star rating, review text, an anonymity choice and picked images for one reservation,
 * and posts them as one multipart request. The ReserveBean from the "bean" extra supplies the
 * reservation id. onCreate clears the shared image-picker singleton and registers this activity as
 * its listener, so each finished pick refills the list that both the thumbnails and the upload
 * arrays are built from. Submit runs checkInput before postCommentTask. A status of 1 sets result
 * 1001 and finishes, and onDestroy cancels requests tagged with TAG and clears the picker again.
 */
package com.sylavik.wanan.activitynew;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.bean.ReserveBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.imagepicker.AndroidImagePicker;
import com.sylavik.wanan.util.imagepicker.bean.ImageItem;
import com.sylavik.wanan.util.imagepicker.demo.ImagesGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingCommentSubmitActivity extends BaseActivity implements
		View.OnClickListener, AndroidImagePicker.OnImagePickCompleteListener {

	private final String TAG = BookingCommentSubmitActivity.class
			.getSimpleName();
	/**
	 * Request code used when opening the image grid; the chosen images reach this class through
	 * onImagePickComplete rather than through a result intent handled here.
	 */
	private final int REQ_IMAGE = 1433;
	private ReserveBean bean;
	/**
	 * Current selection, replaced as a whole on every pick; getFileList and getFileKeys walk it in
	 * the same order, so file i is always sent under key "img" + i.
	 */
	private List<ImageItem> list = new ArrayList<ImageItem>();
	private EditText et_content;
	private RatingBar rating;
	private CheckBox box;
	private ImageView img1, img2, img3, img4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_comment_submit);
		bean = (ReserveBean) getIntent().getSerializableExtra("bean");
		// Clearing before registering keeps a selection left in the singleton by an earlier screen
		// from appearing here.
		AndroidImagePicker.getInstance().clearSelectedImages();
		AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "预定评价");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_submit, this);
		img1 = (ImageView) findViewById(R.id.img1);
		img1.setOnClickListener(this);
		img2 = (ImageView) findViewById(R.id.img2);
		img2.setOnClickListener(this);
		img3 = (ImageView) findViewById(R.id.img3);
		img3.setOnClickListener(this);
		img4 = (ImageView) findViewById(R.id.img4);
		img4.setOnClickListener(this);
		rating = (RatingBar) findViewById(R.id.rating);
		box = (CheckBox) findViewById(R.id.box);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.onBackPressed();
			break;
		case R.id.btn_submit:
			if (checkInput())
				try {
					postCommentTask();
				} catch (JSONException e) {
					ToastShow.getInstance(context)
							.show(R.string.json_error);
					e.printStackTrace();
				}
			break;
		// All four slots open the same picker, and any of them replaces the whole selection rather
		// than only the image in that slot.
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:
		case R.id.img4:
			Intent intent = new Intent();
			// The picker takes several images, and the camera entry is shown in the grid.
			AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_MULTI);
			AndroidImagePicker.getInstance().setShouldShowCamera(true);
			intent.setClass(this, ImagesGridActivity.class);
			startActivityForResult(intent, REQ_IMAGE);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the first four images get a thumbnail, and the slot after the last image shows the add
	 * icon. For example, two items put photos in img1 and img2, the icon in img3, and hide img4.
	 * Zero items reset img1 to the icon and hide the rest. Four or more items fill all four slots
	 * with no add slot, though every item is still uploaded.
	 */
	@Override
	public void onImagePickComplete(List<ImageItem> items) {
		list.clear();
		list.addAll(items);
		if (list.size() >= 1) {
			Glide.with(context).load(new File(list.get(0).path)).centerCrop()
					.dontAnimate().thumbnail(0.5f)
					.placeholder(R.drawable.icon_loading)
					.error(R.drawable.icon_loading).into(img1);
			if (list.size() >= 2) {
				img2.setVisibility(View.VISIBLE);
				Glide.with(context).load(new File(list.get(1).path))
						.centerCrop().dontAnimate().thumbnail(0.5f)
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading).into(img2);
				if (list.size() >= 3) {
					img3.setVisibility(View.VISIBLE);
					Glide.with(context).load(new File(list.get(2).path))
							.centerCrop().dontAnimate().thumbnail(0.5f)
							.placeholder(R.drawable.icon_loading)
							.error(R.drawable.icon_loading).into(img3);
					if (list.size() >= 4) {
						img4.setVisibility(View.VISIBLE);
						Glide.with(context).load(new File(list.get(3).path))
								.centerCrop().dontAnimate().thumbnail(0.5f)
								.placeholder(R.drawable.icon_loading)
								.error(R.drawable.icon_loading).into(img4);
					} else {
						// With exactly three images the fourth slot becomes the add slot.
						img4.setVisibility(View.VISIBLE);
						img4.setImageResource(R.drawable.classify74);
					}
				} else {
					img3.setVisibility(View.VISIBLE);
					img3.setImageResource(R.drawable.classify74);
					img4.setVisibility(View.GONE);
				}
			} else {
				img2.setVisibility(View.VISIBLE);
				img2.setImageResource(R.drawable.classify74);
				img3.setVisibility(View.GONE);
				img4.setVisibility(View.GONE);
			}
		} else {
			img1.setImageResource(R.drawable.classify74);
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
			img4.setVisibility(View.GONE);
		}
	}

	/**
	 * The rating is checked first, so at most one toast appears. A rating of 0 means no star was
	 * chosen. TextUtils.isEmpty does not trim, so text made only of spaces passes.
	 */
	private boolean checkInput() {
		if (rating.getRating() == 0) {
			ToastShow.getInstance(context).show("请选择星级");
			return false;
		} else if (TextUtils.isEmpty(et_content.getText())) {
			ToastShow.getInstance(context).show("请输入评价");
			return false;
		}
		return true;
	}

	private File[] getFileList() {
		File[] uploadFile = new File[list.size()];
		for (int i = 0; i < list.size(); i++) {
			uploadFile[i] = new File(list.get(i).path);
		}
		return uploadFile;
	}

	/**
	 * Keys run from "img0" upward; three images give "img0", "img1" and "img2". An empty selection
	 * gives empty arrays, so the request carries no files.
	 */
	private String[] getFileKeys() {
		String[] fileKeys = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			fileKeys[i] = "img" + i;
		}
		return fileKeys;
	}

	@Override
	protected void onDestroy() {
		// Uses the same tag that postCommentTask passes, so an upload still running is cancelled
		// when the screen closes.
		httpManager.cancel(TAG);
		AndroidImagePicker.getInstance().clearSelectedImages();
		super.onDestroy();
	}

	private void postCommentTask() throws JSONException {
		showProgress(false);
		requesParam = new HashMap<String, String>();
		String biz = "app/oto/commentReservation.do";
		requesParam.put("id", bean.id);
		// Anonymity is sent as "1" when the box is checked and "0" otherwise.
		requesParam.put("isAno", box.isChecked() ? "1" : "0");
		requesParam.put("content", et_content.getText().toString());
		// The cast truncates a half-star rating; 3.5 is sent as "3".
		requesParam.put("score", ((int) rating.getRating()) + "");
		// The onError callback skips the network toast only when the message is exactly "Socket
		// closed".
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null||!e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(
							R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealPostCommentTask(response);
			}
		}, getFileList(), getFileKeys(), TAG, requesParam);
	}

	private void dealPostCommentTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// optInt yields 0 for a missing status, so anything but 1 only shows the server
			// message and leaves the form open for another try. Result 1001 tells the caller the
			// comment was saved.
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				setResult(1001);
				finish();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
}

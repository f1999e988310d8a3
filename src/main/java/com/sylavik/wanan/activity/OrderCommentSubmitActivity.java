/*
 * Collects a star rating, review text, an anonymity checkbox and picked images, then sends them as
 * one multipart POST to one of three endpoints chosen by intent extras: a shop review when
 * "isShop" is set, a single-goods review when "isGroup" is set, otherwise an order review whose
 * "commentJson" covers each id in the comma-separated "goodsMdf". Image choice goes through the
 * AndroidImagePicker singleton, whose callback onImagePickComplete fills the shared list that
 * later supplies the upload files and their keys. On success a "refresh_order_comment" broadcast
 * is sent, RESULT_OK is set and the screen finishes. onDestroy cancels requests tagged TAG and
 * clears the picker's selection.
 */
package com.sylavik.wanan.activity;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommentSubmitActivity extends BaseActivity implements
		android.view.View.OnClickListener, AndroidImagePicker.OnImagePickCompleteListener {

	private final String TAG = OrderCommentSubmitActivity.class.getSimpleName();
	private ImageView img1, img2, img3, img4;
	private RatingBar rating;
	private EditText et_content;
	/**
	 * Order id from the "mdf" extra, sent as "orderMdf" in both non-shop modes.
	 */
	private String mdf;
	/**
	 * Holds comma-separated goods ids in order mode, a single goods id in group mode, and the shop
	 * id (sent as "shopMdf") in shop mode.
	 */
	private String goodsMdf;
	private CheckBox box;

	/**
	 * Request code used when starting ImagesGridActivity; the chosen images come back through
	 * onImagePickComplete.
	 */
	private final int REQ_IMAGE = 1433;
	/**
	 * Latest picked images; each pick replaces the whole list, and its order sets the upload keys
	 * img0, img1 and so on.
	 */
	private List<ImageItem> list = new ArrayList<ImageItem>();
	/**
	 * List position from the caller; only the order and group path echoes it in the success
	 * broadcast.
	 */
	private int position;
	private boolean isShop = false;
	private boolean isGroup = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_comment_submit);
		position = getIntent().getIntExtra("position", 0);
		mdf = getIntent().getStringExtra("mdf");
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		goodsMdf = getIntent().getStringExtra("goodsMdf");
		// The picker is a singleton, so selections left by another screen are cleared before this
		// one registers as its listener.
		AndroidImagePicker.getInstance().clearSelectedImages();
		AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
		httpManager = OkHttpClientManager.getInstance(context);

		isShop = getIntent().getBooleanExtra("isShop", false);

		initView();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "订单评价");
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
		case R.id.btn_submit: {
			if (checkInput()) {
				try {
					// isShop is checked first, so when both isShop and isGroup are set the shop
					// endpoint is used.
					if (isShop) {
						postShopCommentTask();
					} else
						postCommentTask();
				} catch (JSONException e) {
					ToastShow.getInstance(context).show(
							R.string.json_error);
					e.printStackTrace();
				}
			}
			break;
		}
		// All four thumbnails open the same multi-select picker, so tapping any one replaces the
		// whole selection rather than a single slot.
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:
		case R.id.img4: {
			Intent intent = new Intent();
			AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_MULTI);
			AndroidImagePicker.getInstance().setShouldShowCamera(true);
			intent.setClass(this, ImagesGridActivity.class);
			this.startActivityForResult(intent, REQ_IMAGE);
			break;
		}
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onImagePickComplete(List<ImageItem> images) {
		list.clear();
		list.addAll(images);
		// For n picked images the first min(n, 4) slots show pictures and, when n is under 4, the
		// next slot shows the classify74 icon while later slots are hidden; for n = 2, img1 and
		// img2 show pictures, img3 the icon and img4 is gone. With more than 4, only four are
		// previewed but getFileList still uploads every one.
		if (list.size() >= 1) {
			Glide.with(context).load(new File(list.get(0).path))
					.centerCrop().dontAnimate().thumbnail(0.5f)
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
	 * 检查用户输入
	 */
	private boolean checkInput() {
		// A rating of 0 means no star was chosen.
		if (rating.getRating() == 0) {
			ToastShow.getInstance(context).show("请选择星级");
			return false;
		}
		// The Editable is passed straight to isEmpty since it is a CharSequence, so no toString is
		// needed.
		if (TextUtils.isEmpty(et_content.getText())) {
			ToastShow.getInstance(context).show("请输入评价");
			return false;
		}
		return true;
	}

	/**
	 * Builds an array parallel to getFileKeys, same length and order; an empty list gives
	 * zero-length arrays, so a review can be sent without images.
	 */
	private File[] getFileList() {
		File[] files = new File[list.size()];
		for (int i = 0; i < list.size(); i++)
			files[i] = new File(list.get(i).path);
		return files;
	}

	private String[] getFileKeys() {
		String[] fileKeys = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			fileKeys[i] = "img" + i;
		return fileKeys;
	}

	@Override
	protected void onDestroy() {
		// Clearing the picker selection stops the next screen that uses the singleton from
		// starting with these images.
		httpManager.cancel(TAG);
		AndroidImagePicker.getInstance().clearSelectedImages();
		super.onDestroy();
	}

	/**
	 * 评论提交接口
	 * 
	 * @throws JSONException
	 */
	private void postCommentTask() throws JSONException {
		showProgress(false);
		requesParam = new HashMap<String, String>();
		// Relative path; postAsyn below prefixes the base URL, and the group branch swaps the
		// path.
		String url = "app/order/orderComment.do";
		if(!isGroup){
			requesParam.put("type", "10");
			requesParam.put("isAno", box.isChecked() ? "1" : "0");
			JSONArray array = new JSONArray();
			// Each id gets its own entry with the same score and content; "a,b" gives two entries
			// in commentList.
			String[] goodsMdfs = goodsMdf.split(",");
			for (int i = 0; i < goodsMdfs.length; i++) {
				JSONObject obj = new JSONObject();
				obj.put("goodsMdf", goodsMdfs[i]);
				// The cast drops fractions, so a 3.5-star rating is sent as "3".
				obj.put("score", String.valueOf((int) rating.getRating()));
				obj.put("content", et_content.getText().toString());
				array.put(obj);
			}
			JSONObject obj = new JSONObject();
			obj.put("orderMdf", mdf);
			obj.put("commentList", array);
			requesParam.put("commentJson", obj.toString());
		}else{
			// Group mode sends flat form fields for one goods instead of the commentJson array.
			url = "app/oto/commentGoods.do";
			requesParam.put("goodsMdf", goodsMdf);
			requesParam.put("orderMdf", mdf);
			requesParam.put("content", et_content.getText().toString());
			requesParam.put("score", String.valueOf((int) rating.getRating()));
			requesParam.put("isAno", box.isChecked() ? "1" : "0");
		}
		OkHttpClientManager.ResultCallback<String> callback = new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e != null && e.getMessage() != null
						&& e.getMessage().equals("Socket closed")) {
					// 请求被取消时不提示
				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealPostCommentTask(response);
			}
		};
		// Both non-shop modes upload the same picked files with the same keys.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + url,
				callback, getFileList(), getFileKeys(), TAG, requesParam);
	}

	/**
	 * 处理评论提交结果 response是JSON格式的String
	 * 
	 * @param response
	 */
	private void dealPostCommentTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int status = obj.optInt("status");
			String msg = obj.optString("showMessage");
			// Only status 1 counts as success; a missing status reads as 0 and only the message is
			// shown.
			if (status == 1) {
				ToastShow.getInstance(context).show(msg);
				// The broadcast carries the position so a receiver can refresh that one entry.
				intent = new Intent("refresh_order_comment");
				intent.putExtra("position", position);
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			} else {
				ToastShow.getInstance(context).show(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * 店铺评论提交接口
	 * 
	 * @throws JSONException
	 */
	private void postShopCommentTask() throws JSONException {
		showProgress(false);
		requesParam = new HashMap<String, String>();
		// Shop mode sends goodsMdf under the key "shopMdf" and has no order id.
		requesParam.put("shopMdf", goodsMdf);
		requesParam.put("isAno", box.isChecked() ? "1" : "0");
		requesParam.put("content", et_content.getText().toString());
		requesParam.put("score", String.valueOf((int) rating.getRating()));
		
		OkHttpClientManager.ResultCallback<String> callback = new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e != null && e.getMessage() != null
						&& e.getMessage().equals("Socket closed")) {
					// 请求被取消时不提示
				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealPostShopCommentTask(response);
			}
		};
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/commentShop.do", callback,
				getFileList(), getFileKeys(), TAG, requesParam);
	}

	/**
	 * 处理店铺评论提交结果 response是JSON格式的String
	 * 
	 * @param response
	 */
	private void dealPostShopCommentTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int status = obj.optInt("status");
			String msg = obj.optString("showMessage");
			if (status == 1) {
				ToastShow.getInstance(context).show(msg);
				// Unlike the order path, this broadcast carries no position extra.
				intent = new Intent("refresh_order_comment");
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			} else {
				ToastShow.getInstance(context).show(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

}

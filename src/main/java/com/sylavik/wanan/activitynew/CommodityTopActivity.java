/*
 * Loads the top-level goods categories and shows them in a grid. onCreate runs initView and then
 * initData, which posts to the category endpoint with an empty parameter map. The response's
 * "data" field is parsed with Gson into the NewMenuBean list held in bean and wrapped in a new
 * CommodityTopItemAdapter. Every request carries TAG, so onDestroy can cancel one that is still
 * running.
 */
package com.sylavik.wanan.activitynew;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.adapternew.CommodityTopItemAdapter;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseGridView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityTopActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Serves both as the log tag and as the request tag that onDestroy cancels by.
	 */
	private final String TAG = "CommodityTopActivity";
	private BaseGridView gv_item;
	/**
	 * Stays null until a response with status 1 has been parsed.
	 */
	List<NewMenuBean> bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_top);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setText(R.id.tv_title, "商城");
		setOnClick(R.id.btn_left, this);
		gv_item = (BaseGridView) findViewById(R.id.gv_item);
	}

	@Override
	protected void initData() {
		getListTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	/** 当前activtiy失去焦点 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/** 当前activtiy获得焦点（被打开） */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void getListTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		String biz = "app/goods/classifyFirst.do";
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
				dealGetListTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * The adapter is set after both branches. On a status other than 1 the grid is still given an
	 * adapter built from the current bean, which is null if no earlier load succeeded.
	 */
	protected void dealGetListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, which erasure
				// would otherwise drop, so Gson builds NewMenuBean objects rather than plain maps.
				Type listtype = new TypeToken<List<NewMenuBean>>() {
				}.getType();
				bean = gson.fromJson(data, listtype);
			} else {
				ToastShow.getInstance(context).show(message);
			}
			gv_item.setAdapter(new CommodityTopItemAdapter(context, bean));
		} catch (JSONException e) {
			e.printStackTrace();
			// A body that is not a JSON object ends here, and the grid keeps whatever adapter it
			// had before.
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
}

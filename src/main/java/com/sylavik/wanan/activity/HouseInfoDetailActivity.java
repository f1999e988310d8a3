/*
 * Shows one property listing fetched by the "id" intent extra. Title, time, address, QQ and intro
 * fill text views, and the listing's detail URL, when present, opens in an embedded WebView.
 * onCreate reads the id and the HTTP manager before initView and initData, because initData posts
 * the request at once using both. The WebView is configured in initView, so it is ready before a
 * reply can call loadUrl. The status envelope is read with org.json and the data payload is turned
 * into a HouseInfoBean with Gson.
 */
package com.sylavik.wanan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.HouseInfoBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房产详情：按 "id" 获取房产信息，显示标题、时间、地址、QQ、简介，详情页面在 WebView 中打开
 */
public class HouseInfoDetailActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = HouseInfoDetailActivity.class.getSimpleName();

	private String id;
	private TextView tv_detail_title, tv_time, tv_address, tv_phone, tv_content;
	private WebView webview;
	private HouseInfoBean hib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_houseinfo_detail);
		id = getIntent().getStringExtra("id");
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "房产详情");
		setOnClick(R.id.btn_left, this);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_content = (TextView) findViewById(R.id.tv_content);

		webview = (WebView) findViewById(R.id.webview);
		// Loading the URL in the same view and returning true keeps followed links inside this
		// WebView instead of handing them to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webview.getSettings();
		// JavaScript and a wide viewport let the detail page render as a normal web page, with
		// zoom controls left off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);
	}

	@Override
	protected void initData() {
		showProgress();
		getHouseInfoDetailTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取房产详情
	 */
	private void getHouseInfoDetailTask() {
		requesParam = new HashMap<String, String>();
		// The server looks the listing up by the id the caller passed in the intent.
		requesParam.put("id", id);

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/house/articleHouseDetail.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// Errors whose message is exactly "Socket closed" show no toast; every other error
				// shows the network-error toast.
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetHouseInfoDetailTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * 处理房产详情结果
	 */
	private void dealGetHouseInfoDetailTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				// data is kept as raw JSON text and handed to Gson. The TypeToken supplies
				// HouseInfoBean as the target type.
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type type = new TypeToken<HouseInfoBean>() {
				}.getType();
				hib = gson.fromJson(data, type);
				// If Gson yields null, nothing is filled and no toast is shown.
				if (hib == null) return;
				tv_detail_title.setText(hib.title);
				tv_time.setText(hib.create_time);
				// Each value is prefixed with its label; for example, address "X" shows as "地址：X".
				tv_address.setText("地址：" + hib.address);
				tv_phone.setText("QQ：" + hib.qq);
				tv_content.setText(hib.intro);
				// detail 是详情页面的地址
				if (!TextUtils.isEmpty(hib.detail)) {
					webview.loadUrl(hib.detail);
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the requests tagged with TAG before the activity is destroyed.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

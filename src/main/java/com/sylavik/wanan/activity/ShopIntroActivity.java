/*
 * Shows one shop's profile and lets the user collect or uncollect it. onCreate reads the "id"
 * extra, binds the views, then posts that id to the detail endpoint. The JSON reply becomes a
 * CompanyBean kept in cb, which fills the text fields, logo, star row, collect button and a
 * WebView holding the description HTML. For a logged-in user the collect button posts the same id
 * to the collection endpoint; the reply restyles the button, updates cb.isCollect and broadcasts
 * "refresh_shop_col". Both requests carry TAG so onDestroy can cancel them.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.CompanyBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家简介
 * 
 */
public class ShopIntroActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Serves both as the log tag and as the request tag that onDestroy cancels by, so both
	 * postAsyn calls must keep passing it.
	 */
	private final String TAG = "ShopIntroActivity";
	
	/**
	 * The five stars, filled from the left by the switch on cb.star in dealGetDetailtTask.
	 */
	private ImageView img_head,img_star1,img_star2,img_star3,img_star4,img_star5;
	/**
	 * btn_col is a TextView used as the collect toggle; its background, text colour and left icon
	 * mirror cb.isCollect.
	 */
	private TextView tv_name,tv_fan,tv_nature,tv_industry,tv_scale,tv_phone,tv_address,btn_col;
	
	private WebView webview;
	/**
	 * Prefixed to cb.description before loading, so a bare HTML fragment from the server still
	 * gets a UTF-8 charset and a viewport setting.
	 */
	private String htmlHead = "<meta http-equiv=\"Content-Type\" content=\"textml; charset=UTF-8\">"
			+ "<meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=100%, initial-scale=1.0, user-scalable=no\">"
			+ "<meta content=\"telephone=no\" name=\"format-detection\">"
			+ "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge,chrome=1\">";
	
	/**
	 * Stays null until a detail request succeeds; the phone button and dealCollectTask check for
	 * null before touching it.
	 */
	private CompanyBean cb;
	/**
	 * Sent as "id" to the detail endpoint and as "linkId" to the collection endpoint;
	 * getStringExtra gives null when the extra is absent.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_intro);
		// httpManager must be set before initData, because getDetailTask uses it at once; initView
		// must also run first, since the response handler writes into the views.
		httpManager = OkHttpClientManager.getInstance(context);
		id = getIntent().getStringExtra("id");
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_phone, this);
		setText(R.id.tv_title, "商家简介");
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_fan = (TextView)findViewById(R.id.tv_fan);
		
		//initWebView
		webview = (WebView)findViewById(R.id.webview);
		//设置WebView属性，不执行Javascript脚本
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(false); // 不执行 JavaScript 脚本
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);// 简介内容不需要访问本地文件
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER); // 设置字体，常用的大小为smaller
		
		tv_nature= (TextView)findViewById(R.id.tv_nature);
		tv_industry= (TextView)findViewById(R.id.tv_industry);
		tv_scale= (TextView)findViewById(R.id.tv_scale);
		tv_phone= (TextView)findViewById(R.id.tv_phone);
		tv_address= (TextView)findViewById(R.id.tv_address);
		
		img_head = (ImageView)findViewById(R.id.img_head);
		img_star1 = (ImageView)findViewById(R.id.img_star1);
		img_star2 = (ImageView)findViewById(R.id.img_star2);
		img_star3 = (ImageView)findViewById(R.id.img_star3);
		img_star4 = (ImageView)findViewById(R.id.img_star4);
		img_star5 = (ImageView)findViewById(R.id.img_star5);
		btn_col = (TextView)findViewById(R.id.btn_col);
		btn_col.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		// The progress shown here is hidden in both the error and the response callbacks of
		// getDetailTask.
		showProgress();
		getDetailTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_phone:
			// Does nothing until details have loaded with a non-empty telephone, so an early tap
			// is ignored.
			if(cb != null && !TextUtils.isEmpty(cb.telephone)){
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+cb.telephone));
				startActivity(intent);
			}
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_col:
			// When isLogin returns false, no request is sent from here.
			if(isLogin()){
				doCollectTask();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void getDetailTask() {
		// requesParam is a shared field, replaced by a fresh map on each request so that
		// parameters from one call never leak into the next.
		requesParam = new HashMap<String, String>();
		requesParam.put("id", id);
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/otoShopDetail.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// A failure whose message is exactly "Socket closed" gets no toast; any other
				// failure, including one with a null message, shows net_error.
				if(e==null || e.getMessage()==null || ! e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetDetailtTask(response);
			}
		}, requesParam, TAG);
	}

	private void dealGetDetailtTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// optInt yields 0 when "status" is missing or not a number, so such a reply takes the
			// else branch and toasts showMessage, which is "" if absent.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				// "data" is read as a string and then mapped by Gson; if that gives null, the
				// method returns silently, leaving the views as laid out.
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<CompanyBean>() {}.getType();
				cb = gson.fromJson(data, listtype);
				if (cb == null) return;
				
				tv_name.setText(cb.company_name);
				Glide.with(context).load(cb.logo_pic).placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(img_head);
				tv_name.setText(cb.company_name);
				tv_fan.setText("粉丝数："+cb.fans_number);
				// A null value or "0" gets the grey, icon-less style. "1" gets the highlighted
				// style with the classify82 icon. Any other value leaves the button exactly as the
				// layout defines it.
				if(cb.isCollect == null || cb.isCollect.equals("0")){
					btn_col.setBackgroundResource(R.drawable.bg_btn_grey3_radius3);
					btn_col.setTextColor(getResources().getColor(R.color.grey3));
					btn_col.setCompoundDrawables(null, null, null, null);
					btn_col.setVisibility(View.VISIBLE);
				}else if(cb.isCollect.equals("1")){
					btn_col.setBackgroundResource(R.drawable.bg_btn_col);
					btn_col.setTextColor(getResources().getColor(R.color.orangered));
					btn_col.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.classify82), null, null, null);
					btn_col.setVisibility(View.VISIBLE);
				}
				// cb.star sets how many leading stars use classify80, with the rest using
				// classify81. For example, star 3 gives stars 1 to 3 classify80 and stars 4 to 5
				// classify81; 0, negative values or anything above 5 fall to default and show all
				// five as classify81.
				switch (cb.star) {
				case 1:
					img_star1.setImageResource(R.drawable.classify80);
					img_star2.setImageResource(R.drawable.classify81);
					img_star3.setImageResource(R.drawable.classify81);
					img_star4.setImageResource(R.drawable.classify81);
					img_star5.setImageResource(R.drawable.classify81);
					break;
				
				case 2:
					img_star1.setImageResource(R.drawable.classify80);
					img_star2.setImageResource(R.drawable.classify80);
					img_star3.setImageResource(R.drawable.classify81);
					img_star4.setImageResource(R.drawable.classify81);
					img_star5.setImageResource(R.drawable.classify81);
					break;
				
				case 3:
					img_star1.setImageResource(R.drawable.classify80);
					img_star2.setImageResource(R.drawable.classify80);
					img_star3.setImageResource(R.drawable.classify80);
					img_star4.setImageResource(R.drawable.classify81);
					img_star5.setImageResource(R.drawable.classify81);
					break;
				
				case 4:
					img_star1.setImageResource(R.drawable.classify80);
					img_star2.setImageResource(R.drawable.classify80);
					img_star3.setImageResource(R.drawable.classify80);
					img_star4.setImageResource(R.drawable.classify80);
					img_star5.setImageResource(R.drawable.classify81);
					break;
				
				case 5:
					img_star1.setImageResource(R.drawable.classify80);
					img_star2.setImageResource(R.drawable.classify80);
					img_star3.setImageResource(R.drawable.classify80);
					img_star4.setImageResource(R.drawable.classify80);
					img_star5.setImageResource(R.drawable.classify80);
					break;

				default:
					img_star1.setImageResource(R.drawable.classify81);
					img_star2.setImageResource(R.drawable.classify81);
					img_star3.setImageResource(R.drawable.classify81);
					img_star4.setImageResource(R.drawable.classify81);
					img_star5.setImageResource(R.drawable.classify81);
					break;
				}
				
				//webview
				webview.loadDataWithBaseURL(
						null, 
						htmlHead+ cb.description, "text/html", "UTF-8",
						null);
				
				tv_nature.setText(cb.nature_name);
				tv_industry.setText(cb.industry_name);
				// The server sends only the figure for scale, so "人" is appended here; the phone
				// and address labels are likewise built around the raw values.
				tv_scale.setText(cb.scale_name+"人");
				tv_phone.setText("服务电话"+cb.telephone);
				tv_address.setText("地址："+cb.address);
				
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}

	}
	
	
	/**
	 * 获取收藏/取消收藏返回数据
	 */
	private void doCollectTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		// The collection endpoint identifies the shop by "linkId", carrying the same id that the
		// detail request used.
		requesParam.put("linkId", id);
		requesParam.put("collectType", "60");//60"商家简介"
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/collection/collect.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				e.printStackTrace();
				hideProgress();
				if(e==null || e.getMessage()==null || ! e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealCollectTask(response);
			}
		}, requesParam, TAG);
	}

	private void dealCollectTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 only means the call was accepted. The direction comes from the message
			// text: exactly "收藏成功" is treated as now collected, and any other message as now
			// uncollected.
			if (code == 1) {	
				ToastShow.getInstance(context).show(message);
				if(message.equals("收藏成功")){
					btn_col.setBackgroundResource(R.drawable.bg_btn_col);
					btn_col.setTextColor(getResources().getColor(R.color.orangered));
					btn_col.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.classify82), null, null, null);
					// Updating cb keeps the in-memory bean consistent with the button, even though
					// nothing here reads isCollect again after loading.
					if (cb != null) {
						cb.isCollect = "1";
					}
					//发送广播更新列表收藏状态
					intent = new Intent("refresh_shop_col");
					intent.putExtra("isCollect", "1");
					sendBroadcast(intent);
				}else{
					btn_col.setBackgroundResource(R.drawable.bg_btn_grey3_radius3);
					btn_col.setTextColor(getResources().getColor(R.color.grey3));
					// Passing nulls removes the classify82 icon that the collected style had set.
					btn_col.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					if (cb != null) {
						cb.isCollect = "0";
					}
					
					intent = new Intent("refresh_shop_col");
					intent.putExtra("isCollect", "0");
					sendBroadcast(intent);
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
		// Cancels every pending request tagged with TAG before the activity is torn down, so no
		// callback then tries to update views that are being destroyed.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

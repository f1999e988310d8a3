/*
 * Shows one travel agency's details. onCreate reads the "id" extra, sets up the views and posts
 * that id to the server. A successful reply is parsed into a TravelAgencyBean: its name and
 * address fill the text views, and the raw "content" HTML goes into the WebView. The
 * comma-separated commFiles string fills an auto-scrolling image carousel with one indicator dot
 * per image. imgAddList and dotList are shared by the response handler, the page listener and the
 * lifecycle callbacks, which start scrolling only when there is more than one image.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.bean.TravelAgencyBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelAgencyDetailActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = TravelAgencyDetailActivity.class.getSimpleName();
	private TextView tv_name, tv_label;
	private ImageView btn_phone;
	private WebView webview;
	/**
	 * Meta tags put in front of the server HTML so the WebView gets a charset and a viewport; the
	 * server content is appended directly after them.
	 */
	private String id, htmlHead ="<meta http-equiv=\"Content-Type\" content=\"textml; charset=UTF-8\"><meta charset=\"utf-8\"><meta " +
			"name=\"viewport\" content=\"width=100%, initial-scale=1.0, user-scalable=no\"><meta " +
			"content=\"telephone=no\" name=\"format-detection\"><meta http-equiv=\"X-UA-Compatible\" " +
			"content=\"IE=Edge,chrome=1\">";
	private AutoScrollViewPager auto_pager;
	private LinearLayout lin_dot;
	private ImagePagerAdapter imageAdapter;
	/**
	 * Filled by the response handler and handed to ImagePagerAdapter; entry i matches dot i in
	 * dotList.
	 */
	private List<String> imgAddList = new ArrayList<String>();
	private List<ImageView> dotList = new ArrayList<ImageView>();
	private RelativeLayout rel_img;
	private TravelAgencyBean tab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travelagency_detail);
		
		// If the extra is absent this stays null and is still sent as the request's "id"
		// parameter.
		id = getIntent().getStringExtra("id");
		
		httpManager = OkHttpClientManager.getInstance(context);
		
		initView();
		initData();
	}
	
	@Override
	protected void initView() {
		setText(R.id.tv_title, "旅游社");
		setOnClick(R.id.btn_left, this);
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_label = (TextView)findViewById(R.id.tv_label);
		tv_name = (TextView)findViewById(R.id.tv_name);
		btn_phone = (ImageView)findViewById(R.id.btn_phone);
		btn_phone.setOnClickListener(this);
		
		webview = (WebView)findViewById(R.id.webview);

		// Loads tapped links inside this same WebView; returning true marks the URL as handled
		// here, so no other app is opened.
		webview.setWebViewClient(new WebViewClient() {		
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }          
             
        });

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		
		auto_pager = (AutoScrollViewPager)findViewById(R.id.auto_pager);
		// Makes the pager full screen width at a 2:1 ratio, e.g. width 1080 gives height 540; the
		// cast requires the pager's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)auto_pager.getLayoutParams();
		params.width=Save_Value_Static.mScreenWidth;
		params.height=Save_Value_Static.mScreenWidth/2;
		auto_pager.setLayoutParams(params);
		
		lin_dot = (LinearLayout)findViewById(R.id.lin_dot);
		rel_img = (RelativeLayout)findViewById(R.id.rel_img);
	}
	
	@Override
	protected void initData() {
		// The progress indicator is hidden again in both onError and onResponse.
		showProgress();
		getAgencyDetailTask();
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// With the infinite loop the adapter positions keep growing, so the modulo maps them
			// back to a dot, e.g. position 7 with 3 images highlights dot 1. The loop body, and so
			// the modulo, runs only when dots exist.
			for(int i = 0; i<dotList.size(); i++){
				if(position%imgAddList.size()==i){
					dotList.get(i).setImageResource(R.drawable.tb2);
				}else {
					dotList.get(i).setImageResource(R.drawable.tb1);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		
		}

	}
	
	private void initViewPager(){
		new ImageView(context);
		imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading, new PagerClickCallback() {
			
			@Override
			public void onClick(int position) {
				// Opens the preview with the looped position reduced to a real image index, plus
				// the raw comma-separated file string.
				if(tab != null && !TextUtils.isEmpty(tab.commFiles)){
					Intent intent = new Intent(context, MyImagePreviewActivity.class);
					intent.putExtra("position", position%imgAddList.size());
					intent.putExtra("img", tab.commFiles);
					startActivity(intent);
				}
			}
		}).setInfiniteLoop(true);
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		auto_pager.setInterval(5000);
		// Auto-scroll every 5000 ms, but only with two or more images.
		if(imgAddList.size()>1){
			auto_pager.startAutoScroll();
		}
        auto_pager.setAutoScrollDurationFactor(5);
		auto_pager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_phone:
			if(tab != null && !TextUtils.isEmpty(tab.phone)){
				// ACTION_CALL places the call directly rather than opening the dialer.
				intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tab.phone));
				startActivity(intent);
			}
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}
	
	private void getAgencyDetailTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("id", id);
		
		// Tagged with TAG so that onDestroy can cancel this request.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/agency/queryAgencyById.do", 
				new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// An error whose message is exactly "Socket closed" is only logged; any other
				// error shows the network-error toast.
				if(e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}
			
			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetAgencyDetailTask(response);
			}
		}, requesParam, TAG);
	}

	private void dealGetAgencyDetailTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 is success; any other status shows the server's showMessage text.
			if(code == 1){
				JSONObject data = obj.optJSONObject("data");
				// With no data object the views stay empty and no carousel is built.
				if (data == null) return;
				
				Gson gson = new Gson();
				Type listtype = new TypeToken<TravelAgencyBean>(){}.getType();
				tab = gson.fromJson(data.toString(), listtype);
				tv_name.setText(tab.name);
				tv_label.setText(tab.address);
				// The HTML body comes from the raw JSON, not from the bean.
				webview.loadDataWithBaseURL(null, htmlHead+data.optString("content"), "text/html", "UTF-8", null);
				
				if(!TextUtils.isEmpty(tab.commFiles)){
					// For example, "a.jpg,b.jpg" yields two images and two dots, with the first
					// dot highlighted below.
					String[] imgs = tab.commFiles.split(",");
					for(int i=0; i<imgs.length; i++){
						imgAddList.add(i, imgs[i]);
						ImageView img = new ImageView(context);
						img.setPadding(5, 0, 5, 0);
	        			img.setImageResource(R.drawable.tb1);
	        			lin_dot.addView(img);
	        			dotList.add(img);
					}
					
					// A single image gets swiping turned off.
					if(imgAddList.size() == 1){
						auto_pager.setNoScroll(true);
					}
					
					if(imgAddList.size()>0){
						dotList.get(0).setImageResource(R.drawable.tb2);
						rel_img.setVisibility(View.VISIBLE);
						// With only one image, scrolling stops and the dot row is hidden.
						if(dotList.size()>1){
							auto_pager.startAutoScroll();
						}else{
							auto_pager.stopAutoScroll();
							lin_dot.setVisibility(View.GONE);
						}
					}
				}else{
					// With no image string the carousel area is hidden entirely.
					rel_img.setVisibility(View.GONE);
					auto_pager.setNoScroll(true);
				}
				
				// Built after the lists are filled so that the adapter sees the images.
				initViewPager();
			}else{
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	@Override
	public void onPause() {  
	   // A comma means at least two entries, the case in which scrolling was started.
	   if(tab != null && tab.commFiles != null && tab.commFiles.contains(",")){
		   auto_pager.stopAutoScroll();
	   }
	   super.onPause(); 
	}
		
	@Override
	public void onResume() {
		super.onResume();
		if(imgAddList.size()>1){
			// Restarts scrolling only for multiple images, matching the start condition used
			// elsewhere.
			auto_pager.startAutoScroll(1000);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the pending detail request so that its callbacks do not update a destroyed
		// activity.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

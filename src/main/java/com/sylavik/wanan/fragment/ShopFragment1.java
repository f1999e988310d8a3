/*
 * Shows one shop's page: a header with name, address, logo and a call button, an HTML description
 * in a WebView, a banner carousel of promoted goods, and a paged grid of the shop's goods. The
 * shop id and CompanyBean are passed through the argument bundle and read back in initView.
 * initData depends on the views found there. It creates the grid adapter and fires two independent
 * POST requests, both tagged with TAG. The list response feeds cblist and page. The banner
 * response fills imgAddList, dotList and scrollcommoditylist, then builds the pager. onDestroy
 * cancels both requests by that tag.
 */
package com.sylavik.wanan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.adapter.CommodityAdapter;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.bean.CommodityBean;
import com.sylavik.wanan.bean.CompanyBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseGridView;
import com.sylavik.wanan.view.SwipeRefreshLayout;
import com.sylavik.wanan.weight.GlideRoundTransform;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ShopFragment1 extends BaseFragment{
	
	private BaseGridView gridview;
	private WebView webview;
	private CommodityAdapter adapter;
	private TextView tv_address,tv_name,img_call;
	private ImageView img_head;
	
	private final String TAG = ShopFragment1.class.getSimpleName();
	
	/**
	 * Backing list shared with the grid adapter, so a grid position indexes it directly.
	 */
	private List<CommodityBean> cblist = new ArrayList<CommodityBean>();

	private CompanyBean cb;

	/**
	 * Next page to request, counted from 1; it advances only when a response brings items.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	private String id;
	
	private SwipeRefreshLayout swipe_container;
	
	public ShopFragment1() {
	}

	/**
	 * Values go into the argument bundle rather than fields, so initView reads them through
	 * getArguments; initView uses cb's fields without a null check, so cb must be non-null.
	 */
	public ShopFragment1(String id,CompanyBean cb){
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putSerializable("cb", cb);
		setArguments(args);
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_shop1, null);
		id = getArguments().getString("id");
		cb = (CompanyBean) getArguments().getSerializable("cb");
		gridview = (BaseGridView) view.findViewById(R.id.gridview);
		webview = (WebView) view.findViewById(R.id.txt_des);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		img_head = (ImageView) view.findViewById(R.id.img_head);
		img_call = (TextView) view.findViewById(R.id.img_call);
		
		img_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials only when a company with a non-empty telephone is present; ACTION_CALL
				// places the call directly instead of opening the dialer.
				if(cb!=null&&!TextUtils.isEmpty(cb.telephone)){
					intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+cb.telephone));
					startActivity(intent);
				}
			}
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {
				intent = new Intent(context, CommodityDetailActivity.class);
				// The grid sends mainGoodsMdf, whereas the banner click below sends mdf.
				intent.putExtra("mdf", cblist.get(position).mainGoodsMdf);
				intent.putExtra("id", cblist.get(position).id);
				intent.putExtra("isShowShop", false);
				startActivity(intent);
			}
		});
		
		swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Empties the grid at once and restarts from page 1, so refreshed results replace
				// the old ones instead of being appended.
				cblist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getCommodityListTask();
			}
		});
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Requests whatever page the last non-empty response advanced to, so load-more
				// continues where the list stopped.
				getCommodityListTask();
			}
		});
		tv_name.setText(cb.company_name);
		Glide.with(context).load(cb.logo_pic).placeholder(R.drawable.default_user_icon)
	 	.error(R.drawable.default_user_icon).transform(new GlideRoundTransform(context)).into(img_head);
		tv_name.setText(cb.company_name);
		tv_address.setText("地址："+cb.address);
		
		webview.setWebViewClient(new WebViewClient(){
	         @Override
	             public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                 view.loadUrl(url);
	         return true;   
	         } 
		});
	    WebSettings webSettings = webview.getSettings();	        
	    webSettings.setJavaScriptEnabled(false); // 不执行 JavaScript 脚本
	    webSettings.setUseWideViewPort(true);
	    webSettings.setSavePassword(false);
	    webSettings.setAllowFileAccess(false);//设置不可以访问文件
	    webSettings.setBuiltInZoomControls(false);//不使用内置缩放控件
	    webSettings.setAppCacheEnabled(false);//是否使用缓存  
	    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
	    // String concatenation would otherwise render a null description as the text "null", so a
	    // fallback text is used instead.
	    if(cb.description==null){
	    	cb.description = "暂无简介";
	    }
	    // htmlHead supplies the charset and viewport meta tags ahead of the shop's own HTML; no
	    // base URL is given.
	    webview.loadDataWithBaseURL(null, htmlHead+cb.description, "text/html", "UTF-8", null);
	
	    auto_pager = (AutoScrollViewPager)view.findViewById( R.id.auto_pager );
	    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager.getLayoutParams();
	    // Keeps the banner at a 2:1 ratio to screen width, e.g. a width of 1080 gives a height of
	    // 540.
	    p.width = Save_Value_Static.mScreenWidth;
	    p.height = Save_Value_Static.mScreenWidth/2;
	    auto_pager.setLayoutParams(p);
	    lin_dot = (LinearLayout)view.findViewById(R.id.lin_dot);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		httpManager = OkHttpClientManager.getInstance(context);
		adapter = new CommodityAdapter(context, cblist);
		gridview.setAdapter(adapter);
		showProgress();
		getCommodityListTask();
		getCommodityTopTask();
	}

	@Override
	public void refresh(Bundle savedInstanceState) {
	}
	
	private void getCommodityListTask(){
		// A fresh map per call; sortType is fixed at "10" here, unlike the selectable order in
		// ShopFragment2.
		requesParam = new HashMap<String, String>();
		requesParam.put("id",id);
		requesParam.put("page",page+"");
		requesParam.put("pageSize",pageSize+"");
		requesParam.put("sortType","10");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/company/getCompanyGoodListByid.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
				// Any error shows net_error, including one with no message, unless its message is
				// exactly "Socket closed".
				if(e==null || e.getMessage()==null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}
			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetCommodityListTask(response);
			}
		}, requesParam, TAG);
	}
	
	/**
	 * Treats status 1 as success and parses "data" with Gson; a null parse counts as an empty
	 * page. Example: page 1 returns 10 items, so cblist grows to 10 and page becomes 2. A later
	 * empty response with page 3 only shows the no-more toast and leaves page at 3. Other statuses
	 * show showMessage. Every path, including a JSON failure, clears the refresh and load
	 * indicators.
	 */
	protected void dealGetCommodityListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if(code==1){
				String data = obj.optString("data");
				List<CommodityBean> list = new ArrayList<CommodityBean>();
				Gson gson = new Gson();
				java.lang.reflect.Type listtype = new TypeToken<ArrayList<CommodityBean>>() {
                }.getType();
				Collection<? extends CommodityBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if(list.size()>0){
					cblist.addAll(list);
					page++;
				}else if(page!=1){
					ToastShow.getInstance(context).show("没有更多数据");
				}
				adapter.notifyDataSetChanged();
			}else{
				ToastShow.getInstance(context).show(message);
			}
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		}
	}
	
	private String htmlHead = "<meta http-equiv=\"Content-Type\" content=\"textml; charset=UTF-8\"><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=100%, initial-scale=1.0, user-scalable=no\"><meta content=\"telephone=no\" name=\"format-detection\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge,chrome=1\">";

	
	private ImagePagerAdapter imageAdapter;
	private AutoScrollViewPager auto_pager;
	private LinearLayout lin_dot;
	/**
	 * imgAddList, dotList and scrollcommoditylist are filled in the same loop and line up by
	 * index, e.g. image 2, dot 2 and commodity 2.
	 */
	private List<String> imgAddList = new ArrayList<String>();
	private List<ImageView> dotList = new ArrayList<ImageView>();
	private List<CommodityBean> scrollcommoditylist = new ArrayList<CommodityBean>();
	
	private void getCommodityTopTask(){
		requesParam = new HashMap<String, String>();
		requesParam.put("shopId",id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/goods/getGoodAdvertList.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				if(e==null || e.getMessage()==null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}
			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				dealGetCommodityTopTask(response);
			}
		}, requesParam, TAG);
	}
	
	/**
	 * For each banner item, records its picture and adds one dot ImageView to lin_dot. With
	 * exactly one image, swiping is turned off and the dots are hidden. With more, the dots are
	 * shown and auto-scroll starts. An empty list leaves the pager visible with no dots.
	 */
	protected void dealGetCommodityTopTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if(code==1){
				String data = obj.optString("data");
				List<CommodityBean> list = new ArrayList<CommodityBean>();
				Gson gson = new Gson();
				java.lang.reflect.Type listtype = new TypeToken<ArrayList<CommodityBean>>() {
                }.getType();
				Collection<? extends CommodityBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if(list.size()>0){
					scrollcommoditylist.clear();
					scrollcommoditylist.addAll(list);
					for(int i=0;i<list.size();i++){
						imgAddList.add(i, list.get(i).pic);
						ImageView img = new ImageView(context);
						img.setPadding(5, 0, 5, 0);
						img.setImageResource(R.drawable.tb1);
						lin_dot.addView(img);
						dotList.add(img);
					}
					if(imgAddList.size()==1){
						auto_pager.setNoScroll(true);
					}
					// The dot for item 0 gets tb2 to match the pager's starting item; the size
					// check above ensures index 0 exists.
					dotList.get(0).setImageResource(R.drawable.tb2);
					
					initViewPager();
					
					if(list.size()>1){
					    auto_pager.setVisibility(View.VISIBLE);
					    lin_dot.setVisibility(View.VISIBLE);
						auto_pager.startAutoScroll(1000);
					}else{
						auto_pager.setVisibility(View.VISIBLE);
						lin_dot.setVisibility(View.GONE);
						auto_pager.stopAutoScroll();
					}
				}else{
					auto_pager.setVisibility(View.VISIBLE);
					lin_dot.setVisibility(View.GONE);
				}
			}else{
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	private void initViewPager(){
		new ImageView(context);
		// A banner click maps pager index i into scrollcommoditylist to open that commodity's
		// detail page.
		imageAdapter = new ImagePagerAdapter(context, imgAddList,R.drawable.icon_loading,new PagerClickCallback() {
			@Override
			public void onClick(int i) {
				intent = new Intent(context, CommodityDetailActivity.class);
				intent.putExtra("mdf", scrollcommoditylist.get(i).mdf);
				intent.putExtra("id", scrollcommoditylist.get(i).id);
				intent.putExtra("isShowShop", false);
				startActivity(intent);
			}
		}).setInfiniteLoop(true);

		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// 设置图片滚动时的切换时间
		auto_pager.setInterval(5000);
		// 设置轮播
		auto_pager.startAutoScroll();
		// 设置图片滚动的时间
		auto_pager.setAutoScrollDurationFactor(5);
		// 设置当前的项为第一项
		auto_pager.setCurrentItem(0);
		// Disables pull-to-refresh while a finger drags across the banner, so horizontal swipes
		// don't start a refresh, and re-enables it on release or cancel; returning false leaves
		// the event to the pager.
		auto_pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					swipe_container.setEnabled(false);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					swipe_container.setEnabled(true);
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Keeps the dots in step with the pager: the dot for the selected page gets tb2 and every
	 * other dot gets tb1.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				// The position can be larger than the image count, so it is reduced with modulo,
				// e.g. position 7 with 3 images selects dot 1.
				if (position % imgAddList.size() == i) {
					dotList.get(i).setImageResource(R.drawable.tb2);
				} else {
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
	
	@Override
	public void onPause() {
		// Stops the carousel while the fragment is not in the foreground.
		auto_pager.stopAutoScroll();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts only with more than one image, the same condition under which
		// dealGetCommodityTopTask started it.
		if(imgAddList.size()>1){
			auto_pager.startAutoScroll(1000);
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels both in-flight requests by their shared tag before teardown.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

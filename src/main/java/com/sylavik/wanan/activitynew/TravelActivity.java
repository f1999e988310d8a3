/*
 * Shows a travel screen made of a tile that opens a car-service list, a grid of tool items and an
 * ad banner that pages by itself. onCreate takes the shared OkHttp manager, initView sizes the
 * views, and initData binds the grid adapter to mlist before starting two asynchronous POST
 * requests, both tagged with TAG. The tools response adds items to mlist and moves page forward.
 * The ads response fills adslist, imgAddList and one dot indicator per ad, then builds the pager.
 * MyOnPageChangeListener turns pager positions into the highlighted dot, and onDestroy cancels any
 * request still pending under TAG.
 */
package com.sylavik.wanan.activitynew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.adapternew.TravelItemAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.bean.ToolsBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.UISizeFix;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelActivity extends BaseActivity implements View.OnClickListener{
	
	private final String TAG = "TravelActivity";
	
	private LinearLayout click_car;
	private BaseGridView grid;
	
    private AutoScrollViewPager auto_pager;
    private ImagePagerAdapter imageAdapter;
    private LinearLayout lin_dot;
    private List<String> imgAddList = new ArrayList<String>();
    private List<ImageView> dotList = new ArrayList<ImageView>();
    
    private TravelItemAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel);
		// The manager must be set before initData runs, because both request methods post through
		// it.
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setText(R.id.tv_title, "行");
		setOnClick(R.id.btn_left, this);
		
		click_car = (LinearLayout) findViewById(R.id.click_car);
		grid = (BaseGridView) findViewById(R.id.click_grid);
		
		// The tile takes its background from bt_travel_1 at size 710 and gets margins of 20 on the
		// left, right and bottom, all passed through UISizeFix.
		UISizeFix.setImage(click_car, R.drawable.bt_travel_1, 710);
		UISizeFix.setLLMargins(click_car, 20, 0, 20, 20);
		
		grid.setHorizontalSpacing(UISizeFix.lengthConvert(20));
		grid.setVerticalSpacing(UISizeFix.lengthConvert(20));
		UISizeFix.setLLMargins(grid, 20, 20, 20, 20);
		
		click_car.setOnClickListener(this);
		
		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		// The cast requires the pager's parent to be a RelativeLayout. The banner keeps a 2:1
		// ratio: a 1080 px wide screen gives a 1080 by 540 pager.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)auto_pager.getLayoutParams();  
		p.width=Save_Value_Static.mScreenWidth;  
		p.height=Save_Value_Static.mScreenWidth/2;  
		auto_pager.setLayoutParams(p);
		lin_dot=(LinearLayout)findViewById(R.id.lin_dot);
	}

	@Override
	protected void initData() {
		// The adapter keeps the mlist reference. mlist is set up by its field initializer when the
		// object is built, so it already exists here, and later addAll calls followed by
		// notifyDataSetChanged refresh the grid.
		adapter = new TravelItemAdapter(context, mlist);
		grid.setAdapter(adapter);
		// Only the tools request callbacks hide this progress indicator; the ads callbacks leave
		// it alone.
		showProgress();
		getToolsListTask();
		getAdsListTask();
	}

	private void initViewPager() {
		ImageView imageView = new ImageView(context);
		// With infinite looping the adapter can report positions past the image count. The click
		// callback indexes adslist with the position it is given, so it relies on adslist and
		// imgAddList holding the ads in the same order.
		imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading, new PagerClickCallback() {
			@Override
			public void onClick(int position) {
				AdsBean ads = adslist.get(position);
				ads.intentToDetail(context);
			}
		}).setInfiniteLoop(true);
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Pages change every 5000 ms. setCurrentItem(0) matches the first dot, which
		// dealGetAdsListTask marks as selected before calling this method.
		auto_pager.setInterval(5000);
		auto_pager.startAutoScroll();
		auto_pager.setAutoScrollDurationFactor(5);
		auto_pager.setCurrentItem(0);
	}
	
	
	/** 点击view的监听器 */
    public  void onClick(View v) {
    	AdsBean entity = new AdsBean();
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.click_car:
			intent = new Intent(context, InfoListActivity.class);
			NewMenuBean bean = new NewMenuBean();
			bean.name = "汽车服务";
			bean.flag = "company.xing";
			intent.putExtra("bean", bean);
			intent.putExtra("needArea", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
    
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests posted with TAG, which both postAsyn calls pass as their tag.
		httpManager.cancel(TAG);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Paging starts at 1 and is sent as text. page goes up only after a page that has items, so an
	 * empty reply leaves it unchanged.
	 */
	private int page = 1;
	private int pageSize = 10;
	private List<ToolsBean> mlist = new ArrayList<ToolsBean>();
	
	private void getToolsListTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page+"");
		requesParam.put("pageSize", pageSize+"");
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/tools/listTools.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// A "Socket closed" message returns without a toast. Any other message, or a
				// missing one, shows net_error.
				if (e == null || e.getMessage() == null)
					ToastShow.getInstance(context).show(R.string.net_error);
				else if (e.getMessage().equals("Socket closed"))
					return;
				else
					ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetToolsListTask(response);
			}
		}, requesParam, TAG);
	}
	
	/**
	 * A reply counts as successful only when status is 1. The data string is parsed by Gson into a
	 * list of ToolsBean. Gson returns null for empty input, so a missing data field gives an empty
	 * list. For example, ten items on page 1 make mlist hold ten entries and set page to 2. An
	 * empty result shows "no data" on page 1 and "no more data" on any later page.
	 */
	private void dealGetToolsListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// optInt gives 0 when status is absent, so the reply falls to the branch that toasts
			// showMessage.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<ToolsBean> list = new ArrayList<ToolsBean>();
				Type listtype = new TypeToken<ArrayList<ToolsBean>>() {}.getType();
				List<ToolsBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0) {
					mlist.addAll(list);
					page++;
				} else {
					if (page != 1)
						ToastShow.getInstance(context).show("没有更多数据");
					else
						ToastShow.getInstance(context).show("没有数据");
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	private List<AdsBean> adslist = new ArrayList<AdsBean>();
	
	private void getAdsListTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", "xing.top");
		requesParam.put("isGroup", "0");
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/ad/getAds.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				if (e == null || e.getMessage() == null)
					ToastShow.getInstance(context).show(R.string.net_error);
				else if (e.getMessage().equals("Socket closed"))
					return;
				else
					ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				dealGetAdsListTask(response);
			}
		}, requesParam, TAG);
	}
	
	/**
	 * Parses the ad list the same way as the tools list. When the server returns no ads, one blank
	 * AdsBean is added, so the loop below always creates at least one dot and one image entry.
	 */
	protected void dealGetAdsListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<AdsBean> list = new ArrayList<AdsBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<AdsBean>>() {
				}.getType();
				List<AdsBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// show an empty placeholder ad when none are returned
				if (list.size() == 0) {
					list.add(new AdsBean());
				}
				if (list.size() > 0) {
					// Stores the whole raw response in the shared static Constant.ads_for_hotinfo.
					Constant.ads_for_hotinfo = response;
					adslist.clear();
					adslist.addAll(list);
					// Each ad adds its image URL at index i and a dot drawn as tb1, so dots and
					// images line up by index.
					for (int i=0; i<list.size(); i++) {
						imgAddList.add(i, list.get(i).img);
						ImageView img=new ImageView(context);
						img.setPadding(5, 0, 5, 0);
						img.setImageResource(R.drawable.tb1);
						lin_dot.addView(img);
						dotList.add(img);
					}
					// A single image turns swiping off.
					if(imgAddList.size() == 1)
						auto_pager.setNoScroll(true);
					dotList.get(0).setImageResource(R.drawable.tb2);
					initViewPager();
					// With two or more ads the dots are shown and scrolling restarts after a 1000
					// ms delay. With one ad the dots are hidden, and the auto-scroll that
					// initViewPager started is stopped.
					if(list.size() > 1) {
						auto_pager.setVisibility(View.VISIBLE);
						lin_dot.setVisibility(View.VISIBLE);
						auto_pager.startAutoScroll(1000);
					} else {
						auto_pager.setVisibility(View.VISIBLE);
						lin_dot.setVisibility(View.GONE);
						auto_pager.stopAutoScroll();
					}
				} else {
					auto_pager.setVisibility(View.GONE);
					lin_dot.setVisibility(View.GONE);
					auto_pager.setNoScroll(true);
					auto_pager.stopAutoScroll();
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	/**
	 * 定义监听类，当ViewPager中的页面改变时调用
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		
		/**
		 * The dot index is the position modulo the image count, because the looping adapter
		 * reports positions beyond it. With three images, position 7 gives 7 % 3 = 1, so the
		 * second dot is drawn as tb2 and the others as tb1.
		 */
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				if (position % imgAddList.size() == i) {
					dotList.get(i).setImageResource(R.drawable.tb2);
				} else {
					dotList.get(i).setImageResource(R.drawable.tb1);
				}
			}
		}

		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		
		public void onPageScrollStateChanged(int arg0) {
		}

	}
	
	
}

/*
 * Shows a paged list of group-buy commodities under an auto-scrolling ad banner. initData asks for
 * the first page of commodities, and either fetches the ads or reuses the ad JSON cached in
 * Constant.ads_for_group. Each response goes to a deal* method, which fills the shared lists and
 * refreshes the adapter or the banner. The page field is the next page to ask for: pull-to-refresh
 * clears gcblist and resets it to 1, load-more reuses it, and it grows only when a page brings
 * items. Both requests are tagged with TAG, so onDestroy can cancel them together.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.GroupCommodityAdapter;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.GroupCommodityBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.GroupCommoditySearchManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = GroupActivity.class.getSimpleName();
	private ImageButton btn_right;

	private AutoScrollViewPager auto_pager;
	private LinearLayout lin_dot;

	private BaseListView listview;
	private SwipeRefreshLayout swipe_container;

	private ImagePagerAdapter imageAdapter;
	private GroupCommodityAdapter adapter;

	/**
	 * Backs the list adapter; a tapped row's position indexes into it to find the commodity id.
	 */
	private List<GroupCommodityBean> gcblist = new ArrayList<GroupCommodityBean>();
	/**
	 * imgAddList, dotList and adslist grow together, one entry per ad: the image URL, its
	 * indicator dot, and the bean opened when that banner page is tapped.
	 */
	private List<String> imgAddList = new ArrayList<String>();
	private List<ImageView> dotList = new ArrayList<ImageView>();
	private List<AdsBean> adslist = new ArrayList<AdsBean>();

	/**
	 * Next page number to request; it starts at 1, and 10 items are asked for per page.
	 */
	private int page = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setText(R.id.tv_title, "本地团购");

		setOnClick(R.id.btn_left, this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setImageResource(R.drawable.classify23);
		btn_right.setOnClickListener(this);

		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more requests the current page without clearing, so new items are appended.
				getCommodityListTask();
			}
		});
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The list is emptied and redrawn at once, then page 1 is fetched again.
				gcblist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getCommodityListTask();
			}
		});
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);

		listview = (BaseListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(context, GroupDetailActivity.class);
				// Hands the tapped commodity's id to the detail screen.
				intent.putExtra("id", gcblist.get(position).id);
				startActivity(intent);
			}
		});

		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		// The banner spans the screen width at a 2:1 ratio, e.g. 1080 px wide gives 540 px tall;
		// the cast needs the pager's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager.getLayoutParams();
		p.width = Save_Value_Static.mScreenWidth;
		p.height = Save_Value_Static.mScreenWidth / 2;
		auto_pager.setLayoutParams(p);

		lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
	}

	@Override
	protected void initData() {
		adapter = new GroupCommodityAdapter(context, gcblist);
		listview.setAdapter(adapter);

		// The commodity and ad requests run side by side; only the commodity callbacks hide the
		// progress view.
		showProgress();
		getCommodityListTask();
		// A non-empty cache holds the last successful ad response, so it is parsed locally instead
		// of being requested again.
		if (TextUtils.isEmpty(Constant.ads_for_group)) {
			getAdsListTask();
		} else {
			dealGetAdsListTask(Constant.ads_for_group);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			intent = new Intent(context, SearchListActivity.class);
			intent.putExtra("bean", GroupCommoditySearchManager.class.getName());
			startActivity(intent);
			break;
		}
	}

	private void initViewPager() {
		new ImageView(context);
		imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading, new PagerClickCallback() {

			@Override
			public void onClick(int position) {
				adslist.get(position).intentToDetail(context);
			}
		}).setInfiniteLoop(true);
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Waits 5000 ms between automatic page changes.
		auto_pager.setInterval(5000);
		auto_pager.startAutoScroll();
		auto_pager.setAutoScrollDurationFactor(5);
		auto_pager.setCurrentItem(0);

		// While a finger drags the banner, pull-to-refresh is turned off so horizontal swipes
		// don't start a refresh; up or cancel turns it back on, and returning false still lets the
		// pager handle the touch.
		auto_pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					swipe_container.setEnabled(true);
					break;
				case MotionEvent.ACTION_MOVE:
					swipe_container.setEnabled(false);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 获取团购广告
	 */
	private void getAdsListTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", "oto_top");
		requesParam.put("isGroup", "0");
		httpManager.postAsyn("http://203.0.113.10/wisdomWanan/app/ad/getAds.do",
				new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				// The toast is skipped only when the message is exactly "Socket closed"; any other
				// or missing message shows net_error.
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				dealGetAdsListTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * A status of 1 means success; any other status shows the server's showMessage as a toast.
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
				// An empty or absent list is replaced by one default AdsBean, so the banner always
				// has at least one page.
				if (list.size() == 0) {
					list.add(new AdsBean());
				}
				if (list.size() > 0) {
					// The raw response is cached only after it parses, so initData can reuse it
					// later.
					Constant.ads_for_group = response;
					adslist.clear();
					adslist.addAll(list);
					for (int i = 0; i < list.size(); i++) {
						// Each ad adds its image URL and an unselected dot (tb1).
						imgAddList.add(i, list.get(i).img);
						ImageView img = new ImageView(context);
						img.setPadding(5, 0, 5, 0);
						img.setImageResource(R.drawable.tb1);
						lin_dot.addView(img);
						dotList.add(img);
					}
					// A single image turns off swiping.
					if (imgAddList.size() == 1) {
						auto_pager.setNoScroll(true);
					}
					// The first dot is shown as selected (tb2) to match page 0.
					dotList.get(0).setImageResource(R.drawable.tb2);
					initViewPager();
					// With more than one ad the dots are shown and auto-scroll runs; with one ad
					// the dots are hidden and auto-scroll stops.
					if (list.size() > 1) {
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
	 * 获取团购商品列表
	 */
	private void getCommodityListTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		httpManager.postAsyn("http://203.0.113.10/wisdomWanan/app/oto/getGoodsList.do",
				new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				// Both the error and the success path hide the progress view and clear the refresh
				// and load indicators, so no spinner is left running.
				hideProgress();
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetCommodityListTask(response);
			}
		}, requesParam, TAG);
	}

	protected void dealGetCommodityListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<GroupCommodityBean> list = new ArrayList<GroupCommodityBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<GroupCommodityBean>>() {
				}.getType();
				List<GroupCommodityBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// page grows only when items arrive. After pages 1 and 2 it is 3; an empty reply
				// keeps it at 3 and shows "no more data", while an empty first page shows "no data
				// yet".
				if (list.size() > 0) {
					gcblist.addAll(list);
					page++;
				} else {
					if (page != 1) {
						ToastShow.getInstance(context).show("没有更多数据");
					} else {
						ToastShow.getInstance(context).show("暂无数据");
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// The indicators are cleared whatever the status was.
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		httpManager.cancel(TAG);
	}

	/**
	 * Keeps the dots in step with the banner. position % imgAddList.size() maps looped positions
	 * to a dot, e.g. 3 ads and position 7 light dot 1.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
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
		public void onPageScrollStateChanged(int arg0) {

		}
	}
}

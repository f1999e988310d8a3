/*
 * Shows a points shop screen with a banner carousel of ads, the user's point balance and a paged
 * grid of goods, each loaded by its own asynchronous POST tagged with TAG. initData starts the ad
 * request, binds the grid adapter to scbList, then asks for the first goods page and, when a uid
 * is stored, the score. The deal* methods parse each JSON reply, fill the shared lists, advance
 * page and clear the swipe layout's refreshing and loading flags. A "refresh_score" broadcast or a
 * matching activity result asks for the score again, and the banner auto-scrolls only while the
 * screen is resumed and holds more than one image.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.adapter.ScoreShopAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.ScoreCommodifyBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.ScoreCommoditySearchManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:积分商城
 */
public class ScoreShopActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "ScoreShopActivity";
	private SwipeRefreshLayout swipe_container;
	private GridView gridview;
	private ScoreShopAdapter adapter;
	/**
	 * Backing list shared with the grid adapter: pull-to-refresh empties it and load-more appends
	 * to it, so grid positions index straight into it.
	 */
	private List<ScoreCommodifyBean> scbList = new ArrayList<ScoreCommodifyBean>();
	/**
	 * Next page to request, starting at 1 and raised only after a non-empty page arrives, so a
	 * failed or empty load asks for the same page again; once pages 1 and 2 have loaded it holds
	 * 3.
	 */
	private int page = 1;
	private int pageSize = 10;

	private TextView tv_score;//我的积分
	/**
	 * Banner image URLs, filled in the same order as adslist and dotList so one pager position
	 * picks the matching ad and dot.
	 */
	private List<String> imgAddList = new ArrayList<String>();
	private List<ImageView> dotList = new ArrayList<ImageView>();
	private AutoScrollViewPager auto_pager;
	private ImagePagerAdapter imageAdapter;
	private LinearLayout lin_dot;
	
	private List<AdsBean> adslist = new ArrayList();

	private ImageButton btn_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_shop);
		// Must be set before initData, which posts every request through it.
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
		// Paired with the unregisterReceiver call in onDestroy.
		regsterReciver();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The list is cleared and the adapter notified before page is reset, so the grid
				// never shows old items while page 1 reloads.
				scbList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getCommodifyListTask();
			}
		});
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more sends the current page value, which the last successful response has
				// already moved forward.
				getCommodifyListTask();
			}
		});
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn1, this);
		setOnClick(R.id.btn2, this);
		setText(R.id.tv_title, "积分商城");
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		btn_right.setVisibility(View.GONE);
		btn_right.setImageResource(R.drawable.classify23);
		tv_score = (TextView) findViewById(R.id.tv_score);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(context, ScoreShopDetailActivity.class);
				// The grid position is used directly on scbList because the adapter was built on
				// that same list.
				intent.putExtra("mdf", scbList.get(position).goodsMdf);
				startActivity(intent);
			}
		});

		//banner
		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager
				.getLayoutParams();
		// Banner keeps a 2:1 shape at full screen width; a 1080-pixel-wide screen gives a
		// 540-pixel-tall banner.
		p.width = Save_Value_Static.mScreenWidth;
		p.height = Save_Value_Static.mScreenWidth/2;
		auto_pager.setLayoutParams(p);
		lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
	}

	@Override
	protected void initData() {
		// The ad reply only touches banner views, so it may arrive before or after the goods list
		// without conflict.
		getAdsListTask();

		adapter = new ScoreShopAdapter(context, scbList);
		gridview.setAdapter(adapter);
		// Hidden again by the goods and score callbacks; the ad reply does not hide it.
		showProgress();
		getCommodifyListTask();
		// Without a stored uid no score request is sent and tv_score keeps its layout text.
		if (!TextUtils.isEmpty(PreferenceUtil.readStr(context, "uid"))) {
			getMyScroeTask();
		}
	}

	/**注册广播**/
	private void regsterReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_score");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * viewpager
	 */
	private void initViewPager() {
		new ImageView(context);
		imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading,new PagerClickCallback() {
			
			@Override
			public void onClick(int position) {
				adslist.get(position).intentToDetail(context);
			}
		}).setInfiniteLoop(true);
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 自动轮播时间间隔（毫秒）
		auto_pager.setInterval(5000);

		// 设置自动轮播时滑动动画时长的倍数
		auto_pager.setAutoScrollDurationFactor(5);

		auto_pager.setCurrentItem(0);
		// Returning false leaves the event to the pager, so it still swipes while this listener
		// toggles the refresh layout.
		auto_pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拖动轮播图时禁用下拉刷新，松手后恢复
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					swipe_container.setEnabled(true);
					break;
				case MotionEvent.ACTION_MOVE:
					swipe_container.setEnabled(false);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			intent = new Intent(context, SearchGridActivity.class);
			intent.putExtra("bean", ScoreCommoditySearchManager.class.getName());
			startActivity(intent);
			break;
		case R.id.btn1://积分记录
			// Both record screens open only when isLogin() returns true.
			if (isLogin()) {
				intent = new Intent(context, ScoreShopScoreRecordActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn2://兑换记录
			if (isLogin()) {
				intent = new Intent(context, ScoreShopExchangeRecordActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 积分商品列表
	 */
	private void getCommodifyListTask() {
		// Each task replaces the shared requesParam with a fresh map, so no parameters from an
		// earlier request are sent again.
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");

		String url = "http://203.0.113.1/wisdomWanan/app/mallScoreExchange/scoreGoodsList.do";
		// Posted with TAG so httpManager.cancel(TAG) in onDestroy can drop it.
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
				// An error whose message is "Socket closed" is passed over silently; any other
				// error shows the network error toast.
				if (e != null && e.getMessage() != null && e.getMessage().equals("Socket closed")) {

				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetCommodifyListTask(response);
			}
		}, requesParam, TAG);
	}

	/**处理积分商品列表**/
	private void dealGetCommodifyListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 means success; any other status shows the server's showMessage text.
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<ScoreCommodifyBean> list = new ArrayList<ScoreCommodifyBean>();
				Type listtype = new TypeToken<ArrayList<ScoreCommodifyBean>>() {
				}.getType();
				// Gson returns null for an empty data string, so the null check keeps addAll from
				// getting null.
				List<ScoreCommodifyBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0) {
					scbList.addAll(list);
					//如果有数据,下次页数+1
					page = page + 1;
				} else {
					// The "no more data" toast is shown only past the first page, so an empty shop
					// on first load shows no message.
					if (page != 1) {
						ToastShow.getInstance(context).show("没有更多数据");
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// Both swipe flags are cleared in every branch, including JSON errors, so the refresh
			// and load spinners always stop.
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		}
	}

	/**我的积分**/
	private void getMyScroeTask() {
		// Sent with an empty parameter map.
		requesParam = new HashMap<String, String>();

		String url = "http://203.0.113.1/wisdomWanan/app/mallScore/getScoreInfo.do";
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e != null && e.getMessage() != null && e.getMessage().equals("Socket closed")) {

				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetMyScroeTask(response);
			}
		}, requesParam, TAG);
	}

	/**处理我的积分**/
	private void dealGetMyScroeTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject data = obj.optJSONObject("data");
				if (data != null) {
					// optInt gives 0 when score is missing, so the screen then shows 0 points and
					// stores 0.
					tv_score.setText(data.optInt("score")+"积分");
					
					// The balance is also written under "user_score" in preferences.
					PreferenceUtil.writeInt(context, "user_score", data.optInt("score"));
				}
			} else {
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
	
	/**广告列表**/
	private void getAdsListTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", "integralMall_top");

		String url = "http://203.0.113.1/wisdomWanan/app/ad/getAds.do";
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e != null && e.getMessage() != null && e.getMessage().equals("Socket closed")) {

				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				// Progress is not hidden here; the goods and score callbacks do that.
				dealGetAdsListTask(response);
			}
		}, requesParam, TAG);
	}

	/**处理广告列表**/
	protected void dealGetAdsListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = "";
				try {
					// A missing or non-object data field throws inside this inner try and is
					// swallowed, leaving data empty so the banner is hidden below.
					data = obj.getJSONObject("data").optString("integralMall_top");
				} catch (Exception e) {
				}
				List<AdsBean> list = new ArrayList<AdsBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<AdsBean>>() {
				}.getType();
				if (!data.equals("")) {
					List<AdsBean> parsed = gson.fromJson(data, listtype);
					if (parsed != null) {
						list.addAll(parsed);
					}
				}
				if (list.size() > 0) {//保存广告响应
					// The whole raw reply is kept in Constant.ads_for_score only when at least one
					// ad parsed.
					Constant.ads_for_score = response;
					adslist.clear();
					adslist.addAll(list);
					for (int i = 0; i < list.size(); i++) {
						// Each URL, ad and dot is added at the same index, keeping the three lists
						// aligned.
						imgAddList.add(i, list.get(i).img);
						ImageView img = new ImageView(context);
						img.setPadding(5, 0, 5, 0);
						img.setImageResource(R.drawable.tb1);
						lin_dot.addView(img);
						dotList.add(img);
					}
					
					// With one image, setNoScroll stops the user swiping the pager.
					if (imgAddList.size() == 1) {
						auto_pager.setNoScroll(true);
					}
					
					// The list.size() > 0 branch ensures dotList has an index 0, so the first dot
					// starts out selected.
					dotList.get(0).setImageResource(R.drawable.tb2);
					
					// Called after the URL list is filled so the new adapter sees every image.
					initViewPager();
					
					//如果只有一个广告，不显示点点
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
					auto_pager.stopAutoScroll();
				}
			} else {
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
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				// The pager position is reduced modulo the image count, so with 3 images position
				// 7 selects dot 1 and the others are reset.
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
		// Auto-scroll is stopped before the activity leaves the foreground.
		auto_pager.stopAutoScroll();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 开始自动轮播
		if (imgAddList.size() > 1) {
			auto_pager.startAutoScroll(1000);
		}
	}
	@Override
	protected void onDestroy() {
		context.unregisterReceiver(receiver);
		// Cancels every request posted with TAG, covering the goods, score and ad tasks.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	/**
	 * 接收广播刷新积分
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The progress shown here is hidden by either score callback.
			if (intent.getAction().equals("refresh_score")) {
				showProgress();
				getMyScroeTask();
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The score is fetched again only for request code 1001 with RESULT_OK; other results are
		// ignored.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			getMyScroeTask();
		}
	}
}

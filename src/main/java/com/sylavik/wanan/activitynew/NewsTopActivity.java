/*
 * Builds the news-services screen: an auto-scrolling banner of ads, a fixed entry that opens the
 * news list, and a grid of article categories. initData sets the grid adapter over mlist, shows
 * progress and starts two requests, both tagged with TAG; only the category request hides the
 * progress. The ads reply fills imgAddList and adslist and adds one dot per ad to lin_dot.
 * initViewPager then attaches the pager adapter, so the pager is set up only after ads arrive.
 * MyOnPageChangeListener keeps the highlighted dot in step with the page being shown.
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
import com.sylavik.wanan.activity.HotInfoListActivity;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.adapternew.NewsItemAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.NewMenuBean;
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

public class NewsTopActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "NewsTopActivity";
	private AutoScrollViewPager auto_pager;
	private LinearLayout lin_dot;
	private ImagePagerAdapter imageAdapter;
	/**
	 * Image addresses of the ads, in the same order as adslist and dotList, so one index refers to
	 * the same banner in all three lists.
	 */
	private List<String> imgAddList = new ArrayList<String>();
	private List<ImageView> dotList = new ArrayList<ImageView>();
	private List<AdsBean> adslist = new ArrayList<AdsBean>();
	private LinearLayout click_news;
	private BaseGridView grid;
	/**
	 * No request on this screen sends page or pageSize; page only advances when categories arrive.
	 */
	private int page = 1, pageSize = 10;
	
	private List<NewMenuBean> mlist = new ArrayList<NewMenuBean>();
	private NewsItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_top);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setText(R.id.tv_title, "咨询服务");
		setOnClick(R.id.btn_left, this);
		click_news = (LinearLayout) findViewById(R.id.click_news);
		grid = (BaseGridView) findViewById(R.id.click_grid);
		UISizeFix.setImage(click_news, R.drawable.bt_news_1, 710);
		UISizeFix.setLLMargins(click_news, 20, 0, 20, 20);
		click_news.setOnClickListener(this);
		grid.setHorizontalSpacing(UISizeFix.lengthConvert(20));
		grid.setVerticalSpacing(UISizeFix.lengthConvert(20));
		UISizeFix.setLLMargins(grid, 20, 20, 20, 20);		
		
		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager
				.getLayoutParams();
		// The banner spans the full screen width at a 2:1 ratio; for example, 1080 px wide gives
		// 540 px high.
		p.width = Save_Value_Static.mScreenWidth;
		p.height = Save_Value_Static.mScreenWidth / 2;
		auto_pager.setLayoutParams(p);

		lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
	}

	@Override
	protected void initData() {
		adapter = new NewsItemAdapter(context, mlist);
		grid.setAdapter(adapter);
		showProgress();
		getTypeMenuTask();
		getAdsListTask();
	}

	/**
	 * 初始化滚动显示图片
	 */
	private void initViewPager() {
		ImageView img = new ImageView(context);
		// A click looks up the ad by the position the adapter reports and lets that AdsBean open
		// its own detail screen.
		imageAdapter = new ImagePagerAdapter(context, imgAddList,
				R.drawable.icon_loading, new PagerClickCallback() {
					@Override
					public void onClick(int position) {
						adslist.get(position).intentToDetail(context);
					}
				}).setInfiniteLoop(true);
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置轮播间隔
		auto_pager.setInterval(5000);
		// 开始翻页
		auto_pager.startAutoScroll();
		// 滚动动画时长倍数
		auto_pager.setAutoScrollDurationFactor(5);
		auto_pager.setCurrentItem(0);
	}

	/**
	 * PageChange事件监听类
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				// Reducing the page index modulo the image count maps looping pages onto dots.
				// With 3 images, page 7 gives 1, so the second dot gets tb2 and the others tb1.
				if ((position % imgAddList.size()) == i) {
					dotList.get(i).setImageResource(R.drawable.tb2);
				} else {
					dotList.get(i).setImageResource(R.drawable.tb1);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		AdsBean bean = new AdsBean();
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		// The news entry opens the hot-info list with a fixed title and the flag "waxw".
		case R.id.click_news:
			intent = new Intent(context,HotInfoListActivity.class);
			intent.putExtra("title", "万安新闻");
			intent.putExtra("flag", "waxw");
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
		httpManager.cancel(TAG);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 从服务端获取接口数据
	private void getTypeMenuTask() {
		requesParam = new HashMap<String, String>();
		// The flag "xw" selects which category set the server returns for this screen.
		requesParam.put("flag", "xw");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/article/listArtClassifys.do",
				new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// A failure whose message is exactly "Socket closed" stays silent; any other
				// failure shows the network-error toast.
				if (!(e != null && e.getMessage() != null && (e.getMessage()
						.equals("Socket closed")))) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetTypeMenuTask(response);
			}
		}, requesParam, TAG);
	}

	private void dealGetTypeMenuTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<NewMenuBean> list = new ArrayList<NewMenuBean>();
				Type listtype = new TypeToken<ArrayList<NewMenuBean>>() {
				}.getType();
				// Null from Gson on an empty data field leaves list empty, which leads to the "no
				// data" toast.
				List<NewMenuBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0) {
					// Categories are appended rather than replaced, so the grid shows everything
					// received since the activity started.
					mlist.addAll(list);
					page++;
				} else {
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

	
	/**
	 * 获得广告信息
	 */
	private void getAdsListTask() {
		requesParam = new HashMap<String, String>();
		// The flag picks the ad slot for this screen, and isGroup is sent as "0".
		requesParam.put("flag", "article_top");
		requesParam.put("isGroup", "0");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/ad/getAds.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						if (!(e != null && e.getMessage() != null && (e
								.getMessage().equals("Socket closed")))) {
							ToastShow.getInstance(context).show(
									R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						dealGetAdsListTask(response);
					}
				}, requesParam, TAG);
	}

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
				// An empty ad list is replaced by one blank AdsBean, so the banner still has a
				// single page and a dot to highlight.
				if (list.size() == 0) {
					list.add(new AdsBean());
				}
				if (list.size() > 0) {
					// The raw response is kept in the shared static Constant.ads_for_hotinfo.
					Constant.ads_for_hotinfo = response;
					adslist.clear();
					adslist.addAll(list);
					for (int i = 0; i < list.size(); i++) {
						// Each ad adds one image address and one dot, which keeps imgAddList and
						// dotList aligned by index.
						imgAddList.add(i, list.get(i).img);

						ImageView img = new ImageView(context);
						img.setPadding(5, 0, 5, 0);
						img.setImageResource(R.drawable.tb1);
						lin_dot.addView(img);
						dotList.add(img);
					}
					// A single banner page is locked so it cannot be swiped.
					if (imgAddList.size() == 1) {
						auto_pager.setNoScroll(true);
					}
					// The first dot starts highlighted because initViewPager opens the pager on
					// item 0.
					dotList.get(0).setImageResource(R.drawable.tb2);
					initViewPager();
					// With more than one ad, the dots are shown and auto-scroll runs. With one ad,
					// the dots are hidden and auto-scroll is stopped, since there is nothing to
					// cycle.
					if(list.size() > 1) {
						auto_pager.setVisibility(View.VISIBLE);
						lin_dot.setVisibility(View.VISIBLE);
						auto_pager.startAutoScroll(1000);
					} else {
						auto_pager.setVisibility(View.VISIBLE);
						lin_dot.setVisibility(View.GONE);
						auto_pager.stopAutoScroll();
						return ;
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
}

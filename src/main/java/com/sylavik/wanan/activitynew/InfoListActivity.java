/*
 * Shows a list of local service entries for a category passed in from the previous screen, with a
 * horizontal strip of subcategory tabs and, for one parent flag, an ad carousel above the list.
 * onCreate reads the parent menu from the intent, and initData then asks the server for the
 * subcategory tabs. When they arrive, initNav builds the tabs and loads page one of the first tab.
 * The current tab flag in type, the page counter and biblist are shared by the refresh, load-more,
 * tab-switch and response handlers, so each tab switch resets them before sending a new request.
 * Requests are tagged with TAG or with a tab flag, so onDestroy and tab switches can cancel them
 * by that tag.
 */
package com.sylavik.wanan.activitynew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.activity.SearchListActivity;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.adapternew.HorizontalItemAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.NewCompanyBean;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.InfoListSearchManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.WindowUtil;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**本地服务列表
 */
public class InfoListActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Used as the log tag and as the request tag for the menu and ad calls, which onDestroy
	 * cancels by this same value.
	 */
	private final String TAG = "InfoListActivity";
	
	// 下拉刷新
	private SwipeRefreshLayout swipe_container;
	
	private ImageButton btn_right;

	/**
	 * Adapter over biblist; selectNav replaces it with a fresh instance on each tab switch, and
	 * the response handlers notify whichever instance is current.
	 */
	private HorizontalItemAdapter adapter;
	
	private RelativeLayout rel_menu;// 分类栏布景
	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;// 分类列表
	private LinearLayout page1;// 内容panel
	private List<NewMenuBean> gblist = new ArrayList<NewMenuBean>();// 分类列表内容
	private List<NewCompanyBean> biblist = new ArrayList<NewCompanyBean>();
	/**
	 * Built by initNav in the same order as gblist, so tab i here and gblist entry i describe the
	 * same category; selectNav uses it to restyle the tabs and to compute the scroll position.
	 */
	private ArrayList<RelativeLayout> menuList;// 分类名称列表
	private boolean needArea = false;
	private BaseListView listview;

	 // 轮换广告
  	private LinearLayout lin_dot;
  	/**
  	 * Image URLs handed to ImagePagerAdapter; they are filled in the same order as dotList and
  	 * adslist.
  	 */
  	private List<String> imgAddList = new ArrayList<String>();// 图片地址列表
  	/**
  	 * One indicator dot per ad image; MyOnPageChangeListener highlights the dot for the current
  	 * page.
  	 */
  	private List<ImageView> dotList = new ArrayList<ImageView>();
  	/**
  	 * Kept so that a tap on banner page i opens the detail for adslist entry i.
  	 */
  	private List<AdsBean> adslist = new ArrayList<AdsBean>();
	private ImagePagerAdapter imageAdapter;
	private AutoScrollViewPager auto_pager;
  
	/**
	 * Next page number to request; it starts at 1, is reset to 1 on refresh or tab switch, and
	 * advances only when a reply brings at least one item.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	// 记录当前标签
	private String type;
	
	// 分类来源菜单
	private NewMenuBean menuBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotinfo);
		httpManager = OkHttpClientManager.getInstance(context);
		// initView must run before initData, because initData uses listview, menuBean and the
		// pager that initView looks up.
		initView();
		initData();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void initView() {
		// A missing extra leaves an empty menu bean so that later code can still read its flag;
		// initData then turns a null flag into an empty string.
		menuBean = (NewMenuBean) getIntent().getSerializableExtra("bean");
		if(menuBean != null){
			setText(R.id.tv_title, menuBean.name);
		} else {
			menuBean = new NewMenuBean();
			setText(R.id.tv_title, "");
		}
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_right, this);
		
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setImageResource(R.drawable.classify23);
		btn_right.setOnClickListener(this);
		
		page1 = (LinearLayout) findViewById(R.id.page1);
		listview = (BaseListView) findViewById(R.id.listview);
		// 下拉刷新
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Load-more requests the current tab at the current page value; dealGetInfoListTask
		// appends the rows and advances the page.
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				getInfoListTask(type);
			}
		});
		// Pull-to-refresh empties the list and restarts from page 1 before requesting, so the
		// reply replaces the old rows instead of adding to them.
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				biblist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getInfoListTask(type);
			}
		});
		swipe_container.setColor(
				R.color.blueds,
				R.color.green, 
				R.color.orangered,
				R.color.white);
		
		// 店铺列表
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen gets flag 1 for the two agency tabs and flag 2 for the
				// scenic-spot tab, the same three tabs that getInfoListTask sends to separate
				// endpoints. Other tabs send no flag, and any tab whose flag starts with canyin
				// also sets book.
				if (type.equals("lvyou.lvxings") || type.equals("lvyou.nongjial")) {
					intent = new Intent(context, CompanyDetailActivity.class);
					intent.putExtra("id", biblist.get(position).id);
					intent.putExtra("flag", 1);
					startActivity(intent);
				} else if (type.equals("lvyou.jingdian")) {
					intent = new Intent(context, CompanyDetailActivity.class);
					intent.putExtra("id", biblist.get(position).id);
					intent.putExtra("flag", 2);
					startActivity(intent);
				}  else {
					intent = new Intent(context, CompanyDetailActivity.class);
					intent.putExtra("id", biblist.get(position).id);
					if (type.startsWith("canyin")) {
						// 预定-餐饮
						intent.putExtra("book", true);
					}
					startActivity(intent);
				}
			}
		});
		
		// banner
		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		// The banner height is half the screen width, giving a 2:1 frame; for example, a 1080 px
		// wide screen gets a 1080 x 540 pager.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager.getLayoutParams();
		p.width = Save_Value_Static.mScreenWidth;
		p.height = Save_Value_Static.mScreenWidth / 2;
		auto_pager.setLayoutParams(p);
		lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
	}

	// 顶部导航栏
	private void initNav(){
		// Adds one tab per gblist entry. The first tab is styled as selected, and its list is
		// requested while the strip is being built, which sets type before any click.
		rel_menu.setVisibility(View.VISIBLE);
		menuList = new ArrayList<RelativeLayout>();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < gblist.size(); i++) {
			if (i == 0) {
				type = gblist.get(i).flag;
				getInfoListTask(type);
			}
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.item_topmenu, null);
			TextView tv_menu = (TextView) layout.findViewById(R.id.tv_menu);
			ImageView img_menu = (ImageView) layout.findViewById(R.id.img_menu);
			tv_menu.setText(gblist.get(i).name);
			if (i == 0) {
				tv_menu.setTextColor(getResources().getColor(R.color.blueds));
				img_menu.setVisibility(View.VISIBLE);
			} else {
				tv_menu.setTextColor(getResources().getColor(R.color.grey3));
				img_menu.setVisibility(View.GONE);
			}
			tv_menu.setTextSize(12);
			tv_menu.setGravity(Gravity.CENTER);
			// Each tab gets an equal share of the screen width, with the divisor capped at 4.2 so
			// that more than four tabs overflow the strip. For example, 1080 px with 3 tabs gives
			// 360 px each, and with 6 tabs about 257 px each.
			float width = Save_Value_Static.mScreenWidth
					/ (gblist.size() > 4 ? 4.2f : gblist.size());
			hsv_content.addView(layout, (int) width,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setOnClickListener(this);
			// onClick treats any view with a non-empty tag as a tab and passes this index on to
			// selectNav.
			layout.setTag(i);
			menuList.add(layout);
		}
	}

	/**
	 * Binds the ad images to the pager with looping, a 5000 interval and a touch listener; it is
	 * called from dealGetAdsListTask after imgAddList and dotList are filled.
	 */
	private void initViewPager(){
		new ImageView(context);
		imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading, new PagerClickCallback() {
			@Override
			public void onClick(int position) {
				// position indexes adslist, which dealGetAdsListTask fills in the same order as
				// imgAddList.
				adslist.get(position).intentToDetail(context);
			}
		}).setInfiniteLoop(true);
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		auto_pager.setInterval(5000);
		auto_pager.startAutoScroll();
		auto_pager.setAutoScrollDurationFactor(5);
		auto_pager.setCurrentItem(0);
		// While a finger drags across the banner, pull-to-refresh is disabled so the swipe is not
		// taken as a refresh; lifting or cancelling the touch turns it back on. Returning false
		// leaves the event to the pager.
		auto_pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					swipe_container.setEnabled(false);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					swipe_container.setEnabled(true);
					break;
				}
				return false;
			}
		});
	}
	
	@Override
	protected void initData() {
		// The adapter must exist before getTypeMenuTask runs, because the menu reply starts a list
		// request whose handlers notify it.
		adapter = new HorizontalItemAdapter(context, biblist);
		listview.setAdapter(adapter);
		getTypeMenuTask();
		if(menuBean.flag == null){
			menuBean.flag = "";
		}
		// Only the company.zhu parent loads the ad carousel; for any other flag the pager and dots
		// are hidden and scrolling is stopped.
		if(menuBean.flag.equals("company.zhu")){
			getAdsListTask();
		} else {
			auto_pager.setVisibility(View.GONE);
			lin_dot.setVisibility(View.GONE);
			auto_pager.setNoScroll(true);
			auto_pager.stopAutoScroll();
		}
	}

	@Override
	public void onClick(View v) {
		// Tabs are recognised by the non-empty tag that initNav sets, and the cast relies on that
		// tag being an Integer; views without a tag go to the id switch.
		if(v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())){
			selectNav((Integer) v.getTag());
		} else {
			switch (v.getId()) {
			case R.id.btn_left:
				onBackPressed();
				break;
			case R.id.btn_right:
				intent = new Intent(context, SearchListActivity.class);
				// The search screen receives the class name of InfoListSearchManager and the
				// current tab flag.
				intent.putExtra("bean", InfoListSearchManager.class.getName());
				intent.putExtra("type", type);
				startActivity(intent);
				break;
			}
		}
	}

	// 处理选中的菜单项
	private void selectNav(int position) {
		// 根据坐标滚动标签栏
		int leftPadding = menuList.get(position).getLeft()
				+ menuList.get(position).getWidth() / 2;
		// Scrolls so that the tapped tab's centre sits at half of the screen width less 30 dp. For
		// example, a tab at left 500 with width 200 has its centre at 600; on a 1080 px screen
		// where 30 dp is 90 px, the scroll target is 600 - 495 = 105.
		int scrollLeft = leftPadding
				- (Save_Value_Static.mScreenWidth - WindowUtil
						.dp2px(context, 30)) / 2;
		hsv_view.smoothScrollTo(scrollLeft, 0);
		// 判断标签一致则不进行请求
		if (!gblist.get(position).flag
				.equals(type)) {
			// 解绑所有，再绑定选中项
			for (int i = 0; i < menuList.size(); i++) {
				// Only the tapped tab is highlighted; every other tab is dimmed.
				if (i == position) {
					((TextView) menuList.get(i).findViewById(R.id.tv_menu))
							.setTextColor(getResources().getColor(
									R.color.blueds));
					((ImageView) menuList.get(i).findViewById(R.id.img_menu))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) menuList.get(i).findViewById(R.id.tv_menu))
							.setTextColor(getResources().getColor(
									R.color.grey3));
					((ImageView) menuList.get(i).findViewById(R.id.img_menu))
							.setVisibility(View.GONE);
					// List requests are sent with the category flag as the OkHttp tag (see
					// getInfoListTask), so cancelling by that flag drops a late reply from a tab
					// being left.
					httpManager.cancel(gblist.get(i).flag);
				}
			}
			// 解绑数据，打开对应数据
			type = gblist.get(position).flag;
			// State is reset before the request, so the first reply for the new tab lands on an
			// empty list at page 1.
			biblist.clear();
			page = 1;
			showProgress();
			// A new adapter is bound over the same biblist, and the handlers notify this instance
			// from now on.
			adapter = new HorizontalItemAdapter(context, biblist);
			listview.setAdapter(adapter);
			getInfoListTask(type);
		}
	}
	
	// 获取分类菜单
	private void getTypeMenuTask() {
		// Requests the subcategory tabs for the parent flag under TAG; the reply goes to
		// dealGetTypeMenuTask.
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", menuBean.flag);// 分类标志
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/company/getCompanyClassFlagList.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// An error whose message is exactly Socket closed is only logged; any
						// other failure, including one with no message, shows the network error
						// toast.
						if (e == null
								|| e.getMessage() == null
								|| !e.getMessage().equals(
										"Socket closed"))
							ToastShow.getInstance(context).show(
									R.string.net_error);
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetTypeMenuTask(response);
					}
				}, requesParam, TAG);
	}
	// 处理分类菜单
	private void dealGetTypeMenuTask(String response) {
		// Status 1 means success, and data is parsed as a JSON array of menu beans. An empty data
		// string makes Gson return null, which leaves gblist empty and shows the no-data toast
		// instead of building tabs.
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				gblist.clear();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<NewMenuBean>>() {
				}.getType();
				List<NewMenuBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					gblist.addAll(parsed);
				}
				if(gblist.size() > 0){
					initNav();
				} else {
					ToastShow.getInstance(context).show("没有数据");
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// The refresh and load spinners are stopped on every outcome, including a failure
			// status and bad JSON.
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		}
	}
	
	
	// 获取列表数据
	private void getInfoListTask(String tag) {
		// A null tag, as when type has not yet been set by initNav, only stops the spinners.
		if (tag == null) {
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
			return;
		}
		requesParam = new HashMap<String, String>();
		String url = "";
		// 判断标签：不同分类使用各自的接口
		if (tag.equals("lvyou.lvxings")) {
			url = "app/agency/getAgencyListByAppPage.do";
			requesParam.put("type", "20");
		} else if (tag.equals("lvyou.nongjial")) {//乡村旅游
			url = "app/agency/getAgencyListByAppPage.do";
			requesParam.put("type", "10");
		} else if (tag.equals("lvyou.jingdian")) {//旅游景点
			url = "app/hotSpots/getHotSpotsListByPage.do";
			requesParam.put("classifyFlag", tag);
		}  else {
			url = "app/oto/otoShopList.do";
			requesParam.put("classifyFlag", tag);
		}
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		requesParam.put("areaId ", Constant.locationCode);
		// The request is tagged with the tab flag rather than TAG, so selectNav and onDestroy can
		// cancel it per tab.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
				// Notifying here redraws a list that a refresh has just emptied, even though no
				// new rows arrived.
				adapter.notifyDataSetChanged();
				if (e == null || e.getMessage() == null
						|| !e.getMessage().equals("Socket closed"))
					ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetInfoListTask(response);
			}
		}, requesParam, tag);
	}
	// 处理列表数据
	private void dealGetInfoListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// On success the parsed page is appended to biblist. The page counter moves on only
			// when the page had items, so a load-more after an empty page asks for the same page
			// again.
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<NewCompanyBean> list = new ArrayList<NewCompanyBean>();
				Type listtype = new TypeToken<ArrayList<NewCompanyBean>>() {}.getType();
				List<NewCompanyBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if(list.size() > 0){
					biblist.addAll(list);
					page++;
				} else {
					// An empty first page means the tab has no data; an empty later page means the
					// end of the list.
					if(page != 1){
						ToastShow.getInstance(context).show("没有更多数据");
					} else {
						ToastShow.getInstance(context).show("暂无数据");
					}
				}
				adapter.notifyDataSetChanged();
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

	@Override
	public void onPause() {
		// Auto-scroll is stopped while the screen is paused and restarted in onResume.
		auto_pager.stopAutoScroll();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		auto_pager.startAutoScroll(1000);
	}

	@Override
	protected void onDestroy() {
		// Cancels the menu and ad requests tagged TAG and every list request tagged with a tab
		// flag, so replies are dropped once the screen is destroyed.
		httpManager.cancel(TAG);
		// 解绑获取分类信息请求
		for(NewMenuBean gb : gblist){
			httpManager.cancel(gb.flag);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Highlights the dot whose index equals the page position modulo the image count, so positions
	 * past the list size from the looping adapter wrap around; for example, with 3 images, page 7
	 * lights dot 1.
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
        public void onPageScrollStateChanged(int state) {
        }
    }
	
	// 获取轮播图
	private void getAdsListTask() {
		// Requests the ads under flag zhu with TAG as the tag; unlike the other requests, no
		// progress indicator is shown.
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", "zhu");
		requesParam.put("isGroup", "0");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/ad/getAds.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						if (e == null
								|| e.getMessage() == null
								|| !e.getMessage().equals(
										"Socket closed"))
							ToastShow.getInstance(context).show(
									R.string.net_error);
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						dealGetAdsListTask(response);
					}
				}, requesParam, TAG);
	}
	// 处理轮播图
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
				// 无广告时放入一个空占位
				if (list.size() == 0) {
					// An empty ad bean is added when none arrive, so the pager gets at least one
					// page and dotList.get(0) below has an element.
					list.add(new AdsBean());
				}
				if (list.size() > 0) {
					// The raw reply is kept in a shared static field.
					Constant.ads_for_hotinfo = response;
					adslist.clear();
					adslist.addAll(list);
					for(int i=0;i<list.size();i++){
						// Each ad adds its image URL and one dot at the same index, so page i, dot
						// i and adslist entry i describe the same ad.
						imgAddList.add(i, list.get(i).img);
						ImageView img = new ImageView(context);
						img.setPadding(5, 0, 5, 0);
						img.setImageResource(R.drawable.tb1);
						lin_dot.addView(img);
						dotList.add(img);
					}
					// With a single image the pager is set to no-scroll, so that page cannot be
					// swiped.
					if (imgAddList.size() == 1) {
						auto_pager.setNoScroll(true);
					}
					dotList.get(0).setImageResource(R.drawable.tb2);
					initViewPager();
					// 轮播开关与点控制
					if (list.size() > 1) {
						// With several ads the dots are shown and auto-scroll starts; with one ad
						// the pager stays visible, but the dots are hidden and scrolling is
						// stopped.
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
	
}

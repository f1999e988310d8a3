/*
 * Drives the home tab: it inflates the layout, binds four list adapters, and fetches four server
 * lists (ad banner, hot-sale goods, headline news, sub-areas) through one shared
 * OkHttpClientManager. Each request is sent under the tag TAG, so pull-to-refresh and onDestroy
 * can cancel them all together before re-sending or tearing down. Each response is parsed into a
 * bean list, and the results are copied into field lists that the adapters hold, followed by
 * notifyDataSetChanged. Item clicks open detail or list screens. A city panel (ll_city) lets the
 * user pick an area, which is written to the static Constant.locationCity and
 * Constant.locationCode on confirm.
 */
package com.sylavik.wanan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.CommodityListActivity;
import com.sylavik.wanan.activity.HotInfoDetailActivity;
import com.sylavik.wanan.activity.HotInfoListActivity;
import com.sylavik.wanan.activity.LoginRegActivity;
import com.sylavik.wanan.activity.ScoreShopActivity;
import com.sylavik.wanan.activitynew.CommodityTopActivity;
import com.sylavik.wanan.activitynew.FoodTopActivity;
import com.sylavik.wanan.activitynew.InfoListActivity;
import com.sylavik.wanan.activitynew.NewCommodityListActivity;
import com.sylavik.wanan.activitynew.NewsTopActivity;
import com.sylavik.wanan.activitynew.SellListActivity;
import com.sylavik.wanan.activitynew.TravelActivity;
import com.sylavik.wanan.adapter.CommodityF1Adapter;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.adapter.MenuF1Adapter;
import com.sylavik.wanan.adapternew.CityAdapter;
import com.sylavik.wanan.adapternew.HomeInfoAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.BaseInfoBean;
import com.sylavik.wanan.bean.NewAreaBean;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.bean.PanicCommodityBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.UISizeFix;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseGridView;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment1 extends BaseFragment implements View.OnClickListener {

	private final String TAG = "Fragment1";
	private SwipeRefreshLayout swipe_container;
	private ImageView btn_menu1, btn_menu2, btn_menu3;
	private TextView tv_city;
	private TextView txt_position,confirm;
	/**
	 * True while the area panel ll_city is showing; the open branch of onClick, the confirm case
	 * and onBackPressed each flip it, so it must stay in step with the panel's visibility.
	 */
	private boolean isOpen = false;
	private BaseListView listview;
	private BaseGridView gridview_menu;
	private BaseGridView panic_gridview;

	private AutoScrollViewPager auto_pager;
	private LinearLayout lin_dot;
	private ImagePagerAdapter imageAdapter;
	private MenuF1Adapter menuAdapter;// 首页菜单适配器
	private CommodityF1Adapter panicAdapter;// 热销商品适配器
	private HomeInfoAdapter newsAdapter;// 资讯适配器
	private List<String> imgAddList = new ArrayList<String>();// 广告图片地址
	/**
	 * imgAddList, dotList and adslist are cleared and rebuilt together in dealGetAdsListTask, so
	 * index i in each refers to the same banner page.
	 */
	private List<ImageView> dotList = new ArrayList<ImageView>();
	private List<AdsBean> adslist = new ArrayList<AdsBean>();
	private CityAdapter cityAdapter;// 地区适配器
	private List<PanicCommodityBean> panicList = new ArrayList<PanicCommodityBean>();
	private List<BaseInfoBean> newsList = new ArrayList<BaseInfoBean>();// 资讯列表
	private List<NewAreaBean> areaList = new ArrayList<NewAreaBean>();// 地区列表
	private LinearLayout ll_city;
	private BaseGridView gridview_area;// 地区列表

	@Override
	@SuppressLint("ResourceAsColor")
	public View initView(LayoutInflater inflater) {
		// initData uses the views found here (listview, lin_dot, auto_pager, swipe_container), so
		// it must run after this method.
		view = inflater.inflate(R.layout.fragment1, null);
		httpManager = OkHttpClientManager.getInstance(context);
		swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);
		swipe_container.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Cancels whatever is still pending under TAG, then re-issues all four requests;
				// the spinner is stopped by the panic, news and area callbacks, and never by the
				// ads request.
				httpManager.cancel(TAG);
				getPanicListTask();// 热销商品
				getNewsListTask();// 资讯列表
				getAdsListTask();//获取广告列表
				getAreaListTask();
			}
		});
		// The layout only pulls from the top (PULL_FROM_START), so there is nothing to load here.
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
			}
		});

		gridview_menu = (BaseGridView) view.findViewById(R.id.gridview_menu);

		listview = (BaseListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 资讯
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// position indexes newsList directly, because newsAdapter is built on that
						// same list instance.
						intent = new Intent(context,
								HotInfoDetailActivity.class);
						intent.putExtra("id",
								newsList.get(position).id);
						startActivity(intent);
					}
				});

		btn_menu1 = (ImageView) view.findViewById(R.id.btn_menu1);
		btn_menu1.setOnClickListener(this);
		btn_menu2 = (ImageView) view.findViewById(R.id.btn_menu2);
		btn_menu2.setOnClickListener(this);
		btn_menu3 = (ImageView) view.findViewById(R.id.btn_menu3);
		btn_menu3.setOnClickListener(this);
		UISizeFix.setParams(250, 227, btn_menu1, btn_menu2, btn_menu3);

		tv_city = (TextView) view.findViewById(R.id.btn_right2);
		tv_city.setText(Constant.deaultCity);
		tv_city.setVisibility(View.VISIBLE);

		txt_position = (TextView) view.findViewById(R.id.txt_position);
		txt_position.setText("当前：江西省 万安县 " + Constant.deaultCity);

		confirm = (TextView) view.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		// 设置drawableRight
		Drawable nav_up = getResources().getDrawable(
				R.drawable.home_arrow_down);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so the arrow
		// is given its minimum size first; later swaps use
		// setCompoundDrawablesWithIntrinsicBounds, which sets bounds itself.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		tv_city.setCompoundDrawables(null, null, nav_up, null);
		tv_city.setOnClickListener(this);

		view.findViewById(R.id.btn_left).setVisibility(View.GONE);
		ll_city = (LinearLayout) view.findViewById(R.id.ll_city);
		// Setting any click listener, even null, makes the view clickable, so taps on the panel
		// are consumed instead of reaching the views underneath.
		ll_city.setOnClickListener(null);// 解决穿透
		((TextView) view.findViewById(R.id.tv_title)).setText("智慧万安");

		auto_pager = (AutoScrollViewPager) view.findViewById(R.id.auto_pager);
		// The banner spans the screen width at a 2:1 ratio, e.g. a 1080 px wide screen gives a
		// 1080 x 540 pager.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) auto_pager.getLayoutParams();
		params.width = Save_Value_Static.mScreenWidth;
		params.height = Save_Value_Static.mScreenWidth / 2;
		auto_pager.setLayoutParams(params);
		lin_dot = (LinearLayout) view.findViewById(R.id.lin_dot);
		// 今日头条
		view.findViewById(R.id.lin_shop).setOnClickListener(this);
		// 热销商品
		view.findViewById(R.id.lin_commodity).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		menuAdapter = new MenuF1Adapter(context);
		gridview_menu.setAdapter(menuAdapter);
		gridview_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions 0 to 7 map to fixed screens; any other position does nothing.
				// Only case 2 sets needArea. Cases 2, 4, 5 and 6 pass a NewMenuBean whose flag
				// selects the category in InfoListActivity.
				switch (position) {
				case 0:// 美食
					intent = new Intent(context, FoodTopActivity.class);
					startActivity(intent);
					break;
				case 1:// 穿
					intent = new Intent(context,
							NewCommodityListActivity.class);
					intent.putExtra("classifyName", "穿");
					intent.putExtra("flag", "company.chuan");
					startActivity(intent);
					break;
				case 2:// 住
					intent = new Intent(context, InfoListActivity.class);
					NewMenuBean bean = new NewMenuBean();
					bean.name = "住";
					bean.flag = "company.zhu";
					intent.putExtra("bean", bean);
					intent.putExtra("needArea", true);// 有地区选择
					startActivity(intent);
					break;
				case 3:// 行
					intent = new Intent(context, TravelActivity.class);
					startActivity(intent);
					break;
				case 4:// 休闲娱乐
					intent = new Intent(context, InfoListActivity.class);
					NewMenuBean bean1 = new NewMenuBean();
					bean1.name = "休闲娱乐";
					bean1.flag = "company.xiux";
					intent.putExtra("bean", bean1);
					startActivity(intent);
					break;
				case 5:// 旅游景点
					intent = new Intent(context, InfoListActivity.class);
					NewMenuBean bean2 = new NewMenuBean();
					bean2.name = "旅游景点";
					bean2.flag = "company.lvyou";
					intent.putExtra("bean", bean2);
					startActivity(intent);
					break;
				case 6:// 教育医疗
					intent = new Intent(context, InfoListActivity.class);
					NewMenuBean bean3 = new NewMenuBean();
					bean3.name = "教育医疗";
					bean3.flag = "company.yiliao";
					intent.putExtra("bean", bean3);
					startActivity(intent);
					break;
				case 7:// 头条
					intent = new Intent(context, NewsTopActivity.class);
					startActivity(intent);
					break;
				}
			}
		});

		// The adapters keep references to panicList, newsList and areaList. The deal methods clear
		// and refill these same instances, so the fields must never be reassigned or the adapters
		// would show stale data.
		panicAdapter = new CommodityF1Adapter(context, panicList);
		panic_gridview = (BaseGridView) view.findViewById(R.id.panic_gridview);
		panic_gridview.setAdapter(panicAdapter);

		newsAdapter = new HomeInfoAdapter(context, newsList);
		listview.setAdapter(newsAdapter);
		
		cityAdapter = new CityAdapter(context, areaList);
		gridview_area = (BaseGridView) view.findViewById(R.id.gridview_area);
		gridview_area.setAdapter(cityAdapter);

		gridview_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Enforces single selection: every entry is unchecked, then the tapped one is
				// checked. Nothing is saved here; the choice only takes effect when confirm is
				// tapped.
				for (NewAreaBean bean : areaList) {
					bean.isChecked = false;
				}
				areaList.get(position).isChecked = true;
				cityAdapter.notifyDataSetChanged();
				txt_position.setText("当前：江西省 万安县 "
						+ areaList.get(position).aname);
			}
		});

		// Requests start after all adapters are bound, because their callbacks call
		// notifyDataSetChanged on those adapters.
		getPanicListTask();// 热销商品
		getNewsListTask();// 资讯列表
		getAdsListTask();//获取广告列表
		getAreaListTask();

		panic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 热销商品
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						intent = new Intent(context,
								CommodityDetailActivity.class);
						intent.putExtra("mdf",
								panicList.get(position).mainGoodsMdf);
						startActivity(intent);
					}
				});

	}

	/**
	 * 获取广告列表Task
	 */
	private void getAdsListTask() {
		// requesParam is a shared field, so each task puts a fresh map in it before posting rather
		// than reusing the previous one.
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", "index_top");
		requesParam.put("isGroup", "0");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/ad/getAds.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				// An error whose message is exactly "Socket closed" shows no toast. In the other
				// tasks that same condition also leaves the refresh spinner untouched.
				if (e == null || e.getMessage() == null
						|| !e.getMessage().equals("Socket closed")) {// 不是取消任务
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
	 * 获取广告列表的数据解析
	 * 
	 * @param response
	 */
	protected void dealGetAdsListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// The response is an object with status, showMessage and data. Only status 1 is
			// parsed; a missing status reads as 0 and shows showMessage as a toast.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<AdsBean> list = new ArrayList<AdsBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<AdsBean>>() {
				}.getType();
				List<AdsBean> parsed = gson.<List<AdsBean>> fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// A null or empty result is padded with one default AdsBean, so the banner always
				// has at least one page and dotList.get(0) below always has an element.
				if (list.size() == 0) {
					list.add(new AdsBean());
				}
				if (list.size() > 0) {
					// The whole raw response is kept in a static field of Constant, where code
					// outside this fragment can read it.
					Constant.ads_for_hotinfo = response;
					adslist.clear();
					adslist.addAll(list);
					// Old URLs, dots and dot views are removed before the rebuild; otherwise a
					// refresh would append a second set and break the index alignment with
					// adslist.
					imgAddList.clear();
					dotList.clear();
					lin_dot.removeAllViews();
					for (int i = 0; i < list.size(); i++) {
						imgAddList.add(i, list.get(i).img);
						ImageView img = new ImageView(context);
						img.setPadding(5, 0, 5, 0);
						img.setImageResource(R.drawable.tb1);
						lin_dot.addView(img);
						dotList.add(img);
					}
					// With a single page, swiping is turned off on the pager.
					if (imgAddList.size() == 1) {// 只有一张广告时禁止滚动
						auto_pager.setNoScroll(true);
					}
					// The first page starts selected; later dots are switched by
					// MyOnPageChangeListener.
					dotList.get(0).setImageResource(R.drawable.tb2);
					initViewPager();

					// initViewPager has already started auto-scroll. With more than one page it is
					// restarted with a 1000 ms delay and the dots are shown; with one page the
					// dots are hidden and scrolling is stopped.
					if (list.size() > 1) {
						// 显示广告控件
						auto_pager.setVisibility(View.VISIBLE);
						lin_dot.setVisibility(View.VISIBLE);
						auto_pager.startAutoScroll(1000);
					} else {
						auto_pager.setVisibility(View.VISIBLE);
						lin_dot.setVisibility(View.GONE);
						auto_pager.stopAutoScroll();
					}
				} else {// 隐藏广告控件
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

	@Override
	public void refresh(Bundle savedInstanceState) {
		// 当前城市刷新
		tv_city.setText(Constant.locationCity);
		txt_position.setText("当前：江西省 万安县 " + Constant.locationCity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_shop:// 今日头条
			intent = new Intent(context, HotInfoListActivity.class);
			intent.putExtra("title", "今日头条");
			intent.putExtra("flag", "NONE");
			startActivity(intent);
			break;
		case R.id.btn_menu1:
			intent = new Intent(context, CommodityTopActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_menu2:
			intent = new Intent(context, SellListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_right2:// 地区选择
			if (!isOpen) {// 打开
				isOpen = !isOpen;
				// Opening the panel resets the selection to match the current city: only an entry
				// whose aname equals Constant.locationCity is checked. If none matches, nothing is
				// checked and confirm leaves the city unchanged.
				txt_position.setText("当前：江西省 万安县 " + Constant.locationCity);
				for(NewAreaBean areaBean:areaList){
					if (areaBean.aname.equals(Constant.locationCity)) {// 选中默认位置
						areaBean.isChecked = true;
					}else{
						areaBean.isChecked = false;
					}
				}
				cityAdapter.notifyDataSetChanged();
				ll_city.setVisibility(View.VISIBLE);
				ll_city.setAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_in));
				tv_city.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.home_arrow_up, 0);
			} else {
				isOpen = !isOpen;
				ll_city.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.fade_out));
				ll_city.setVisibility(View.GONE);
				tv_city.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.home_arrow_down, 0);
			}
			break;
		case R.id.btn_menu3:// 积分商城
			// isLogin opens the login screen itself when it returns false, so this case only
			// handles the logged-in path.
			if (isLogin()) {
				intent = new Intent(context, ScoreShopActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.lin_commodity:// 热销商品
			intent = new Intent(context, CommodityListActivity.class);
			intent.putExtra("classifyName", "热销商品");
			intent.putExtra("isSpecAct", true);
			startActivity(intent);
			break;
		case R.id.confirm:// 确认所选地区
			for (NewAreaBean bean : areaList) {
				// The first checked entry wins. The all-areas entry added in dealGetAreaListTask,
				// at index 0, would set locationCity to its name and locationCode to its id.
				if (bean.isChecked) {
					Constant.locationCity = bean.aname;
					tv_city.setText(Constant.locationCity);
					txt_position.setText("当前：江西省 万安县 " + Constant.locationCity);
					Constant.locationCode = bean.id; // 重新定位城市Code
					break;
				}
			}
			// Closes the panel with the same steps as the close branch above, flipping isOpen back
			// to false.
			isOpen = !isOpen;
			ll_city.setAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_out));
			ll_city.setVisibility(View.GONE);
			tv_city.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.home_arrow_down, 0);
			break;
		}
	}

	/**
	 * 获取热销商品列表Task
	 */
	private void getPanicListTask() {
		// showProgress is called by three tasks but not by the ads task; each callback of these
		// three calls hideProgress.
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", "rxtj");
		requesParam.put("page", "1");
		requesParam.put("pageSize", "4");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/promotions/getSpecialActiv.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null
						|| !e.getMessage().equals("Socket closed")) {// 不是取消任务
					ToastShow.getInstance(context).show(R.string.net_error);
					// The refresh and load indicators are stopped only together with the error
					// toast, not for a "Socket closed" error.
					swipe_container.setRefreshing(false);
					swipe_container.setLoading(false);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetPanicListTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * 获取热销商品列表的数据解析
	 * 
	 * @param response
	 */
	protected void dealGetPanicListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<PanicCommodityBean> list = new ArrayList<PanicCommodityBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<PanicCommodityBean>>() {
				}.getType();
				List<PanicCommodityBean> parsed = gson
						.<List<PanicCommodityBean>> fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// The list is always cleared on status 1, so an empty result empties the grid
				// rather than keeping the old items.
				panicList.clear();
				if (list.size() > 0) {
					panicList.addAll(list);
				}
				panicAdapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// The indicators are stopped after both a successful parse and a non-1 status, and in
			// the catch block for malformed JSON.
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * 获取资讯列表Task
	 */
	private void getNewsListTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("page", "1");// 当前页
		// Same flow as getPanicListTask, sending the news request and passing its result to
		// dealGetNewsListTask.
		requesParam.put("pageSize", "3");// 每页显示3条
		requesParam.put("flag", "jrtt");// 首页热点
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/article/getTodayHeadLineInfo.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null
						|| !e.getMessage().equals("Socket closed")) {// 不是取消任务
					ToastShow.getInstance(context).show(R.string.net_error);
					swipe_container.setRefreshing(false);
					swipe_container.setLoading(false);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetNewsListTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * 获取资讯列表的数据解析
	 * 
	 * @param response
	 */
	protected void dealGetNewsListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<BaseInfoBean> list = new ArrayList<BaseInfoBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<BaseInfoBean>>() {
				}.getType();
				List<BaseInfoBean> parsed = gson.<List<BaseInfoBean>> fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// Cleared on each status-1 response, so the news list shows exactly the latest
				// page of results.
				newsList.clear();
				if (list.size() > 0) {
					newsList.addAll(list);
				}
				newsAdapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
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
	public void onDestroy() {
		// Drops any requests still pending under TAG before the fragment goes away.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	/**
	 * 判断用户是否已经登录,登录跳转
	 * 
	 * @return 是否已经登陆
	 */
	public boolean isLogin() {
		// A missing or empty "uid" preference counts as logged out: a toast is shown,
		// LoginRegActivity is started, and false is returned.
		if (TextUtils.isEmpty(PreferenceUtil.readStr(context, "uid"))) {
			ToastShow.getInstance(context).show("请先登录");
			intent = new Intent(context, LoginRegActivity.class);
			startActivity(intent);
			return false;
		}
		return true;
	}

	private void initViewPager() {
		ImageView imgView = new ImageView(context);
		// The adapter reads imgAddList, shows icon_loading while images load, and loops without
		// end; a tap on a page calls intentToDetail on the adslist entry at that position.
		imageAdapter = new ImagePagerAdapter(context,imgAddList,R.drawable.icon_loading,
				new PagerClickCallback() {
					@Override
					public void onClick(int position) {
						adslist.get(position).intentToDetail(context);
					}
				}).setInfiniteLoop(true);
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置图片滚动的时间
		auto_pager.setInterval(5000); // 5秒钟
		// Starts scrolling with the interval set above. setAutoScrollDurationFactor(5) scales how
		// long each slide animation takes, not how often pages change.
		auto_pager.startAutoScroll();
		auto_pager.setAutoScrollDurationFactor(5);
		auto_pager.setCurrentItem(0);
		// 滑动广告时暂停下拉刷新
		auto_pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Swipe-to-refresh is turned off while the finger moves on the banner and turned
				// back on at ACTION_UP or ACTION_CANCEL, so a drag on the banner does not start a
				// refresh.
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					swipe_container.setEnabled(false);
					break;
				case MotionEvent.ACTION_UP:
					swipe_container.setEnabled(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					swipe_container.setEnabled(true);
					break;
				}
				// Returning false lets the pager still receive every touch event.
				return false;
			}
		});
	}

	/**
	 * 定义内部类,监听滑动停留的位置
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				// With infinite looping the pager reports positions past the list size, so the
				// position is taken modulo the page count: with 3 ads, position 7 gives 7 % 3 = 1,
				// so dot 1 gets tb2 and the rest get tb1.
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
	
	/**
	 * 获取地区列表Task
	 */
	private void getAreaListTask() {
		// Same request-and-callback pattern as the other tasks, here filtered by the area flag,
		// with the result going to dealGetAreaListTask.
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", "360828");//万安县代码
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/area/getAreaByFlag.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null
						|| !e.getMessage().equals("Socket closed")) {// 不是取消任务
					ToastShow.getInstance(context).show(R.string.net_error);
					swipe_container.setRefreshing(false);
					swipe_container.setLoading(false);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetAreaListTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * 获取地区列表的数据解析
	 * 
	 * @param response
	 */
	protected void dealGetAreaListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<NewAreaBean> list = new ArrayList<NewAreaBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<NewAreaBean>>() {
				}.getType();
				List<NewAreaBean> parsed = gson.<List<NewAreaBean>> fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				areaList.clear();
				//默认选中
				NewAreaBean all = new NewAreaBean("0","全部", "0",true);
				areaList.add(all);
				if (list.size() > 0) {
					areaList.addAll(list);
				}
				cityAdapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}


	@Override
	public boolean onBackPressed() {
		// Returns true when the back press is used up by closing the open area panel; otherwise
		// the base fragment decides.
		boolean isDeal = true;
		if (isOpen) {
			isOpen = !isOpen;
			ll_city.setAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_out));
			ll_city.setVisibility(View.GONE);
			tv_city.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.home_arrow_down, 0);
		} else {
			isDeal = super.onBackPressed();
		}
		return isDeal;
	}
}

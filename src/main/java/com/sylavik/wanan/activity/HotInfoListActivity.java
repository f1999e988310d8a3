/*
 * Shows a paged list of articles, either split into server-defined category tabs or, when the
 * "flag" extra is "NONE", as a single headline list. onCreate runs initView to wire the refresh,
 * load-more and item-click listeners, then initData either loads the list at once or fetches the
 * categories, whose handler builds the tab strip and loads the first category. getInfoListTask
 * sends the current page and category, and dealGetInfoListTask appends the results to biblist and
 * advances page. page, type and biblist are reset together on pull-to-refresh and on a tab switch.
 * Requests are tagged with TAG or with a category id, so the activity can cancel them on a tab
 * change and in onDestroy.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.adapter.InfoAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.BaseInfoBean;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.HotInfoSearchManager;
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

/**
 *	Description: 资讯列表页面
 */
public class HotInfoListActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = "HotInfoListActivity";
	
	/**
	 * Categories from the server; index i here matches index i in menuList and the integer tag on
	 * that tab view.
	 */
	private List<GeneralBean> gblist = new ArrayList<GeneralBean>();
	
	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;
	private RelativeLayout rel_menu;
	private LinearLayout page1;
	private BaseListView listview;
	private SwipeRefreshLayout swipe_container;
	private InfoAdapter adapter;
	/**
	 * Backing list shared with the InfoAdapter; each successful page is appended to it.
	 */
	private List<BaseInfoBean> biblist = new ArrayList<BaseInfoBean>();
	private ArrayList<RelativeLayout> menuList;
	/**
	 * Next page to request: starts at 1, grows only after a non-empty page arrives, and is set
	 * back to 1 on refresh and on a tab switch.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Id of the selected category, also used as the request tag; in the "NONE" path it is never
	 * assigned and stays null.
	 */
	private String type;
	private ImageButton btn_right;
	/**
	 * "NONE" selects the headline list with no tabs and no search button; any other value is sent
	 * with the category request.
	 */
	private String flag;
	
	private AutoScrollViewPager auto_pager;

	private LinearLayout lin_dot;
	/**
	 * imgAddList and dotList are parallel: one indicator dot is added per carousel image.
	 */
	private List<String> imgAddList = new ArrayList<String>();
	private List<ImageView> dotList =new ArrayList<ImageView>();
	
	private List<AdsBean> adslist = new ArrayList<AdsBean>();
	private ImagePagerAdapter imageAdapter;
	private int inPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotinfo);
		httpManager=OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		
		setText(R.id.tv_title, getIntent().getStringExtra("title"));
		flag =getIntent().getStringExtra("flag");
		// A missing extra becomes an empty string so the later flag.equals calls cannot throw.
		if(flag==null)flag="";
		setOnClick(R.id.btn_left, this); 
		setOnClick(R.id.btn_right, this);
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setImageResource(R.drawable.classify23);
		btn_right.setOnClickListener(this);
		if(flag.equals("NONE"))btn_right.setVisibility(View.GONE);
		page1 = (LinearLayout) findViewById(R.id.page1);
		listview = (BaseListView) findViewById(R.id.listview);
		
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Load-more keeps the current page, so the next page is fetched and appended to what is
		// shown.
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			
			@Override
			public void onLoad() {
				getInfoListTask(type);
			}
		});
		
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The list is cleared and redrawn before the request so old rows vanish at once,
				// and page goes back to 1 so the first page is fetched again.
				biblist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getInfoListTask(type);
			}
		});
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);
		
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Items with openType 20 open their openUrl in a web view, wrapped in an
					// AdsBean; every other item sends its id to the detail screen.
					if(biblist.get(position).openType==20){
						AdsBean adb = new AdsBean();
						intent = new Intent(context, SingleWebviewActivity.class);
						adb.url=biblist.get(position).openUrl;
						adb.title = "新闻详情";
						intent.putExtra("adb", adb);
						startActivity(intent);
					}
					else{
						intent = new Intent(context, HotInfoDetailActivity.class);
						intent.putExtra("id", biblist.get(position).id);
						startActivity(intent);
					}
				}
			});
		
		
		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		
		// 为自动轮播设置宽、高
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager.getLayoutParams();
		// The carousel is kept at a 2:1 ratio, e.g. a 1080 px wide screen gives a 1080 x 540
		// pager.
		p.width =  Save_Value_Static.mScreenWidth;
		p.height = Save_Value_Static.mScreenWidth/2;
		auto_pager.setLayoutParams(p);

		lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
		
	}

	private void initNav() {
		rel_menu.setVisibility(View.VISIBLE);
		menuList = new ArrayList<RelativeLayout>();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The first iteration sets type and starts loading that category, so the tab shown as
		// selected and the loaded list agree.
		for (int i = 0; i < gblist.size(); i++) {
			if (i == 0) {
				type = gblist.get(i).id;
				getInfoListTask(type);
			}
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_topmenu, null);
			TextView tv_menu = (TextView) layout.findViewById(R.id.tv_menu);
			ImageView img_menu = (ImageView) layout.findViewById(R.id.img_menu);
			tv_menu.setText(gblist.get(i).cname);	// 设置菜单名称
			
			if(i == 0){	// 选中
				tv_menu.setTextColor(getResources().getColor(R.color.blueds));
				img_menu.setVisibility(View.VISIBLE);
			}else{	
				tv_menu.setTextColor(getResources().getColor(R.color.grey3));
				img_menu.setVisibility(View.GONE);
			}
			
			tv_menu.setTextSize(12);
			tv_menu.setGravity(Gravity.CENTER);
			// Up to four tabs share the screen width, and more than four overflow into the scroll
			// view; e.g. 3 tabs on 1080 px give 360 each, 6 tabs give 270 each (1620 px in total,
			// scrollable).
			float width = Save_Value_Static.mScreenWidth / ((gblist.size() > 4) ? 4 : gblist.size());
			hsv_content.addView(layout, (int) width, RelativeLayout.LayoutParams.MATCH_PARENT);

			layout.setOnClickListener(this);
			// The integer tag is how onClick tells a tab apart from the title bar buttons.
			layout.setTag(i);
			menuList.add(layout);
		}
	}
	/**
	 * 轮播的view
	 */
	private void initViewPager() {

		ImageView imageView = new ImageView(context);
		// The adapter loops, so pager positions can exceed the image count; onPageSelected maps
		// them back with a modulo.
		imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading,new PagerClickCallback() {
			
			@Override
			public void onClick(int position) {
				adslist.get(position).intentToDetail(context);
			}
		}).setInfiniteLoop(true);


		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		auto_pager.setInterval(5000);
		auto_pager.startAutoScroll();
		auto_pager.setAutoScrollDurationFactor(5);
		auto_pager.setCurrentItem(0);
		// While the carousel is being dragged, pull-to-refresh is turned off so a horizontal swipe
		// cannot start a refresh; it is turned back on at touch up or cancel. Returning false
		// leaves the event for the pager.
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
                 default:
                    break;
                }
                return false;
            }
        });
	
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				// e.g. with 3 images, page position 7 gives 7 % 3 = 1, so dot 1 is highlighted and
				// the others are dimmed.
				if (position%imgAddList.size()==i) {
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
	protected void initData() {
		adapter = new InfoAdapter(context, biblist);
		listview.setAdapter(adapter);
		// The headline path skips the category request and loads directly; getInfoListTask then
		// ignores the category id.
		if(flag.equals("NONE")){
			adapter = new InfoAdapter(context, biblist);
			listview.setAdapter(adapter);
			showProgress();
			getInfoListTask(type);
		}
		else 
			getTypeMenuTask();
		// 自动轮播隐藏
		auto_pager.setVisibility(View.GONE);
		lin_dot.setVisibility(View.GONE);
		auto_pager.setNoScroll(true);
		auto_pager.stopAutoScroll();
		
	
	}

	@Override
	public void onClick(View v) {
		// Only tab views carry a tag; the buttons have none and fall through to the id switch.
		if(v.getTag()!=null && !TextUtils.isEmpty(v.getTag().toString())){
			selectNav((Integer)v.getTag());
		}else{
			switch (v.getId()) {
			case R.id.btn_left:
				onBackPressed();
				break;
			case R.id.btn_right:
				intent = new Intent(context, SearchListActivity.class);
				intent.putExtra("bean", HotInfoSearchManager.class.getName());
				// The search screen receives the id of the selected category.
				intent.putExtra("type", type);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	private void selectNav(int position){
		// Scrolls so the tab's midpoint sits at the centre of the strip, which is the screen width
		// less 30dp; e.g. left 810, width 270 gives midpoint 945, and with a 1080 px screen and
		// 30dp = 90 px, 945 - 990/2 = 450.
		int leftPadding = menuList.get(position).getLeft() + menuList.get(position).getWidth() / 2;
		int scrollLeft = leftPadding - (Save_Value_Static.mScreenWidth - WindowUtil.dp2px(context,30))/2;
		hsv_view.smoothScrollTo(scrollLeft, 0);

		// Tapping the tab already selected only recentres it; nothing is reloaded.
		if (!gblist.get(position).id.equals(type)) {
			for (int i = 0; i < menuList.size(); i++) {
				if (i == position) {
					((TextView) menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.blueds));
					((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.VISIBLE);
				}else {
					((TextView) menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.grey3));
					((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.GONE);
					// Requests tagged with other category ids are cancelled, so a late reply
					// cannot be appended to the new category's list.
					httpManager.cancel(gblist.get(i).id);	// 取消其他类型的请求
				}
			}
			this.type = gblist.get(position).id;
			this.biblist.clear();
			page=1;
			showProgress();
			// A fresh adapter over the same cleared list resets the list view before the new page
			// arrives.
			adapter = new InfoAdapter(context, biblist);
			listview.setAdapter(adapter);
			getInfoListTask(type);
		}
	}
	
	private void getTypeMenuTask() {

		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", flag);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/article/listArtClassifys.do", new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
	                    hideProgress();
						// A failure whose message is "Socket closed" shows no toast; any other
						// failure shows the network error.
						if(e ==null || e.getMessage()==null || !e.getMessage().equals("Socket closed"))
							ToastShow.getInstance(context).show(R.string.net_error);
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
	                    hideProgress();
						dealGetTypeMenuTask(response);
					}}, requesParam, TAG);
	}
	
	@SuppressWarnings("unchecked")
	private void dealGetTypeMenuTask(String json) {
		
		try {
			JSONObject obj = new JSONObject(json);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// status 1 means success; for any other status the server's showMessage text is shown.
			if(code==1){
				String data=obj.optString("data");
				gblist.clear();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<GeneralBean>>() {}.getType();
				List<GeneralBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					gblist.addAll(parsed);
				}

				// Two or more categories build the tab strip; exactly one hides the strip and
				// loads that category; none shows a "no data" toast.
				if(gblist.size()>1){
					initNav();
				}else if(gblist.size()==1){
					rel_menu.setVisibility(View.GONE);
					type = gblist.get(0).id;
					getInfoListTask(type);	
				}else{
                    ToastShow.getInstance(context).show("没有数据");
                }
			}else {
				ToastShow.getInstance(context).show(message);
			}

			// The refresh and load-more indicators are stopped on every outcome, including
			// unparsable JSON.
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		}
	}
	
	/**
	 * 根据gblist中具体类型id获取资讯列表信息
	 */
	private void getInfoListTask(final String tag) {
		requesParam = new HashMap<String, String>();
		// Paging values and the location code go as strings; page is the next page to fetch.
		requesParam.put("page", page+"");
		requesParam.put("pageSize",pageSize+"");
		requesParam.put("areaId ", Constant.locationCode);
		String url;
		// The headline path uses its own endpoint with a fixed flag, while the category path sends
		// classifyId.
		if(flag.equals("NONE")){
			url = "http://203.0.113.1/wisdomWanan/app/article/getTodayHeadLineInfo.do";
			requesParam.put("flag", "jrtt");
		}
		else {
			requesParam.put("classifyId", tag);
			url = "http://203.0.113.1/wisdomWanan/app/article/listArticle.do";
		}
		// The request is tagged with the category id so selectNav and onDestroy can cancel it by
		// that id.
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
	                    hideProgress();
                        if(e ==null || e.getMessage()==null || !e.getMessage().equals("Socket closed"))
                            ToastShow.getInstance(context).show(R.string.net_error);
                        // The indicators are also stopped on failure so the list does not stay in
                        // a loading state.
                        swipe_container.setRefreshing(false);
                        swipe_container.setLoading(false);
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
	                    hideProgress();
						dealGetInfoListTask(response);
					}}, requesParam, tag);
		

	}
	
	@SuppressWarnings("unchecked")
	private void dealGetInfoListTask(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if(code==1){
				String data=obj.optString("data");
				Gson gson = new Gson();
				List<BaseInfoBean> list = new ArrayList<BaseInfoBean>();
				Type listtype = new TypeToken<ArrayList<BaseInfoBean>>() {}.getType();
				List<BaseInfoBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// page advances only when rows arrive. An empty reply after page 1 means the end
				// of the list, while an empty first page means the category has no items; e.g.
				// after pages 1 and 2 page is 3, and an empty reply keeps it at 3.
				if (list.size() > 0) {
					this.biblist.addAll(list);
					page++;
				} else if (page != 1) {
					ToastShow.getInstance(context).show("没有更多数据");
				}else{
					ToastShow.getInstance(context).show("暂无数据");
				}
				adapter.notifyDataSetChanged();
			}else {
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
		// Auto-scroll is stopped while the screen is paused and restarted with the argument 1000
		// in onResume.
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
		
		// Cancels every request tagged with TAG (the category and ad requests) and then each
		// category-tagged list request.
		httpManager.cancel(TAG);
		
		for (GeneralBean gb : gblist) {
			httpManager.cancel(gb.id);
		}
		
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 获取顶部滚动图
	 */
	
	private void getAdsListTask() {
		// Asks for the ads that fill the top carousel, identified by the "article_top" flag.
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", "article_top");
		requesParam.put("isGroup", "0");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/ad/getAds.do", new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						if(e ==null || e.getMessage()==null || !e.getMessage().equals("Socket closed"))
							ToastShow.getInstance(context).show(R.string.net_error);
					}
	
					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						dealGetAdsListTask(response);
					}}, requesParam, TAG);
	}
	
	@SuppressWarnings("unchecked")
	protected void dealGetAdsListTask(String json) {
		try {
			JSONObject obj = new JSONObject(json);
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
                // An empty ad list is given one blank AdsBean, so the carousel shows a single
                // placeholder page instead of nothing.
                if (list.size() == 0) {
                    list.add(new AdsBean());
                }
				if (list.size() > 0) {
					// The raw response is kept in Constant.ads_for_hotinfo.
					Constant.ads_for_hotinfo=json;
					adslist.clear();
					adslist.addAll(list);
                    for (int i = 0; i < list.size(); i++) {
                        // Each ad adds its image at the matching index and one dimmed dot to the
                        // indicator row.
                        imgAddList.add(i, list.get(i).img);
                        ImageView img = new ImageView(context);
                        img.setPadding(5, 0, 5, 0);
                        img.setImageResource(R.drawable.tb1);
                        lin_dot.addView(img);
                        dotList.add(img);
                    }
					// With one image the pager is not scrollable.
					if (imgAddList.size() == 1) {
						auto_pager.setNoScroll(true);
					}
					
					// The first dot is highlighted to match the pager's start at item 0.
					dotList.get(0).setImageResource(R.drawable.tb2);
					initViewPager();
					// Several images show the dots and start auto-scroll; a single image shows the
					// pager with no dots and no auto-scroll.
					if (list.size() > 1) {
				       // 自动轮播显示
				        auto_pager.setVisibility(View.VISIBLE);
				        lin_dot.setVisibility(View.VISIBLE);
				        auto_pager.startAutoScroll(1000);
					} else {
                        auto_pager.setVisibility(View.VISIBLE);
                        lin_dot.setVisibility(View.GONE);
                        auto_pager.stopAutoScroll();
                    }
				}else{
					// 自动轮播隐藏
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

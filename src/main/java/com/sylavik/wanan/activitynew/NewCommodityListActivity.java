/*
 * Shows a paged grid of commodities, which may be split across a row of category tabs. onCreate
 * reads the category, company and flag extras, and initData then requests the category list for
 * that flag. dealGetMenuTask either builds tabs through initNav or, when no categories come back,
 * loads commodities for the flag itself. The shared fields type (current category flag) and page
 * (next page to fetch) drive every list request, and both are reset when a tab changes or the list
 * is pulled to refresh. Requests are tagged with TAG or a category flag so they can be cancelled
 * on tab switch and in onDestroy.
 */
package com.sylavik.wanan.activitynew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.SearchGridActivity;
import com.sylavik.wanan.adapter.CommodityAdapter;
import com.sylavik.wanan.bean.CommodityBean;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.NewCommoditySearchManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.WindowUtil;
import com.sylavik.wanan.view.BaseGridView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCommodityListActivity extends BaseActivity implements View.OnClickListener {
	
	private final String TAG = NewCommodityListActivity.class.getSimpleName();
	
	private ImageButton btn_left, btn_right;
	private TextView tv_title;
	private SwipeRefreshLayout swipe_container;
	private BaseGridView gridview_shop;
	private CommodityAdapter adapter;
	/**
	 * Backing list of the adapter; it is cleared and appended in place, so the grid only reflects
	 * changes after notifyDataSetChanged.
	 */
	private List<CommodityBean> cbList = new ArrayList<CommodityBean>();
	/**
	 * page is 1-based and goes up only when a response brings at least one item, so an empty or
	 * failed load asks for the same page again on the next pull-up.
	 */
	private int page = 1,pageSize = 10;
	private String classifyId = "";
	private String classifyName = "";
	private String sort = "0_0";
	private String attrId = "";
	private String companyId;
	/**
	 * Flag of the selected category, sent as classifyFlag; it stays null until dealGetMenuTask
	 * sets it.
	 */
	private String type;
	
	/**
	 * Categories in tab order; an index here matches the index in menuList and the Integer tag on
	 * the tab view.
	 */
	private List<NewMenuBean > gblist1 = new ArrayList<NewMenuBean >();
	private List<GeneralBean> gblist2 = new ArrayList<GeneralBean>();
	
	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;
	private RelativeLayout rel_menu;
	private ArrayList<RelativeLayout> menuList;
	private NewMenuBean bean;
	/**
	 * Taken from the bean when one was passed, otherwise from the flag extra; used for the
	 * category request and as the fallback type when no categories exist.
	 */
	private String flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_commodity_list);
		
		httpManager = OkHttpClientManager.getInstance(context);
		classifyId = getIntent().getStringExtra("classifyId");
		classifyName = getIntent().getStringExtra("classifyName");
		companyId = getIntent().getStringExtra("companyId");
		bean = (NewMenuBean) getIntent().getSerializableExtra("bean");
		if(bean!=null){
			flag = bean.flag;
		}else{
			flag= getIntent().getStringExtra("flag");
		}
		// initView must run first, because initData attaches the adapter to gridview_shop, which
		// initView looks up.
		initView();
		initData();
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setImageResource(R.drawable.classify23);
		btn_right.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		//refresh
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds,R.color.green,R.color.orangered,R.color.white);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The list is emptied and page reset before fetching, so the refreshed first page
				// replaces the old items instead of appending to them.
				cbList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getCommodityListTask(type);
			}
			
		});
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// page is not reset here, so the next page for the current type is appended to
				// cbList.
				getCommodityListTask(type);
			}
		});
		
		gridview_shop = (BaseGridView) findViewById(R.id.gridview_shop);
		gridview_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                intent = new Intent(context, CommodityDetailActivity.class);
				// position indexes cbList directly, which holds because the adapter is built on
				// this same list.
				intent.putExtra("mdf",cbList.get(position).mainGoodsMdf);
				intent.putExtra("id", cbList.get(position).id);
                // When the screen was opened for a classifyId, the detail screen is told not to
                // show the shop.
                if(!TextUtils.isEmpty(classifyId))
                    intent.putExtra("isShowShop", false);
                startActivity(intent);
            }
        });
		
		if(TextUtils.isEmpty(classifyName)){
			tv_title.setText("掌上商城");
		}else{
			tv_title.setText(classifyName);
		}
	}

	@Override
	protected void initData() {
		httpManager = OkHttpClientManager.getInstance(context);
		adapter = new CommodityAdapter(context, cbList);
		gridview_shop.setAdapter(adapter);
		showProgress();
		// Starts the request chain; the progress shown here is hidden by the menu callback on
		// error or by the list callback later.
		getMenuTask();
		
		gblist2.clear();
		// Each entry pairs a sort code with its label.
		gblist2.add(new GeneralBean("0_0", "智能排序"));
		gblist2.add(new GeneralBean("1_1", "销量降序"));
		gblist2.add(new GeneralBean("2_0", "价格升序"));
		gblist2.add(new GeneralBean("2_1", "价格降序"));
		gblist2.add(new GeneralBean("3_1", "评价降序"));
	}
	
	@Override
	public void onClick(View v) {
		// Tab views carry their Integer index as a tag (set in initNav) while the two buttons
		// carry none, so the tag tells tab clicks from button clicks.
		if(v.getTag()!=null&&!TextUtils.isEmpty(v.getTag().toString())){
			selectNav((Integer) v.getTag());
		}else{
			switch (v.getId()) {
			case R.id.btn_left:
				onBackPressed();
				break;
			case R.id.btn_right:
				intent = new Intent(context,SearchGridActivity.class);
				intent.putExtra("bean",NewCommoditySearchManager.class.getName());
                // Only type is passed to the search screen, as a string extra; it is null if
                // categories have not loaded yet.
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", type);
				Bundle b = new Bundle();
				Iterator<String> iter = map.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = map.get(key);
					b.putString(key, value);
				}
				intent.putExtras(b);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	private void selectNav(int position) {
		
		// Centres the tapped tab: a tab at left 360 with width 180 has its centre at 450; with a
		// 1080 px screen and 30 dp equal to 90 px, scrollLeft is 450 - 495 = -45, and the scroll
		// view stays at its start.
		int leftPadding = menuList.get(position).getLeft() + (menuList.get(position).getWidth() / 2);
		int scrollLeft = leftPadding - (Save_Value_Static.mScreenWidth - WindowUtil.dp2px(context, 30)) / 2;
		hsv_view.smoothScrollTo(scrollLeft, 0);
		
		// Tapping the tab that is already selected only scrolls; no reload is made.
		if(gblist1.get(position).flag.equals(type))
			return;
		
		for (int i = 0; i < menuList.size(); i++) {
			if(i==position){
				((TextView)menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.blueds));
				((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.VISIBLE);
			}else{
				((TextView)menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.grey3));
				((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.GONE);
				// Each category's list request is tagged with its flag, and the cancel uses the
				// same flag, so pending requests of the other categories are dropped.
				httpManager.cancel(gblist1.get(i).flag);
			}
		}
		
		// The list, page and adapter are reset before the request, so the new category starts from
		// page 1 with an empty grid.
		type = gblist1.get(position).flag;
		cbList.clear();
		page = 1;
		showProgress();
		// A fresh adapter is set over the same cbList, so the grid redraws from the now-empty
		// list.
		adapter = new CommodityAdapter(context, cbList);
		gridview_shop.setAdapter(adapter);
		getCommodityListTask(type);
		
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
		// The category request is tagged with TAG and each list request with its category flag, so
		// both kinds are cancelled before the activity goes away.
		httpManager.cancel(TAG);
		for(int i = 0 ; i < gblist1.size();i++){
			httpManager.cancel(gblist1.get(i).flag);
		}
		super.onDestroy();
	}
	
	
	/**
	 * 获取一级分类Task
	 */
	private void getMenuTask() {
		// requesParam is a shared field that is replaced with a new map for each request.
		requesParam = new HashMap<String, String>();
		requesParam.put("flag",flag);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/company/getCompanyClassFlagList.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// An error whose message is "Socket closed" shows no toast; every other error
				// shows the network error message.
				if (!(e == null) && !(e.getMessage() == null) && e.getMessage().equals("Socket closed")) {
				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				dealGetMenuTask(response);
			}
		}, requesParam, TAG);
	}

	private void dealGetMenuTask(String response) {
		
		try {
			JSONObject obj = new JSONObject(response);
			// Status 1 means success; any other status shows the server's showMessage and hides
			// the progress.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if(code == 1){
				String data = obj.optString("data");
				// A data value of "[]" or an empty string means there are no categories, so type
				// falls back to flag and the list is loaded directly without tabs.
				if(!data.equals("[]") && !data.equals("")){
					gblist1.clear();
					Gson gson = new Gson();  
					Type listtype = new TypeToken<ArrayList<NewMenuBean>>() {}.getType();  
					Collection<? extends NewMenuBean> parsed = gson.fromJson(data, listtype);
					if (parsed != null) {
						gblist1.addAll(parsed);
					}
					// The raw category response is stored in Constant.commodity_classify_list.
					Constant.commodity_classify_list = response;
					type =gblist1.get(0).flag;
				}else{
					type =flag;
				}
				// With categories present, initNav both builds the tabs and requests the first
				// list; otherwise the list for type is requested here.
				if(gblist1.size()>0){
					initNav();
				}else{
					getCommodityListTask(type);
				}
				
			}else{
				hideProgress();
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideProgress();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
		
	}
	
	// 初始化一级导航
	private void initNav() {

		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
		rel_menu.setVisibility(View.VISIBLE);
		// With a single category the tab bar is hidden, but its one tab is still built and its
		// list loaded.
		if (gblist1.size()==1) {
			rel_menu.setVisibility(View.GONE);
		}

		menuList = new ArrayList<RelativeLayout>();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < gblist1.size(); i++) {
			// The first tab becomes the selection, and its list request starts while the tabs are
			// being built.
			if(i==0){
				type =gblist1.get(i).flag;
				getCommodityListTask(type);
			}
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_topmenu,null);
			TextView tv_menu = (TextView) layout.findViewById(R.id.tv_menu);
			ImageView img_menu = (ImageView) layout.findViewById(R.id.img_menu);
			tv_menu.setText(gblist1.get(i).name);
			if(i==0){
				tv_menu.setTextColor(getResources().getColor(R.color.blueds));
				img_menu.setVisibility(View.VISIBLE);
			}else{
				tv_menu.setTextColor(getResources().getColor(R.color.grey3));
				img_menu.setVisibility(View.GONE);
			}
			tv_menu.setTextSize(12);
			tv_menu.setGravity(Gravity.CENTER);
			// The screen width is divided by the tab count capped at 4: 3 tabs on a 1080 px screen
			// get 360 each, and 6 tabs get 270 each, with the rest reached by scrolling; the
			// division is done on ints before conversion to float.
			float width =  Save_Value_Static.mScreenWidth / (gblist1.size()>4?4:gblist1.size());
			hsv_content.addView(layout,(int)width,LayoutParams.MATCH_PARENT);
			layout.setOnClickListener(this);
			// onClick reads this index back to pick the category in selectNav.
			layout.setTag(i);
			menuList.add(layout);
		}

	}
		
	// 获取商品列表Task
	private void getCommodityListTask(String tag) {
		
		requesParam = new HashMap<String, String>();
		// The category flag also serves as the request tag, which lets selectNav and onDestroy
		// cancel it.
		requesParam.put("classifyFlag", tag);
		requesParam.put("page", page+"");
		requesParam.put("pageSize", pageSize+"");
		requesParam.put("areaId ", Constant.locationCode);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/goods/goodsList.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (!(e == null) && !(e.getMessage() == null) && e.getMessage().equals("Socket closed")) {
				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				// Progress is hidden before parsing, so a parse failure still leaves no spinner.
				hideProgress();
				dealGetCommodityListTask(response);
			}
		}, requesParam, tag);
	}
	
	protected void dealGetCommodityListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			
			if (code == 1) {
				String comList="";
				try {
					// A missing data object or goods field throws and is handled as an empty list.
					comList=obj.optJSONObject("data").getString("goods");
				} catch (Exception e) {
					comList="";
				}
				
				if(TextUtils.isEmpty(comList)){
					// On page 1 the toast says there is no data, and on later pages it says there
					// is no more data.
					if(page!=1){
						ToastShow.getInstance(context).show("没有更多数据");
					}else{
						ToastShow.getInstance(context).show("暂无数据");
					}
					//没有更多数据,下拉刷新数据时 加载数据变为空时
					adapter.notifyDataSetChanged();
				}else{
					List<CommodityBean> list = new ArrayList<CommodityBean>() ;
					Gson gson = new Gson();  
					Type listtype = new TypeToken<ArrayList<CommodityBean>>() {}.getType();  
					Collection<? extends CommodityBean> parsed = gson.fromJson(comList, listtype);
					if (parsed != null) {
						list.addAll(parsed);
					}
					// Example: page 1 returns 10 items, so cbList grows to 10 and the next load
					// asks for page 2.
					if(list.size()>0){
						cbList.addAll(list);
						page++;
					}else{
						if(page!=1){
							ToastShow.getInstance(context).show("没有更多数据");
						}else{
							ToastShow.getInstance(context).show("暂无数据");
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// Both the refresh and the load-more indicators are stopped on success and on a server
			// error status; the JSON error path below stops them too.
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		}

	}
}

/*
 * Shows a paged grid of commodities for a category, a promotion, or a fixed special promotion,
 * chosen by Boolean extras read in onCreate. initView wires the refresh, load-more and item-click
 * listeners. initData attaches the adapter and loads the first-level category menu, from
 * Constant.commodity_classify_list when it is cached and from the server otherwise. After the menu
 * parses, one of three list requests runs, and each hands its response to
 * dealGetCommodityListTask, which appends to cbList and advances page. Every request is tagged
 * with TAG so onDestroy can cancel it.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.CommodityAdapter;
import com.sylavik.wanan.bean.CommodityBean;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.CommoditySearchManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseGridView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类商品列表
 */
public class CommodityListActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = CommodityListActivity.class.getSimpleName();
	private ImageButton btn_left, btn_right;
	private TextView tv_title, tv_menu1, tv_menu2;
	private BaseGridView gridview_shop;
	private CommodityAdapter adapter;
	/**
	 * Backing list of the adapter; a refresh clears it and each successful page appends to it, so
	 * grid positions index straight into it.
	 */
	private List<CommodityBean> cbList = new ArrayList<CommodityBean>();
	private SwipeRefreshLayout swipe_container;
	/**
	 * page is the next page to request; it starts at 1 and only rises when a response returns
	 * items, so an empty or failed load asks for the same page again.
	 */
	private int page = 1, pageSize = 10;
	private String classifyId = "", classifyName = "",companyId;//分类id、分类名称、商家id
	/**
	 * Filled from getBooleanExtra with default false, so none is null after onCreate; isSpecAct is
	 * tested before isAct everywhere, so it wins when both are set.
	 */
	private Boolean isAct,needSearch,isSpecAct;//是否是促销类型的商品列表；是否需要搜索;是否是特殊的热销推荐
	/**
	 * sort holds one of the codes listed in gblist2, such as "2_0"; attrId and flag are only sent
	 * by the request that uses them.
	 */
	private String sort = "0_0",attrId="",flag= "";
	/**
	 * gblist1 holds the first-level categories with an "all categories" entry at index 0; gblist2
	 * holds the five sort options.
	 */
	private List<GeneralBean> gblist1 = new ArrayList<GeneralBean>();
	private List<GeneralBean> gblist2 = new ArrayList<GeneralBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_list);
		httpManager = OkHttpClientManager.getInstance(context);
		classifyId = getIntent().getStringExtra("classifyId");
		flag = getIntent().getStringExtra("flag");
		classifyName = getIntent().getStringExtra("classifyName");
		companyId = getIntent().getStringExtra("companyId");
		isAct = getIntent().getBooleanExtra("isAct",false);
		isSpecAct = getIntent().getBooleanExtra("isSpecAct",false);
		needSearch = getIntent().getBooleanExtra("needSearch", false);
		// initView must run first, because initData sets the adapter on gridview_shop, which
		// initView looks up.
		initView();
		initData();
	}	
	@Override
	@SuppressLint("ResourceAsColor")
	protected void initView() {
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setImageResource(R.drawable.classify23);
		btn_right.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// btn_right opens the search screen and is shown only when the caller passed needSearch as
		// true.
		if(needSearch){
			btn_right.setVisibility(View.VISIBLE);
		}else{
			btn_right.setVisibility(View.GONE);
		}
		
		swipe_container = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		// Resource ids are passed here rather than resolved colors; the annotation on initView
		// suppresses the lint warning about that.
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// Refresh empties the list and resets page to 1 before reloading, so the new first
				// page replaces the old results instead of being appended after them.
				cbList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				if(isSpecAct){
					getSpecActCommodityListTask();
				}else if(!isAct){
					getCommodityListTask();
				}else{
					getactCommodityListTask();
				}
			}
        });
        
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener(){
			@Override
			public void onLoad() {
				// Load-more keeps cbList and page as they are, so it requests the page after the
				// last one that returned items.
				if(isSpecAct){
					getSpecActCommodityListTask();
				}else if(!isAct){
					getCommodityListTask();
				}else{
					getactCommodityListTask();
				}
			}
		});
		tv_menu1 = (TextView)findViewById(R.id.tv_menu1);
		tv_menu2 = (TextView)findViewById(R.id.tv_menu2);
		gridview_shop = (BaseGridView) findViewById(R.id.gridview_shop);
		gridview_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes cbList directly; actId is added only for promotion lists
				// (isAct), not for the special list.
				intent = new Intent(context, CommodityDetailActivity.class);
				intent.putExtra("mdf", cbList.get(position).mainGoodsMdf);
				intent.putExtra("id", cbList.get(position).id);
				if(isAct){//促销商品加上促销相关信息
					intent.putExtra("actId", cbList.get(position).act_id);
				}
				startActivity(intent);
			}
		});
		//设置标题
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
		
		// The progress view stays up until a list request responds or fails; dealGetMenuTask hides
		// it only on its failure branches.
		showProgress();
		// The raw menu response is kept in Constant.commodity_classify_list, so once one load
		// succeeds, later screens parse that string and skip the network call.
		if(TextUtils.isEmpty(Constant.commodity_classify_list)){
			getMenuTask();
		}else{
			dealGetMenuTask(Constant.commodity_classify_list);
		}
		
		// Cleared before filling, so the list always ends with exactly these five options.
		gblist2.clear();
		gblist2.add(new GeneralBean("0_0", "智能排序"));
		gblist2.add(new GeneralBean("1_1", "销量降序"));
		gblist2.add(new GeneralBean("2_0", "价格升序"));
		gblist2.add(new GeneralBean("2_1", "价格降序"));
		gblist2.add(new GeneralBean("3_1", "评价降序"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		// classifyId and sort are copied into the Intent as string extras; the "bean" extra
		// carries the CommoditySearchManager class name for SearchGridActivity.
		case R.id.btn_right:
			intent = new Intent(context, SearchGridActivity.class);
			intent.putExtra("bean", CommoditySearchManager.class.getName());
			Map<String,String> map = new HashMap<String, String>();
			map.put("classifyId", classifyId);
			map.put("sort", sort);
			Bundle b = new Bundle();
			Set<String> keySet = map.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				b.putString(key, map.get(key));
			}
			intent.putExtras(b);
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
	public void onDestroy() {
		// Cancels the requests tagged with TAG in postAsyn before the activity is destroyed.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
	/*********************一级菜单列表数据加载********************/	
	private void getMenuTask() {
		// No parameters are sent; the map is still created because postAsyn takes one.
		requesParam = new HashMap<String, String>();
		String url = "http://203.0.113.10/wisdomWanan/app/goods/classifyFirst.do";
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>(){
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// A "Socket closed" error is not shown to the user; any other error, or one
				// without a message, shows the network error toast.
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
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
	/**
	 * Parses the menu response, whether it came from the network or the cache. Status 1 means
	 * success; any other status, including a missing one that optInt reads as 0, shows
	 * showMessage.
	 */
	private void dealGetMenuTask(String response){
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1 ) {
				String data = obj.optString("data");
				gblist1.clear();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<GeneralBean>>(){}.getType();
				List<GeneralBean> parsed = gson.fromJson(data, listtype);
				// Gson returns null for an empty data string, so this check keeps gblist1 empty
				// instead of failing.
				if (parsed != null) {
					gblist1.addAll(parsed);
				}
				// The response is cached only after status 1, so a failed response is never
				// reused.
				Constant.commodity_classify_list = response;
				
				// Added after caching, so the cached string lacks this entry and each parse adds
				// it exactly once.
				gblist1.add(0, new GeneralBean("", "全部分类"));
				// The list load starts only after the menu succeeds; if the menu fails, the list
				// is never requested.
				if(isSpecAct){
					getSpecActCommodityListTask();
				}else if(!isAct){
					getCommodityListTask();
				}else{
					getactCommodityListTask();
				}
			} else {//获取分类列表失败则提示
				hideProgress();
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideProgress();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	/****************商品列表数据加载（普通商家商品列表，平台活动自定义商品列表，热销推荐特殊商品列表）****************************/
	private void getCommodityListTask() {//普通搜索商品列表
		requesParam = new HashMap<String, String>();
		// Optional filters are added only when they are non-empty. page and pageSize are always
		// sent; for example, the second load-more after a full first page sends page=3.
		if (!TextUtils.isEmpty(sort))requesParam.put("sort", sort);//排序方式
		if(!TextUtils.isEmpty(classifyId)){
			requesParam.put("classifyId", classifyId); // 商品分类id
		}
		if(!TextUtils.isEmpty(attrId)){
			requesParam.put("attrId", attrId); // 商品分类属性id
		}
		// companyId is sent under the key shopId.
		if(!TextUtils.isEmpty(companyId))requesParam.put("shopId", companyId);
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		requesParam.put("areaId ", Constant.locationCode);
		
		String url = "http://203.0.113.10/wisdomWanan/app/goods/goodsList.do";
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>(){
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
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
	private void getactCommodityListTask() {//促销活动商品列表
		requesParam = new HashMap<String, String>();
		// flag comes from the intent and is null if the caller did not pass it.
		requesParam.put("flag", flag); // 活动标识
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		
		String url = "http://203.0.113.10/wisdomWanan/app/promotions/getSpecialActiv.do";
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>(){
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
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
	private void getSpecActCommodityListTask() {//特殊促销活动，热销推荐
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		// Same endpoint as the promotion list, but with a fixed flag instead of the one from the
		// intent.
		requesParam.put("flag", "rxtj");
		String url = "http://203.0.113.10/wisdomWanan/app/promotions/getSpecialActiv.do";
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>(){
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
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
	
	/**
	 * Shared by all three list requests. It reads the status, extracts the goods array as a
	 * string, appends the parsed beans, and stops both swipe indicators whether the status was
	 * good or bad or the JSON failed to parse.
	 */
	protected void dealGetCommodityListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String goods ;
				// Promotion responses put the array directly in data, while the normal list nests
				// it under data.goods.
				if(isAct||isSpecAct){
					goods = obj.optString("data");
				}else{
					// Only the normal list reaches this branch, and it expects "data" to be an
					// object. A response without one is treated as an empty page.
					JSONObject data = obj.optJSONObject("data");
					goods = data == null ? "" : data.optString("goods");
				}
				// An empty goods string after page 1 means there is no more data. On page 1 no
				// toast appears and the grid just stays empty.
				if(TextUtils.isEmpty(goods)){
					if(page != 1)ToastShow.getInstance(context).show("没有更多数据");
					adapter.notifyDataSetChanged();
				}else{
					List<CommodityBean> list = new ArrayList<CommodityBean>();
					Gson gson = new Gson();
					Type listtype = new TypeToken<ArrayList<CommodityBean>>(){}.getType();
					List<CommodityBean> parsed = gson.fromJson(goods, listtype);
					if (parsed != null) {
						list.addAll(parsed);
					}
					// page advances only when items arrive: after page 1 returns 10 items, page
					// becomes 2, and an empty page 2 leaves it at 2.
					if(list.size()>0){
						cbList.addAll(list);
						page ++;
					}else{
						if(page != 1)ToastShow.getInstance(context).show("没有更多数据");
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				// A failed status leaves cbList and page unchanged and only shows the server's
				// message.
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
}

/*
 * Lists a shop's goods in a paged grid with pull-to-refresh, load-more and a radio group that
 * picks the sort order. Each fetch posts id, page, pageSize and sortType. Pull-to-refresh and each
 * sort button reset page to 1 and empty cblist before fetching. Load-more reuses the page value
 * that the last non-empty response advanced. Responses are appended to cblist, which the grid
 * adapter shares.
 */
package com.sylavik.wanan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.adapter.CommodityAdapter;
import com.sylavik.wanan.bean.CommodityBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseGridView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment2 extends BaseFragment{
	
	private BaseGridView gridview;
	private CommodityAdapter adapter;
	
	private final String TAG = ShopFragment2.class.getSimpleName();
	
	private List<CommodityBean> cblist = new ArrayList<CommodityBean>();
	
	/**
	 * Sort code sent with every request; the initial "40" is the same code that rb1 selects.
	 */
	private String sortType = "40";

	private int page = 1;
	private int pageSize = 10;
	
	private String id;
	
	private SwipeRefreshLayout swipe_container;
	
	private RadioGroup rg;
	
	public ShopFragment2() {
	}

	/**
	 * The id travels in the argument bundle and is read back in initView.
	 */
	public ShopFragment2(String id){
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_shop2, null);
		id = getArguments().getString("id");
		gridview = (BaseGridView) view.findViewById(R.id.gridview);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {
				intent = new Intent(context, CommodityDetailActivity.class);
				// The position indexes cblist directly because the adapter was built over that
				// same list.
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
				// Restarts from page 1 and empties the grid first, so the new results replace the
				// old ones.
				page = 1;
				cblist.clear();
				adapter.notifyDataSetChanged();
				getCommodityListTask();
			}
		});
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				getCommodityListTask();
			}
		});
		
		rg = (RadioGroup) view.findViewById(R.id.rg);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button differs only in its sort code: rb1 sends "40", rb2 "10", rb3 "20"
				// and rb4 "30". Each one shows progress, unlike pull-to-refresh, and then starts
				// again from page 1 with an empty list.
				switch (checkedId) {
				case R.id.rb1:
					showProgress();
					sortType = "40";
					page = 1;
					cblist.clear();
					adapter.notifyDataSetChanged();
					getCommodityListTask();
					break;
				case R.id.rb2:
					showProgress();
					sortType = "10";
					page = 1;
					cblist.clear();
					adapter.notifyDataSetChanged();
					getCommodityListTask();
					break;
				case R.id.rb3:
					showProgress();
					sortType = "20";
					page = 1;
					cblist.clear();
					adapter.notifyDataSetChanged();
					getCommodityListTask();
					break;
				case R.id.rb4:
					showProgress();
					sortType = "30";
					page = 1;
					cblist.clear();
					adapter.notifyDataSetChanged();
					getCommodityListTask();
					break;
				}
			}
		});
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		httpManager = OkHttpClientManager.getInstance(context);
		adapter = new CommodityAdapter(context, cblist);
		gridview.setAdapter(adapter);
		showProgress();
		getCommodityListTask();
	}

	@Override
	public void refresh(Bundle savedInstanceState) {
	}
	
	private void getCommodityListTask(){
		// A fresh map per call, carrying the current page and sortType at the moment of the
		// request.
		requesParam = new HashMap<String, String>();
		requesParam.put("id",id);
		requesParam.put("page",page+"");
		requesParam.put("pageSize",pageSize+"");
		requesParam.put("sortType",sortType);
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
	 * Status 1 means success, and "data" is parsed with Gson; a null parse counts as empty.
	 * Example: with page 1 and 10 items, cblist grows to 10 and page becomes 2. An empty reply at
	 * page 2 only shows the no-more toast and leaves page at 2. Other statuses show showMessage.
	 * Every path stops both indicators.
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
	
	@Override
	public void onDestroy() {
		// Cancels any request still in flight under this fragment's tag.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

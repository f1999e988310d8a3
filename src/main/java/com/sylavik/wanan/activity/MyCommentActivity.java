/*
 * Shows the user's product comments as a paged list with pull-to-refresh and load-more. refresh()
 * resets page to 1, clears ccblist, builds a new adapter over it and requests the first page.
 * Load-more requests the page that page currently points to. Each successful non-empty reply is
 * appended and page moves on. Tapping a row opens the product detail screen for that comment's
 * goodId.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.MyCommodityCommentAdapter;
import com.sylavik.wanan.bean.CommodityCommentBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.okhttp.OkHttpClientManager.ResultCallback;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;
import com.sylavik.wanan.view.SwipeRefreshLayout.OnLoadListener;
import com.sylavik.wanan.view.SwipeRefreshLayout.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends BaseActivity implements OnClickListener {
	private final String TAG = MyCommentActivity.class.getSimpleName();
	private SwipeRefreshLayout swipe_container;
	private int page = 1, pageSize = 10;
	private List<CommodityCommentBean> ccblist = new ArrayList<CommodityCommentBean>();
	private BaseListView listview;
	private MyCommodityCommentAdapter commodity_adapter;
	private int is_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycomment);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setText(R.id.tv_title, "我的评论");

		listview = (BaseListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						CommodityDetailActivity.class);
				// Rows line up with ccblist, so the tapped position picks the comment whose goodId
				// is passed on.
				intent.putExtra("id", ccblist.get(position).goodId);
				startActivity(intent);
			}
		});
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds, R.color.green,
				R.color.orangered, R.color.white);
		swipe_container.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				getCommodityCommentTask();
			}
		});
		swipe_container.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	@Override
	protected void initData() {
		// The first load goes through refresh(), which also creates and attaches the adapter, so
		// it must run after initView has found the list view.
		refresh();
	}
	
	private void refresh() {
		page = 1;
		ccblist.clear();
		// A new adapter is attached on every refresh, so the list view is rebuilt over the cleared
		// list.
		commodity_adapter = new MyCommodityCommentAdapter(context, ccblist);
		listview.setAdapter(commodity_adapter);
		showProgress();
			getCommodityCommentTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}

	private void getCommodityCommentTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/goods/getMyGoodsCommList.do", new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// A "Socket closed" error shows no toast, but in both cases the spinners are still
				// stopped so the list can be pulled again.
				if (e != null && e.getMessage() != null
						&& e.getMessage().equals("Socket closed")) {
				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealCommodityCommentTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * Status 1 means success: the data array is parsed with Gson, and a null result counts as
	 * empty. A non-empty page is appended and page advances; an empty one shows "no data" on page
	 * 1 or "no more data" after that. Any other status shows the server's showMessage.
	 */
	protected void dealCommodityCommentTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<CommodityCommentBean> list = new ArrayList<CommodityCommentBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<CommodityCommentBean>>() {}
						.getType();
				List<CommodityCommentBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0) {
					ccblist.addAll(list);
					page++;
				} else {
					if (page != 1) {
						ToastShow.getInstance(context).show("没有更多数据");
					} else {
						ToastShow.getInstance(context).show("暂无数据");
					}
				}
				commodity_adapter.notifyDataSetChanged();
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
	protected void onDestroy() {
		// Cancels this screen's tagged requests so their callbacks do not run after it closes.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

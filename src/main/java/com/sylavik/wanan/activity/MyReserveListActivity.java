/*
 * Shows the user's reservations as a paged list with pull-to-refresh and load-more. initData binds
 * a ReserveAdapter to rbList and fetches page 1. Each successful response is appended to rbList,
 * which is cleared first when page is 1, and page advances only when items arrived.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ReserveAdapter;
import com.sylavik.wanan.bean.ReserveBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约列表
 * 
 */
public class MyReserveListActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = MyReserveListActivity.class.getSimpleName();
	private BaseListView listview;
	private SwipeRefreshLayout swipe_container;

	private ReserveAdapter adapter;
	/**
	 * Next page to request. Refresh resets it to 1 without clearing rbList, so the old rows stay
	 * visible until a successful response replaces them.
	 */
	private int page = 1;
	private int pageSize = 10;
	private List<ReserveBean> rbList = new ArrayList<ReserveBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreserve);

		// httpManager must be set before initData, which posts the first request.
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setText(R.id.tv_title, "我的预约");
		setOnClick(R.id.btn_left, this);

		listview = (BaseListView) findViewById(R.id.listview);

		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more posts the current page, which already points past the last non-empty
				// page.
				getReserveListTask();
			}
		});
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getReserveListTask();
			}
		});
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);
	}

	@Override
	protected void initData() {
		adapter = new ReserveAdapter(context, rbList);
		listview.setAdapter(adapter);
		showProgress();
		getReserveListTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * 获取预约列表
	 */
	private void getReserveListTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		// Requests are tagged with this class's simple name from TAG.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/myReservationList.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						swipe_container.setRefreshing(false);
						swipe_container.setLoading(false);
						// No network-error toast is shown for a Socket closed message. A null
						// exception or null message still produces the toast.
						if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetReserveListTask(response);
					}
				}, requesParam, TAG);
	}

	/** 响应数据处理 **/
	private void dealGetReserveListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<ReserveBean> list = new ArrayList<ReserveBean>();
				Type listtype = new TypeToken<ArrayList<ReserveBean>>() {
				}.getType();
				List<ReserveBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// Clearing happens here rather than in onRefresh, so a refresh that fails, returns
				// a non-1 status or cannot be parsed keeps the previous rows.
				if (page == 1) {
					rbList.clear();
				}
				// Page advances only on a non-empty result. An empty page 1 toasts that there is
				// no data; an empty later page toasts that there is no more.
				if (list.size() > 0) {
					rbList.addAll(list);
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
			// Both indicators stop on success and on a non-1 status, whichever one started the
			// request.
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

/*
 * Shows a paged list of promotions inside a swipe container that supports both pull-to-refresh and
 * load-more. The page counter and biblist are shared by all three request paths: initData and
 * refresh ask for page 1, and load-more asks for the current page. dealGetInfoListTask clears the
 * list for page 1, appends non-empty results and advances page, then notifies the adapter and
 * stops both indicators. The hidden right button, if clicked, opens SearchListActivity with the
 * HotInfoSearchManager class name and type as extras.
 */
package com.sylavik.wanan.activitynew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.activity.SearchListActivity;
import com.sylavik.wanan.adapternew.SellItemAdapter;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.bean.SellBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.HotInfoSearchManager;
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

public class SellListActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "SellListActivity";
	private ImageButton btn_right;
	private NewMenuBean menuBean;
	private String type;
	/**
	 * The adapter is built on this same list object, so results are added to it in place and then
	 * announced with notifyDataSetChanged.
	 */
	private List<SellBean> biblist = new ArrayList<SellBean>();
	private BaseListView listview;
	private SellItemAdapter adapter;
	/**
	 * page is the next page to request. It advances only after a non-empty page arrives, so an
	 * empty load-more leaves it unchanged.
	 */
	private int page = 1, pageSize = 10;
	private SwipeRefreshLayout swipe_container;
	private int inPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void initView() {
		menuBean = new NewMenuBean();
		setText(R.id.tv_title, "促销活动");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_right, this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		// The button is hidden here, so its click branch in onClick runs only if the button is
		// shown again.
		btn_right.setVisibility(View.GONE);
		btn_right.setImageResource(R.drawable.classify23);
		btn_right.setOnClickListener(this);
		listview =(BaseListView) findViewById( R.id.listview);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more reuses page, which already points one past the last page that returned
				// items.
				getInfoListTask();
			}
		});
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh requests page 1; the shared list is replaced and the adapter is notified
				// once the response arrives.
				page=1;
				getInfoListTask();
			}
		});
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);
		adapter = new SellItemAdapter(context, biblist);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		getInfoListTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			intent = new Intent(context, SearchListActivity.class);
			intent.putExtra("bean", HotInfoSearchManager.class.getName());
			intent.putExtra("flag", type);
			startActivity(intent);
			break;
		}
	}


	/******************************** 请求数据 ********************************/
	private void getInfoListTask() {
		showProgress();

		requesParam = new HashMap<String, String>();
		requesParam.put("page",page+"");
		requesParam.put("pageSize",pageSize+"");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/promotions/getPromtList.do", 
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// Both indicators are stopped on failure so that either gesture can be
						// tried again.
						swipe_container.setRefreshing(false);
						swipe_container.setLoading(false);
						// A "Socket closed" error is not shown to the user.
						if(e!=null && e.getMessage()!=null && e.getMessage().equals("Socket closed")){
						}else{
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						
						dealGetInfoListTask(response);
					}
				},requesParam,TAG);
	}
	
	private void dealGetInfoListTask(final String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<SellBean> list = new ArrayList<SellBean>();
				// Gson returns null for an empty data string, so the parsed result is copied into
				// list only when present and the size check below is always safe.
				Type listtype = new TypeToken<ArrayList<SellBean>>() {}.getType();
				List<SellBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// Clearing only for page 1 makes a refresh replace the list, while later pages
				// append to it.
				if(page == 1){
					biblist.clear();
				}
				// For example, page 1 returns 10 items, so biblist holds 10 and page becomes 2. If
				// page 2 then returns nothing, the "no more data" toast appears and page stays at
				// 2.
				if(list.size() > 0){
					biblist.addAll(list);
					page++;
				}else{
					if(page != 1){
						ToastShow.getInstance(context).show("没有更多数据");
					}else{
						ToastShow.getInstance(context).show("暂无数据");
					}
				}
				adapter.notifyDataSetChanged();
			}else{
				ToastShow.getInstance(context).show(message);
			}
			// Both indicators stop whatever status came back, so a failed status does not leave a
			// spinner running.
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
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}

/*
 * Shows a paged history of score changes with pull-to-refresh and load-more. initData binds the
 * adapter to srblist and requests page 1. A refresh clears the list and resets page, and a
 * load-more requests the current page. dealRecordTask reads the history array inside the data
 * object, appends it, and advances page only for a non-empty page. It stops the swipe indicators
 * on every parsed outcome. Requests carry TAG so onDestroy can cancel those still pending.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ScoreRecordAdapter;
import com.sylavik.wanan.bean.ScoreRecordBean;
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

public class ScoreShopScoreRecordActivity extends BaseActivity implements View.OnClickListener {
	
	private final String TAG = ScoreShopScoreRecordActivity.class.getSimpleName();
	/**
	 * Shared with the adapter and changed in place, so each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<ScoreRecordBean> srblist = new ArrayList<ScoreRecordBean>();
	private ListView listview;
	private SwipeRefreshLayout  swipe_container;
	private ScoreRecordAdapter adapter;
	/**
	 * Next page to request, starting at 1. It increases only when a response brings at least one
	 * record.
	 */
	private int page = 1,pageSize=10;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		httpManager = OkHttpClientManager.getInstance(context);
		// initView has to run before initData, which attaches the adapter to the listview looked
		// up in initView.
		initView();
		initData();
	}
	
	@SuppressLint("ResourceAsColor")
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setText(R.id.tv_title, "积分记录");
		
		listview = (BaseListView) findViewById(R.id.listview);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColor( R.color.blueds, R.color.green, R.color.orangered, R.color.white);
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				getRecordTask();
			}
		});
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The list is emptied and redrawn first, then page goes back to 1 so the request
				// restarts from the first page.
				srblist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getRecordTask();
			}
		});
		
	}

	protected void initData() {
		adapter = new ScoreRecordAdapter(context, srblist);
		listview.setAdapter(adapter);
		showProgress();
		getRecordTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void  getRecordTask(){
		// Rebuilt on every call from the current page, so after one non-empty page the request
		// sends page=2.
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page+"");
		requesParam.put("pageSize", pageSize+"");
		// The TAG passed here ties the request to onDestroy's cancel call.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/score/getScoreHistory.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
				// Only an error message equal to "Socket closed" is silent. Every other error
				// shows the network-error toast after the indicators are stopped.
				if(e!=null&&e.getMessage()!=null&&e.getMessage().equals("Socket closed")){
					
				}else{
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}
			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealRecordTask(response);
			}
		}, requesParam, TAG);
	}
	
	private void dealRecordTask(String response){
		try {
			JSONObject obj = new JSONObject(response);
			// Any status other than 1, including a missing status read as 0, shows the server's
			// showMessage.
			int code = obj.optInt("status");
			String message =  obj.optString("showMessage");
			if (code == 1) {
				JSONObject dataobj = obj.optJSONObject("data");
				// When data is absent or not an object, history becomes an empty string. Gson then
				// returns null, and the guard below leaves list empty.
				String history = dataobj == null ? "" : dataobj.optString("history");
				Gson gson = new Gson();
				List<ScoreRecordBean> list = new ArrayList<ScoreRecordBean>();
				Type listtype = new TypeToken<ArrayList<ScoreRecordBean>>() {}.getType();
				List<ScoreRecordBean> parsed = gson.fromJson(history, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// With no records, a toast appears only past page 1. page is not advanced, so a
				// later load-more asks for the same page again.
				if(list.size()>0){
					srblist.addAll(list);
					page++;
				}else{
					if(page!=1){
						ToastShow.getInstance(context).show("没有更多数据");
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// Runs after both success and a server-reported failure, so the refresh and load
			// indicators never stay on.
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
		// Cancels requests carrying TAG before the base class tears the activity down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

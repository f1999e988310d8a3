/*
 * Shows a grid of convenience tools fetched from the server, and opens a tapped tool's URL in
 * SingleWebviewActivity. onCreate creates mlist, then initView wires the grid clicks, then
 * initData binds a ToolsAdapter to mlist and sends the request for the current page. The request
 * is tagged with TAG so onDestroy can cancel it. The response handler appends parsed ToolsBean
 * items to mlist, advances page and refreshes the adapter.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ToolsAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.ToolsBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 便民工具
 */
public class ToolsListActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = ToolsListActivity.class.getSimpleName();
	/**
	 * Passed to ToolsAdapter at construction. Responses only append to it and then call
	 * notifyDataSetChanged.
	 */
	private List<ToolsBean> mlist;
	private ToolsAdapter adapter;
	
	private GridView gridview;
	
	/**
	 * One-based page number, raised only after a non-empty page arrives.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_grid);
		mlist = new ArrayList<ToolsBean>();
		httpManager = OkHttpClientManager.getInstance(context);
		// initView must come first because initData uses gridview.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setText(R.id.tv_title, "便民工具");
		gridview = (GridView)findViewById(R.id.gridview);
		
		//设置OnItemclickListener
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//启动SingleWebviewActivity
				Intent intent = new Intent(context, SingleWebviewActivity.class);
				// Only url and the tool name as title are set, so the web screen takes its URL
				// branch unless the URL is empty.
				AdsBean adb = new AdsBean();
				adb.url = mlist.get(position).url;
				adb.title = mlist.get(position).name;
				Bundle b = new Bundle();
				b.putSerializable("adb", adb);
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
	}
	
	@Override
	protected void initData() {
		adapter = new ToolsAdapter(context, mlist);
		gridview.setAdapter(adapter);
		//获取数据
		showProgress();
		getToolsListTask();
	}
	
	/**
	 * 获取工具列表
	 */
	private void getToolsListTask() {
		// Rebuilt on each call, so page and pageSize reflect their current values.
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page+"");
		requesParam.put("pageSize", pageSize+"");
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/tools/listTools.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// The error toast is skipped only when the message is exactly "Socket closed". A
				// null exception or a null message still shows it.
				if(e==null || e.getMessage()==null || ! e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				// Hidden before parsing so that a failing parse still clears the dialog.
				hideProgress();
				dealGetToolsListTask(response);
			}
		}, requesParam, TAG);
	}

	private void dealGetToolsListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// A status of 1 means success. Any other status shows showMessage as a toast.
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<ToolsBean> list = new ArrayList<ToolsBean>();
				Type listtype = new TypeToken<ArrayList<ToolsBean>>() {}.getType();
				// Gson returns null when data is missing, because optString then gives an empty
				// string, so the null check leaves the list empty.
				List<ToolsBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// For example, 10 items on page 1 grow mlist by 10 and set page to 2. An empty
				// first page shows "no data", and an empty later page shows "no more data".
				if (list.size() > 0) {
					mlist.addAll(list);
					page++;
				} else {
					if(page!=1){
						ToastShow.getInstance(context).show("没有更多数据");
					}else{
						ToastShow.getInstance(context).show("没有数据");
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}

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

	@Override
	protected void onDestroy() {
		// Cancels requests sent with this tag before the activity is destroyed.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

/*
 * Shows the second-level product categories under one first-level category. onCreate reads
 * classifyId and companyId from the launching intent, then initView wires the list and initData
 * posts firstClaId to the server while a progress dialog shows. The response fills gblist and
 * rebuilds a SimpleAdapter over it, and tapping a row opens CommodityListActivity with that row's
 * id and name plus the passed-through companyId. Requests carry TAG so onDestroy can cancel them.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityClassifyActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = CommodityClassifyActivity.class.getSimpleName();
	private BaseListView listview;
	private String classifyId;
	private List<GeneralBean> gblist = new ArrayList<GeneralBean>();
	private SimpleAdapter adapter;
	private String companyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_classify);
		httpManager = OkHttpClientManager.getInstance(context);
		classifyId = getIntent().getStringExtra("classifyId");
		companyId = getIntent().getStringExtra("companyId");
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setText(R.id.tv_title, "产品分类");
		listview = (BaseListView) findViewById(R.id.listview);
		
		// position indexes gblist directly, which holds because getData builds one adapter row per
		// gblist entry in the same order.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				intent = new Intent(context, CommodityListActivity.class);
				intent.putExtra("classifyId", gblist.get(position).id);
				intent.putExtra("classifyName", gblist.get(position).cname);
				intent.putExtra("companyId", companyId);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		showProgress();
		// 请求服务器
		getMenuTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}

	/**
	 * Each map carries id and cname, but the adapter binds only cname to tv_name; an empty list
	 * yields no rows.
	 */
	public List<Map<String, String>> getData(List<GeneralBean> list) {
		List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", list.get(i).id);
			map.put("cname",list.get(i).cname);
			mlist.add(map);
		}
		return mlist;
	}
	
	private void getMenuTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("firstClaId", classifyId);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/goods/classifySec.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// The network-error toast is skipped only when the message is exactly
						// "Socket closed"; any other message, or none, shows it.
						if (e==null||e.getMessage()==null||!e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						dealGetMenuTask(response);
						// Runs after dealGetMenuTask whatever the status, so when the server
						// reports an error the list is rebuilt from whatever gblist already held.
						adapter = new SimpleAdapter(context,getData(gblist),R.layout.item_commodity_classify,
								new String[]{"cname"},new int[]{R.id.tv_name});
						listview.setAdapter(adapter);
					}
				}, requesParam, TAG);
	}

	private void dealGetMenuTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// optInt gives 0 for a missing status, so only an explicit 1 counts as success and
			// anything else shows showMessage.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				// The list is replaced rather than appended, so a repeated request does not
				// duplicate rows.
				gblist.clear();
				Gson gson = new Gson();
				java.lang.reflect.Type listtype = new TypeToken<ArrayList<GeneralBean>>() {
				}.getType();
				// A missing data field becomes an empty string, which Gson turns into null, so the
				// null check leaves the list empty instead of throwing.
				List<GeneralBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					gblist.addAll(parsed);
				}

				adapter = new SimpleAdapter(context,getData(gblist),R.layout.item_commodity_classify,
						new String[]{"cname"},new int[]{R.id.tv_name});
				listview.setAdapter(adapter);
				hideProgress();
			} else {
				// 错误返回
				hideProgress();
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideProgress();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	protected void onDestroy() {
		httpManager.cancel(TAG);
		super.onDestroy();
	}

}

/*
 * Shows the user's receipt addresses and routes each row action to a server request. initData
 * binds AddressAdapter to rablist and loads it through getBuyListTask; the adapter reports checks,
 * edits and deletes back through the ReceiptAddressCallback methods. Tapping a row or its edit
 * action opens AddressEditActivity with that row's bean, and the add button opens it with an empty
 * Bundle. Each change, made here or in the edit screen, ends in a "refresh_address" broadcast,
 * which the registered receiver turns into a clear-and-reload of rablist from the server.
 */
package com.sylavik.wanan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.AddressAdapter;
import com.sylavik.wanan.bean.ReceiptAddressBean;
import com.sylavik.wanan.impl.ReceiptAddressCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的地址
 * 
 */

public class AddressListActivity extends BaseActivity implements
		View.OnClickListener, ReceiptAddressCallback {

	private final String TAG = AddressListActivity.class.getSimpleName();
	private AddressAdapter adapter;
	private BaseListView listview;
	/**
	 * This is the same list instance handed to the adapter; it is mutated in place, never
	 * replaced, and each change is followed by notifyDataSetChanged.
	 */
	private List<ReceiptAddressBean> rablist = new ArrayList<ReceiptAddressBean>();
	private LinearLayout lin_add;
	private String checkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		httpManager = OkHttpClientManager.getInstance(context);
		// Order matters: initData needs listview from initView, and the receiver registered last
		// uses adapter.
		initView();
		initData();
		regsterReciver();
	}

	@Override
	protected void initView() {
		// A caller-supplied "title" extra overrides the default heading.
		if(getIntent().getStringExtra("title")==null)	
			setText(R.id.tv_title, "选择收货地址");
		else setText(R.id.tv_title, getIntent().getStringExtra("title"));
		setOnClick(R.id.btn_left, this);
		lin_add = (LinearLayout) findViewById(R.id.lin_add);
		lin_add.setOnClickListener(this);
		listview = (BaseListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(context, AddressEditActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes rablist directly, since the adapter was built on that same
				// list.
				bundle.putSerializable("rab", rablist.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void initData() {
		adapter = new AddressAdapter(context, rablist, this);
		listview.setAdapter(adapter);
		showProgress();
		// The progress dialog is dismissed by either request callback.
		getBuyListTask();

	}

	private void regsterReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_address");
		context.registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_add:
			intent = new Intent(context, AddressEditActivity.class);
			Bundle bundle = new Bundle();
			// The empty Bundle lets the edit screen's getExtras() succeed while yielding no "rab",
			// which puts it in create mode.
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_left:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	// 设为默认地址
	@Override
	public void onCheck(int position) {
		doCheckDefautTask(position);
	}

	// 编辑
	@Override
	public void onEdit(int position) {
		intent = new Intent(context, AddressEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("rab", rablist.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 删除
	@Override
	public void onDelete(int position) {
		doDeleteAddressTask(position);
	}

	private void getBuyListTask() {
		// A fresh empty map; the later default and delete requests add addressId to this same map.
		requesParam = new HashMap<String, String>();
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/address/userAddr.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e != null && e.getMessage() != null
								&& e.getMessage().equals("Socket closed")) {

						} else {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetBuyListTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealGetBuyListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<ReceiptAddressBean> list = new ArrayList<ReceiptAddressBean>();
				Type listtype = new TypeToken<ArrayList<ReceiptAddressBean>>() {
				}.getType();
				Collection<? extends ReceiptAddressBean> parsed = gson
						.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// Appends rather than replaces; reloads clear rablist first, as the receiver does.
				if (list.size() > 0) {
					rablist.addAll(list);
				}
				// Runs even for an empty result, so the list always reflects what rablist now
				// holds.
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sent by this screen after a default change or delete, and by the edit screen after a
			// save or delete. The rows are cleared at once, then refetched.
			if (intent.getAction().equals("refresh_address")) {
				rablist.clear();
				adapter.notifyDataSetChanged();
				showProgress();
				getBuyListTask();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Matches the registration in regsterReciver; cancel then targets the requests posted
		// under TAG.
		unregisterReceiver(receiver);
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	private void doCheckDefautTask(int defaut) {
		showProgress();
		// Writes into the map left by the previous request rather than a new one, so addressId
		// overwrites any earlier value.
		requesParam.put("addressId", rablist.get(defaut).id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/address/defAddr.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e != null && e.getMessage() != null
								&& e.getMessage().equals("Socket closed")) {

						} else {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealCheckDefautTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealCheckDefautTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Success only broadcasts; the receiver in this same activity does the reload, so rows
			// are not edited locally.
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				intent = new Intent("refresh_address");
				sendBroadcast(intent);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	private void doDeleteAddressTask(int delete) {
		showProgress();
		requesParam.put("addressId", rablist.get(delete).id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/address/removeAddressById.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e != null && e.getMessage() != null
								&& e.getMessage().equals("Socket closed")) {

						} else {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealDeleteAddressTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealDeleteAddressTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// As with a default change, the row disappears only when the broadcast-triggered
			// reload returns.
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				intent = new Intent("refresh_address");
				sendBroadcast(intent);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
}

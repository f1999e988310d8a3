/*
 * Shows a points-priced item passed in through the intent, loads the user's default delivery
 * address and exchanges the item in two server calls. onCreate reads the item, fills the views,
 * fetches the default address and registers a receiver that fetches the address again on
 * "refresh_address". Buy needs a loaded address with an id. It first calls the validation
 * endpoint, and only when that returns data true does it post the real exchange with the same
 * parameters. On success the exchange broadcasts "refresh_score" and closes. All requests are
 * tagged with TAG so onDestroy can cancel them.
 */
package com.sylavik.wanan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.ReceiptAddressBean;
import com.sylavik.wanan.bean.ScoreCommodifyBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商品兑换
 */
public class ExchangeActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Serves as the log tag and as the request tag that onDestroy cancels.
	 */
	private final String TAG = ExchangeActivity.class.getSimpleName();
	
	private LinearLayout lin_address;
	private TextView tv_address1,tv_address2,tv_name,tv_score,tv_pricec;
	private ImageView img_head;
	/**
	 * Address parsed from the default-address response. It stays null until that response arrives,
	 * or when the server sends no address, and the buy button refuses to order while it is null.
	 */
	private ReceiptAddressBean rab;
	/**
	 * Item to exchange, read from the "scb" extra. Its name, credit, price, picture and goodsMdf
	 * feed both the views and the order requests.
	 */
	private ScoreCommodifyBean scb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		// Must run before initView, which reads fields of scb straight away, so the activity must
		// be started with a ScoreCommodifyBean under "scb".
		scb = (ScoreCommodifyBean)getIntent().getSerializableExtra("scb");
		
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
		// Registered here and unregistered in onDestroy, so the address reloads for the whole life
		// of the screen.
		regsterReciver();
	}

	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);setOnClick(R.id.btn_buy, this);
		setText(R.id.tv_title, "立即兑换");
		lin_address = (LinearLayout) findViewById(R.id.lin_address);
		lin_address.setOnClickListener(this);
		tv_address1 = (TextView) findViewById(R.id.tv_address1);
		tv_address2 = (TextView) findViewById(R.id.tv_address2);
		img_head = (ImageView) findViewById(R.id.img_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_pricec = (TextView) findViewById(R.id.tv_pricec);
		// setFlags replaces every paint flag with strike-through alone, which drops anti-aliasing,
		// so the next line turns it back on.
		tv_pricec.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
		tv_pricec.getPaint().setAntiAlias(true);
		tv_name.setText(scb.goodsName);
		// Shows the point cost with a unit suffix, e.g. credit 500 is shown as "500分".
		tv_score.setText(scb.credit+"分");
		tv_pricec.setText("￥"+scb.price);
		Glide.with(context).load(scb.pic)
		.placeholder(R.drawable.icon_loading)
		.error(R.drawable.icon_loading)
		.into(img_head);
	}

	@Override
	protected void initData() {
		showProgress();
		getDefautAdressTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_address:
			// The address list runs on top of this screen. A changed address reaches this screen
			// only through the "refresh_address" broadcast that the receiver handles.
			intent = new Intent(context, AddressListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_buy:
			// Blocks ordering both when no address has loaded and when the loaded address has no
			// id, because the id is sent as addressId.
			if(rab==null||rab.id==null){
				ToastShow.getInstance(context).show("请选择收货地址");
				return;
			}
			
			// Starts with the validation request. The exchange itself is only posted from
			// dealDoSubmitOrderTask2.
			doSubmitOrderTask2();
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
		
	}
	
	private void getDefautAdressTask() {
		showProgress();
		
		final String url = "http://203.0.113.1/wisdomWanan/app/address/userDefaultAddr.do";
		// A fresh empty map, so this request sends no parameters of its own.
		requesParam = new HashMap<String, String>();

		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// An error whose message is exactly "Socket closed" is dropped without a toast.
				// Any other error, or one with no message, shows the network-error toast.
				if (e == null || e.getMessage() == null
						|| !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetDefautAdressTask(response);
			}

		}, requesParam, TAG);
	}
	
	protected void dealGetDefautAdressTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// optInt yields 0 when status is missing or not a number, so such a reply takes the
			// failure branch and toasts showMessage.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				
				Gson gson = new Gson();// 此处我用的是google的解析库
				Type listtype = new TypeToken<ReceiptAddressBean>() {
				}.getType();
				// optString gives "" when data is missing, and Gson turns empty input into null,
				// so that case shows the add-address prompt below.
				rab = gson.fromJson(data, listtype);
				lin_address.setClickable(true);
				if (rab == null) {
					tv_address1.setText("请添加地址");
					tv_address2.setVisibility(View.GONE);
				} else {
					tv_address1.setText(rab.name + "    " + rab.cellphone);
					tv_address2.setVisibility(View.VISIBLE);
					tv_address2.setText(rab.address);
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	private void doSubmitOrderTask2() {
		showProgress();
		final String url = "http://203.0.113.1/wisdomWanan/app/mallScoreExchange/validExchange.do";
		requesParam = new HashMap<String, String>();
		
		requesParam.put("addressId", rab.id);
		// Each exchange orders exactly one unit.
		requesParam.put("amount", "1");
		requesParam.put("goodsMdf", scb.goodsMdf);

		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null
						|| !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealDoSubmitOrderTask2(response);
			}

		}, requesParam, TAG);
	}
	
	protected void dealDoSubmitOrderTask2(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				// A missing or non-boolean data counts as false, so only an explicit true from the
				// server goes on to the exchange.
				boolean data = obj.optBoolean("data",false);
				if(data){
					// The exchange reuses the current rab and scb, so both requests carry the same
					// addressId, amount and goodsMdf.
					doSubmitOrderTask();
				}else{
					ToastShow.getInstance(context).show(message);
				}
				
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	private void doSubmitOrderTask() {
		showProgress();
		final String url = "http://203.0.113.1/wisdomWanan/app/mallScoreExchange/exchange.do";
		requesParam = new HashMap<String, String>();
		
		requesParam.put("addressId", rab.id);
		requesParam.put("amount", "1");
		requesParam.put("goodsMdf", scb.goodsMdf);

		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null
						|| !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealDoSubmitOrderTask(response);
			}

		}, requesParam, TAG);
	}
	
	protected void dealDoSubmitOrderTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				// Tells any listener for "refresh_score" that points were spent before this screen
				// closes.
				intent = new Intent("refresh_score");
				sendBroadcast(intent);
				finish();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	private void regsterReciver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_address");
		context.registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is the only one in the filter, so this check passes for every delivered
			// broadcast.
			if (intent.getAction().equals("refresh_address")) {
				showProgress();
				getDefautAdressTask();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate, then cancels requests posted under TAG
		// before the base class tears down.
		unregisterReceiver(receiver);
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

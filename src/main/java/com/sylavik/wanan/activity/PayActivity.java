/*
 * Checkout screen that turns the cart list taken from Constant into a submitted order and then
 * starts payment. On creation it loads the user's default receipt address; a found address
 * triggers a shipping-fee request, and that success triggers a score request. Each response fills
 * shared fields (rab, payTrance, the score limits), and getPay recomputes the displayed totals
 * from them. Pressing buy checks that an address and a payment method are chosen, submits the
 * order once to get an order number, then fetches signing data: Alipay data opens a web page,
 * WeChat data goes to WXPayUtils. The "refresh_address" and "wx_pay_result" broadcasts re-run the
 * address chain or close the screen according to the WeChat result code.
 */
package com.sylavik.wanan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.PayCommodityAdapter;
import com.sylavik.wanan.ali.AliSignBean;
import com.sylavik.wanan.ali.AliUtil;
import com.sylavik.wanan.ali.PayResult;
import com.sylavik.wanan.ali.Rsa;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.ReceiptAddressBean;
import com.sylavik.wanan.bean.ShopCarCommodityBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.DoubleUtil;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.wxapi.WXPayUtils;
import com.sylavik.wanan.wxapi.WxSignBean;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and checked-change listener, so one switch on view ids in each
 * callback routes every button, row and check box.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private final String TAG = PayActivity.class.getSimpleName();

	// 控件
	private PayCommodityAdapter adapter;
	private BaseListView listview;

	private LinearLayout line_score;
	private LinearLayout line_remark;

	private EditText et_score;

	private TextView et_remark;

	private CheckBox check_alipay;
	private CheckBox check_wxpay;
	private LinearLayout lin_alipay;
	private LinearLayout lin_wxpay;

	private TextView tv_dispatch;
	private TextView tv_price;
	private LinearLayout lin_address;
	private TextView tv_address1;
	private TextView tv_address2;
	private TextView tv_pricec;

	// bean
	private List<ShopCarCommodityBean> sccblist = new ArrayList<ShopCarCommodityBean>();

	/**
	 * Default address parsed from the server. It stays null until loaded, or when the server
	 * returns none; checkPay refuses to submit unless it is non-null with a non-empty id.
	 */
	private ReceiptAddressBean rab;

	// 参数
	private String order_number;
	private double payTrance = 0; // 运费
	private double payScore = 0; // 积分金额
	/**
	 * Set only by checkPay from the check boxes. It picks the endpoint in getPayInfoTask and the
	 * parser branch in dealGetPayInfoTask.
	 */
	private int payType; // 付款方式 0支付宝 1微信
	/**
	 * Filled from the submit-order response and forwarded to PaySuccessActivity as "totalprice" on
	 * either payment path.
	 */
	private String totalMoney;
	
	/**
	 * The three score values are written by dealScoreTask from the score response.
	 */
	private int myScoreLimit = 0; // 当前可用积分
	private int scoreLimit = 0; // 最大可用积分上线
	private int scoreExchangeRatio = 0; // 1元兑换多少积分

	
	
	//支付宝
	private static final int SDK_PAY_FLAG = 1;
	// 微信
	IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册到微信
		msgApi = WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID",false);
		setContentView(R.layout.activity_pay);
		httpManager = OkHttpClientManager.getInstance(context);
		// The list must be assigned before initView, because the adapter is built on it and getPay
		// sums it there.
		sccblist = Constant.getSccblist();
		initView();
		initData();
		// The receiver stays registered until onDestroy unregisters it, so address and WeChat
		// results reach this screen while it lives.
		regsterReciver();
	};

	@Override
	protected void initView() {
		// 标题文字
		setText(R.id.tv_title, "提交订单");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_buy, this);
		// The adapter receives the same list instance that getGoodsMdf, getGoodsCount and
		// getCommodityFee read.
		adapter = new PayCommodityAdapter(context, sccblist);
		listview = (BaseListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		
		line_score = (LinearLayout) findViewById(R.id.line_score);
		lin_address = (LinearLayout) findViewById(R.id.lin_address);
		lin_address.setOnClickListener(this);
		tv_address1 = (TextView) findViewById(R.id.tv_address1);
		tv_address2 = (TextView) findViewById(R.id.tv_address2);
		
		lin_alipay = (LinearLayout) findViewById(R.id.lin_alipay);
		lin_wxpay = (LinearLayout) findViewById(R.id.lin_wxpay);
		lin_alipay.setOnClickListener(this);
		lin_wxpay.setOnClickListener(this);
		check_alipay = (CheckBox) findViewById(R.id.check_alipay);
		check_wxpay = (CheckBox) findViewById(R.id.check_wxpay);
		check_alipay.setOnCheckedChangeListener(this);
		check_wxpay.setOnCheckedChangeListener(this);

		tv_dispatch = (TextView) findViewById(R.id.tv_dispatch);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_pricec = (TextView) findViewById(R.id.tv_pricec);

		line_remark = (LinearLayout) findViewById(R.id.line_remark);
		
		et_remark = (TextView) findViewById(R.id.et_remark);
		et_score = (EditText) findViewById(R.id.et_score);
		// At this point payTrance is still 0, so the total shows only the goods subtotal until the
		// shipping fee arrives.
		getPay();
	}

	@Override
	protected void initData() {
		showProgress();
		// Starts the address, then shipping, then score chain; each later request is issued only
		// from the previous one's success handler.
		getDefautAdressTask();
	}

	// 注册广播
	private void regsterReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_address");
		filter.addAction("wx_pay_result");
		context.registerReceiver(receiver, filter);// 注册
	}

	// 广播接收者
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A changed address means a changed shipping fee, so the whole chain is re-run rather
			// than only the address text being updated.
			if (intent.getAction().equals("refresh_address")) {// 地址更新
				showProgress();
				getDefautAdressTask();
			}else if(intent.getAction().equals("wx_pay_result")){
				//微信支付结果处理
				hideProgress();
				// A missing extra defaults to -1 and takes the failure path. A code other than -1,
				// 0 or -2 matches no case, so the screen stays open with progress hidden.
				int code = intent.getIntExtra("errCode", -1);
				
				switch (code) {
				case -1:
					Toast.makeText(context, "支付失败,请查看订单", Toast.LENGTH_SHORT).show();
					finish();
					break;

				case 0:
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent(context,PaySuccessActivity.class);
					intent1.putExtra("type", "1");
					intent1.putExtra("totalprice", totalMoney);
					startActivity(intent1);
					finish();
					break;

				case -2:
					Toast.makeText(context, "取消支付,请查看订单", Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy: 
			if (checkPay()) {
				// An empty order number means nothing has been submitted yet. Otherwise the
				// existing order is only re-paid, so pressing buy again after a failed payment
				// does not submit a second order.
				if (TextUtils.isEmpty(order_number)) {
					doSubmitOrderTask();
				} else {
					// Both cases make the same call; getPayInfoTask itself reads payType to choose
					// the endpoint.
					switch (payType) {
					case 0: // 支付宝
						getPayInfoTask(order_number);
						break;
					case 1: // 微信
						getPayInfoTask(order_number);
						break;
					}
				}
			}
			break;
		case R.id.lin_address:
			intent = new Intent(context, AddressListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.lin_alipay:
			// Forwarding the row tap to performClick toggles the box and fires onCheckedChanged,
			// so the mutual exclusion still applies.
			check_alipay.performClick();
			break;
		case R.id.lin_wxpay:
			check_wxpay.performClick();
			break;
		}
	}
	
	/**
	 * The address is checked before the method, and only one toast is shown per press. payType is
	 * set here as a side effect, and Alipay wins if both boxes were somehow checked.
	 */
	private boolean checkPay() {
		boolean isOk = false;
		if (rab == null || TextUtils.isEmpty(rab.id)) {
			ToastShow.getInstance(context).show("请选择收货地址");
			return isOk;
		}
		if (check_alipay.isChecked()) {
			payType = 0;
		} else if(check_wxpay.isChecked()){
			payType = 1;
		} else {
			ToastShow.getInstance(context).show("请选择支付方式");
			return isOk;
		}
		isOk = true;
		return isOk;
	}

	private void getDefautAdressTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/address/userDefaultAddr.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// An error whose message is exactly "Socket closed" is logged without a
						// toast; a null exception, a null message or any other message shows
						// net_error. The same rule is repeated in every request below.
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(
									R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						// Progress is hidden here although the chain may continue; getTranceTask
						// does not show it again.
						hideProgress();
						dealGetDefautAdressTask(response);
					}

				}, requesParam, TAG);
	}

	protected void dealGetDefautAdressTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 means success; any other status shows the server's showMessage text.
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<ReceiptAddressBean>() {
				}.getType();
				rab = gson.fromJson(data, listtype);
				lin_address.setClickable(true);
				// A missing or null data value makes Gson yield null, so the user is prompted to
				// add an address and no fee is requested.
				if (rab == null) {
					tv_address1.setText("请添加地址");
					tv_address2.setVisibility(View.GONE);
				} else {
					tv_address1.setText(rab.name + "    " + rab.cellphone);
					tv_address2.setVisibility(View.VISIBLE);
					tv_address2.setText(rab.address);
					// The shipping fee depends on the address, so it is only requested once one
					// exists.
					getTranceTask(rab.id);
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	//获取运费
	private void getTranceTask(String addressId) {
		requesParam = new HashMap<String, String>();
		// The three list parameters are built by separate passes over sccblist in the same order,
		// so position i in each string refers to the same cart item.
		requesParam.put("subGoodsMdfStr", getGoodsMdf());
		requesParam.put("subGoodsCountStr", getGoodsCount());
		requesParam.put("addressId", addressId);
		requesParam.put("actIdStr", getActId());
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/express/expressPrice.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						dealGetTranceTask(response);
					}

				}, requesParam, TAG);
	}

	protected void dealGetTranceTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject data = obj.optJSONObject("data");
				// For example, a totalFee of 8 shows "快递    8元" and sets payTrance to 8, while 0
				// shows the free-shipping text.
				double fee = data.optDouble("totalFee");// 运费
				if (fee == 0) {
					tv_dispatch.setText("快递    免运费");
				}else{
					// The server's own string form of the fee is shown, not a reformatted double.
					tv_dispatch.setText("快递    " + data.optString("totalFee") + "元");
				}
				payTrance = fee;
				// The score request runs asynchronously, while getPay refreshes the totals at once
				// with the new payTrance.
				getScoreTask();
				getPay();
			} else {
				// Progress is hidden only on failure, because on success the score response hides
				// it.
				hideProgress();
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			hideProgress();
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	// 获取用户积分，更新数据
	private void getScoreTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("requestType", "submitOrder");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan//app/mallScore/getScoreInfo",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						// This ends the loading that was started for the address request.
						hideProgress();
						dealScoreTask(response);
					}
				}, requesParam, TAG);
	}

	protected void dealScoreTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject data = obj.optJSONObject("data");
				this.myScoreLimit = data.optInt("score");
				this.scoreLimit = data.optInt("scoreExchangeUpper");
				this.scoreExchangeRatio = data.optInt("scoreExchangeRatio");
				// The score row is hidden whatever values were received.
				line_score.setVisibility(View.GONE);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	// 注销广播，取消请求
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Every request in this screen is tagged with TAG, so this single call cancels all of the
		// pending ones.
		httpManager.cancel(TAG);
		super.onDestroy();
	};

	private void doSubmitOrderTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		// rab.id is non-null here because checkPay passed before this request was sent.
		requesParam.put("addressId", rab.id);
		requesParam.put("sendMethod", "1");
		requesParam.put("payType", payType + ""); // 0支付宝 1微信
		requesParam.put("subGoodsMdf", getGoodsMdf());
		requesParam.put("subGoodsCount", getGoodsCount());
		// The raw field text is sent, so it may be an empty string.
		requesParam.put("exchangeScore", et_score.getText().toString());
		requesParam.put("remark", et_remark.getText().toString());
		requesParam.put("actIdStr", getActId());
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/order/submitOrder.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(
									R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						dealSubmitOrderTask(response);
					}

				}, requesParam, TAG);
	}

	protected void dealSubmitOrderTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				// The two broadcasts let other listeners react to the new order and to changed
				// user data before payment even starts.
				intent= new Intent("order_submit_success");
				sendBroadcast(intent);
				
				intent= new Intent("refresh_userinfo");
				sendBroadcast(intent);
				
				totalMoney = obj.optJSONObject("data").optString("totalMoney");
				
				// Storing the number makes later buy presses skip submission and go straight to
				// getPayInfoTask.
				order_number = obj.optJSONObject("data").optString("ordernumber");
				switch (payType) {
				case 0: // 支付宝
					getPayInfoTask(order_number);
					break;
				case 1: // 微信
					getPayInfoTask(order_number);
					break;
				case 2:
					ToastShow.getInstance(context).show(message);
					finish();
					break;
				}
			} else {
				// On success progress stays visible because getPayInfoTask follows; it is hidden
				// only on these error paths.
				hideProgress();
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			hideProgress();
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	// 跳转页面支付宝提交订单支付
	private void doAliWapPay(AliSignBean ab) {
		showProgress();
		// The query carries the trade number, subject as goodsTitle, body as WIDsubject, the total
		// fee and orderType 10, all taken from the signing data.
		String url = "http://203.0.113.1/wisdomWanan/app/alipay/wapPayOrder.do"+"?WIDout_trade_no="+ab.out_trade_no + "&goodsTitle="+ab.subject +"&WIDsubject="+ab.body +"&WIDtotal_fee="+ab.total_fee+"&orderType=10";
		
		intent = new Intent(context, SingleWebviewActivity.class);
		AdsBean adb = new AdsBean();
		adb.url = url;
		Bundle b = new Bundle();
		b.putSerializable("adb", adb);
		intent.putExtras(b);
		startActivity(intent);
		// Closing the checkout means returning from the web page does not land back on an already
		// submitted order.
		finish();
	}

	private void getPayInfoTask(String ordernumber) {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("orderNo", ordernumber);
		requesParam.put("flag", "10");
		String path;
		// Type 0 selects the Alipay path; any other value selects the WeChat path.
		if(payType == 0){
			path ="app/alipay/payOrder.do";
		}else{
			path ="app/wxpay/payOrder.do";
		}
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + path,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(
									R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						dealGetPayInfoTask(response);
					}

				}, requesParam, TAG);
	}

	private void dealGetPayInfoTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				if (payType == 0) {
					// The Alipay branch hides progress before leaving. The WeChat branch keeps it
					// shown until the wx_pay_result broadcast hides it.
					hideProgress();
					String data = obj.optString("data");
					Gson gson = new Gson();
					Type listtype = new TypeToken<AliSignBean>() {
					}.getType();
					AliSignBean asb = gson.fromJson(data, listtype);
					doAliWapPay(asb);
				} else if(payType == 1){
					String data = obj.optString("data");
					Gson gson = new Gson();
					Type listtype = new TypeToken<WxSignBean>() {
					}.getType();
					WxSignBean wsb = gson.fromJson(data, listtype);
					wXpay(wsb);
				}
			} else {
				hideProgress();
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			hideProgress();
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * Joins each item's subGoodsMdf with commas in list order; an empty list yields "".
	 */
	private String getGoodsMdf() {
		String str = "";
		for (int i = 0; i < sccblist.size(); i++) {
			if (i != 0) {
				str += ",";
			}
			str += sccblist.get(i).subGoodsMdf;
		}
		return str;
	}

	/**
	 * For example, quantities 2 and 1 give "2,1".
	 */
	private String getGoodsCount() {
		String str = "";
		for (int i = 0; i < sccblist.size(); i++) {
			if (i != 0) {
				str += ",";
			}
			str += sccblist.get(i).quantity;
		}
		return str;
	}
	/**
	 * Sends one "0" per cart item to keep the activity-id list aligned with the goods lists; for
	 * example, three items give "0,0,0".
	 */
	private String getActId(){
		String str = "";
		for (int i = 0; i < sccblist.size(); i++) {
			if (i != 0) {
				str += ",";
			}
			str += "0";
		}
		return str;
	}
	
	// 获取订单总计
	private double getCommodityFee() {
		// Sums quantity times goodsprice through DoubleUtil's string-based helpers. For example, 2
		// × 9.9 plus 1 × 5 gives 24.8.
		double pay = 0;
		for (int i = 0; i < sccblist.size(); i++) {
			pay = DoubleUtil.add(pay, DoubleUtil.mul(sccblist.get(i).quantity
					+ "", sccblist.get(i).goodsprice + ""));
		}
		return pay;
	}

	
	
	/**
	 * Shows the goods subtotal in tv_pricec, then adds payTrance and subtracts payScore for
	 * tv_price. For example, 24.8 + 8 − 0 shows "32.8元" in formatPrice's form.
	 */
	private void getPay() {
		double pay = getCommodityFee();
		tv_pricec.setText(DoubleUtil.formatPrice(pay) +"元");
		pay = DoubleUtil.add(pay, payTrance);
		pay = DoubleUtil.sub(pay, payScore);
		// Any total of 0.01 or less, including zero or negative after the score deduction, is
		// displayed as 0.01.
		if(pay>0.01){
			tv_price.setText(DoubleUtil.formatPrice(pay) +"元");
		}else{
			tv_price.setText(DoubleUtil.formatPrice(0.01) +"元");
		}
		
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one box clears the other, but unchecking leaves both clear, which checkPay
		// rejects with a toast.
		switch (buttonView.getId()) {
		case R.id.check_alipay:
			if (isChecked) {
				check_wxpay.setChecked(false);
			}
			break;
		case R.id.check_wxpay:
			if (isChecked) {
				check_alipay.setChecked(false);
			}
			break;
			
		}
	}
	
	
	
	
	// 支付宝支付
	private void aliPay(AliSignBean asb) {
		// Builds the order string from the signing data, RSA-signs it with AliUtil's key,
		// URL-encodes the signature and appends it and the sign type. The SDK call then runs on a
		// new thread and its result is posted to mHandler.
		LogUtil.e("info", AliUtil.getNewOrderInfo(asb));
		String info = AliUtil.getNewOrderInfo(asb);
		String sign = URLEncoder.encode(Rsa.sign(info, AliUtil.private_key));
		LogUtil.e("sign", sign);
		// The final string has the form info&sign="<encoded>"&sign_type="RSA".
		info = info + "&sign=\"" + sign + "\"&" + getSignType();
		String orderInfo = info;
		LogUtil.e("orderInfo", orderInfo);

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * This handler is created with the activity on the main thread, so results from the payment
	 * thread update the UI and start activities there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					intent = new Intent(context,PaySuccessActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("totalprice", totalMoney);
					startActivity(intent);
					finish();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中，请查看订单", Toast.LENGTH_SHORT).show();
						finish();
					} else if(TextUtils.equals(resultStatus, "6001")){
						Toast.makeText(context, "取消支付，请查看订单", Toast.LENGTH_SHORT).show();
						finish();
					}else {
						// 其他值判断为支付失败
						Toast.makeText(context, "支付失败，请查看订单", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	
	
	// 微信支付
	private void wXpay(WxSignBean wsb){
		// The instance is not kept. The payment outcome reaches this screen through the
		// wx_pay_result branch of the receiver.
		new WXPayUtils(context, wsb.notify_url, wsb.out_trade_no, wsb.total_fee+"", wsb.key, wsb.appid, wsb.mch_id, wsb.spbill_create_ip);
	}

}

/*
 * Loads the cart items held by Constant, fetches the user's default shipping address and shows the
 * goods total and payable total, then on the buy button submits an order and asks the server for
 * payment parameters for the chosen method. The order number from the first successful submission
 * is kept, so later presses skip submission and only request payment data again. Alipay data turns
 * into a server page URL opened in SingleWebviewActivity, after which this screen closes. WeChat
 * data is handed to WXPayUtils, and a "wx_pay_result" broadcast decides the outcome. A
 * "refresh_address" broadcast reloads the address; the receiver is registered in onCreate and
 * unregistered in onDestroy, where pending requests tagged with TAG are also cancelled.
 */
package com.sylavik.wanan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class PayGroupActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Also serves as the request tag on every postAsyn call in this class, so the single
	 * httpManager.cancel(TAG) in onDestroy reaches all of them.
	 */
	private final String TAG = PayGroupActivity.class.getSimpleName();

	private LinearLayout lin_address;
	private TextView tv_address1, tv_address2;
	private CheckBox check_wxpay, check_alipay;
	private TextView tv_dispatch, tv_price, tv_pricec;
	private TextView et_remark;
	private  EditText et_score;
	private LinearLayout lin_alipay, lin_wxpay, line_remark,line_score;
	private BaseListView listview;
	private PayCommodityAdapter adapter;

	// 获取订单条目
	private List<ShopCarCommodityBean> sccblist = new ArrayList<ShopCarCommodityBean>();
	// 微信支付api对象
	IWXAPI msgApi;
	// 收货地址
	private ReceiptAddressBean rab;
	/**
	 * 0 means Alipay and 1 means WeChat; checkPay sets it right before a submit or pay-info
	 * request, and getPayInfoTask and dealGetPayInfoTask both branch on it, so it must not change
	 * while a request is in flight.
	 */
	private int payType;
	// 价格
	private double payTrance = 0;// 运费
	/**
	 * Money taken off by points; getPay subtracts it from the goods total. It stays 0 unless the
	 * points input changes it.
	 */
	private double payScore = 0;
	// 积分
	private int myScoreLimit = 0;//我的积分
	private int scoreLimit = 0;//积分兑换上限
	private int scoreExchangeRatio = 0;//积分兑换比率
	// 订单编号
	private String order_number;
	/**
	 * Kept as the server sent it in the submit response and passed on as "totalprice" to
	 * PaySuccessActivity on a successful payment.
	 */
	private String totalMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		setContentView(R.layout.activity_pay);
		httpManager = OkHttpClientManager.getInstance(context);
		// The list is replaced before initView, because the adapter and getCommodityFee both read
		// sccblist and must see the cart items, not the empty default.
		sccblist = Constant.getSccblist();
		initView();
		initData();
		// Registered last, after the views exist, since the receiver's handlers show progress and
		// touch the address views.
		regsterReciver();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "提交订单");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_buy, this);
		adapter = new PayCommodityAdapter(context, sccblist);
		listview = (BaseListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		line_score = (LinearLayout) findViewById(R.id.line_score);
		// Hidden by default; dealScoreTask shows it only when both the points balance and the
		// exchange cap are above zero.
		line_score.setVisibility(View.GONE);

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
		
		// Freight is shown as free, and payTrance stays 0, so getPay adds nothing for delivery.
		tv_dispatch.setText("快递    免运费");
		line_remark = (LinearLayout) findViewById(R.id.line_remark);
		et_remark = (TextView) findViewById(R.id.et_remark);
		et_score = (EditText) findViewById(R.id.et_score);
		// Called after every price view is found, because it writes tv_pricec and tv_price; at
		// this point payScore is 0, so both totals match.
		getPay();
	}

	@Override
	protected void initData() {
		showProgress();
		getDefautAdressTask();
	}

	private void regsterReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_address");
		filter.addAction("wx_pay_result");
		context.registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refresh_address")) {
				showProgress();
				getDefautAdressTask();
			} else if (intent.getAction().equals("wx_pay_result")) {
				hideProgress();
				// A missing errCode reads as -1 and is handled as failure. Codes other than -2, -1
				// and 0 hide the progress but show nothing and keep the screen open.
				switch (intent.getIntExtra("errCode", -1)) {
				case -2:
					Toast.makeText(context, "取消支付,请查看订单", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case -1:
					Toast.makeText(context, "支付失败,请查看订单", Toast.LENGTH_SHORT).show();
					finish();
					break;

				case 0: // 支付成功
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					// The callback's intent parameter is reused for the success screen, which gets
					// type "1" and the total saved from the submit response.
					intent= new Intent(context,PaySuccessActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("totalprice", totalMoney);
					startActivity(intent);
					finish();
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:// 返回
			onBackPressed();
			break;
		case R.id.btn_buy:// 购买
			if (checkPay()) {
				// The first press has no order number, so the order is submitted and
				// dealSubmitOrderTask requests pay info itself. Later presses reuse order_number,
				// so the same cart is not submitted twice; only pay info is fetched, with the
				// payType checkPay just set, so the user may switch method between tries.
				if(TextUtils.isEmpty(order_number))doSubmitOrderTask();
				else {
					switch (payType) {
					case 0:
						getPayInfoTask(order_number);
						break;
					case 1:
						getPayInfoTask(order_number);
						break;
					default:
						break;
					}
				}
			}
			break;
		case R.id.lin_address:// 选择收货地址
			// Nothing is read back from this screen; the address reloads only when a
			// "refresh_address" broadcast arrives.
			intent = new Intent(context, AddressListActivity.class);
			startActivity(intent);
			break;
		case R.id.lin_alipay:
			// Tapping the row toggles the box as a click would, so onCheckedChanged runs exactly
			// as if the box itself were tapped.
			check_alipay.performClick();
			break;
		case R.id.lin_wxpay:
			check_wxpay.performClick();
			break;
		default:
			break;
		}
	}

	private boolean checkPay() {
		boolean isSubmit = false;
		// An address with a non-empty id must be loaded first. Alipay wins if both boxes are
		// checked; with neither, a toast shows, false is returned and payType keeps its old value.
		if (rab != null && !TextUtils.isEmpty(rab.id))
			if (check_alipay.isChecked()) {
				isSubmit = true;
				payType = 0;
			} else if (check_wxpay.isChecked()) {
				isSubmit = true;
				payType = 1;
			} else
				ToastShow.getInstance(context).show("请选择支付方式");
		else
			ToastShow.getInstance(context).show("请选择收货地址");
		return isSubmit;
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
						// An error whose message is exactly "Socket closed" shows no toast; any
						// other message, or none, shows the network error text.
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed"))
							ToastShow.getInstance(context).show(
									R.string.net_error);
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
		int code;
		String message;
		try {
			JSONObject obj = new JSONObject(response);
			code = obj.optInt("status");
			message = obj.optString("showMessage");
			// Status 1 is success; any other status only shows the server's showMessage. If "data"
			// is missing, optString yields an empty string and Gson returns null, which leaves rab
			// null, shows the add-address prompt and makes checkPay refuse to submit.
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<ReceiptAddressBean>() {
				}.getType();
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
			} else
				ToastShow.getInstance(context).show(message);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	/**
	 * 获取我的积分余额
	 */
	private void getScoreTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("requestType", "submitOrder");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan//app/mallScore/getScoreInfo",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
		                hideProgress();
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed"))
							ToastShow.getInstance(context).show(R.string.net_error);
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
		                hideProgress();
						dealScoreTask(response);
					}
				}, requesParam, TAG);
	}
	protected void dealScoreTask(String response) {
		int code;
		String message;
		try {
			JSONObject obj = new JSONObject(response);
			code = obj.optInt("status");
			message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject data=obj.optJSONObject("data");
				myScoreLimit=data.optInt("score");
				scoreLimit=data.optInt("scoreExchangeUpper");
				scoreExchangeRatio=data.optInt("scoreExchangeRatio");
				if(myScoreLimit>0&&scoreLimit>0){
					line_score.setVisibility(View.VISIBLE);
					// The usable points are the smaller of balance and cap, e.g. balance 500 and
					// cap 300 give 300.
					final int maxLimit=myScoreLimit<scoreLimit?myScoreLimit:scoreLimit;
					et_score.setHint("最多可使用"+maxLimit+"分");
					et_score.addTextChangedListener(new TextWatcher() {
						//输入文字变化时回调
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if(TextUtils.isEmpty(s)){
								et_score.setText("0");
								payScore=0;
								getPay();
							}else if(Integer.parseInt(s.toString())>maxLimit){
								et_score.setText(maxLimit+"");
							}else{
								int score=Integer.parseInt(s.toString());
								// Points divided by the exchange ratio give money, e.g. 250 points
								// at ratio 100 take 2.5 off the total.
								payScore=DoubleUtil.div(Double.valueOf(score), Double.valueOf(scoreExchangeRatio));
								getPay();
							}
						}
						//输入文字之前回调
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						//输入文字之后回调
						@Override
						public void afterTextChanged(Editable s) {}
					});
				}else{
					line_score.setVisibility(View.GONE);
				}
			} else
				ToastShow.getInstance(context).show(message);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, and cancelling by TAG stops pending requests so
		// their callbacks do not run after the screen is gone.
		this.unregisterReceiver(receiver);
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	/**
	 * 提交订单信息
	 */
	private void doSubmitOrderTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		// The only caller runs checkPay first, so rab is non-null here. The next three values are
		// parallel comma lists with one entry per cart item, in sccblist order.
		requesParam.put("addressId", rab.id);
		requesParam.put("payType", payType + "");
		requesParam.put("subGoodsMdf", getGoodsMdf());
		requesParam.put("subGoodsCount", getGoodsCount());
		requesParam.put("actIdStr", getActId());

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/takeOrder.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed"))
							ToastShow.getInstance(context).show(
									R.string.net_error);
					}

					@Override
					public void onResponse(String response) {
						// Progress stays shown on success, because the pay-info request follows at
						// once; only error paths hide it.
						LogUtil.e(TAG, response);
						dealSubmitOrderTask(response);
					}
				}, requesParam, TAG);
	}

	protected void dealSubmitOrderTask(String response) {
		int code;
		try {
			JSONObject obj = new JSONObject(response);
			code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				// 获取订单编号信息
				totalMoney = obj.optJSONObject("data").optString("totalMoney");
				String orderNo = obj.optJSONObject("data").optString(
						"ordernumber");
				order_number = orderNo;
				switch (payType) {
				case 0:
					getPayInfoTask(orderNo);
					break;
				case 1:
					getPayInfoTask(orderNo);
					break;
				case 2:
					ToastShow.getInstance(context).show(message);
					finish();
					break;
				default:
					break;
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
	 * 获取支付信息（支付宝或微信）
	 */
	private void getPayInfoTask(String ordernumber) {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("orderNo", ordernumber);
		requesParam.put("flag", "10");
		requesParam.put("orderType", "1");
		String path;
		// Any payType other than 0 uses the WeChat path.
		if (payType == 0)
			path = "app/alipay/payOrder.do";
		else
			path = "app/wxpay/payOrder.do";
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + path,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed"))
							ToastShow.getInstance(context).show(
									R.string.net_error);
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						dealGetPayInfoTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealGetPayInfoTask(String response) {
		int code;
		try {
			JSONObject obj = new JSONObject(response);
			code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				// The Alipay branch hides progress before leaving; the WeChat branch keeps it
				// until the "wx_pay_result" broadcast hides it.
				if (payType == 0) {
					hideProgress();
					String data = obj.optString("data");
					Gson gson = new Gson();
					Type listtype = new TypeToken<AliSignBean>() {
					}.getType();
					AliSignBean asb = gson.fromJson(data, listtype);
					doAliWapPay(asb);
				} else if (payType == 1) {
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
	 * 拼接各商品的 subGoodsMdf，以逗号分隔
	 */
	private String getGoodsMdf() {
		// Joins each item's subGoodsMdf with commas, e.g. three items give "a,b,c"; an empty cart
		// gives "".
		String str = "";
		for (int i = 0; i < sccblist.size(); i++) {
			if (i != 0)
				str += ",";
			str += sccblist.get(i).subGoodsMdf;
		}
		return str;
	}

	/**
	 * 获取商品数量信息
	 */
	private String getGoodsCount() {
		// Same shape as getGoodsMdf, e.g. quantities 2 and 1 give "2,1".
		String str = "";
		for (int i = 0; i < sccblist.size(); i++) {
			if (i != 0)
				str += ",";
			str += sccblist.get(i).quantity;
		}
		return str;
	}

	/**
	 * 获取商品活动id
	 */
	private String getActId() {
		// Sends one 0 per item, e.g. three items give "0,0,0", keeping the list the same length as
		// the other two.
		String str = "";
		for (int i = 0; i < sccblist.size(); i++) {
			if (i != 0)
				str += ",";
			str += 0;
		}
		return str;
	}

	private double getCommodityFee() {
		double pay = 0;
		for (int i = 0; i < sccblist.size(); i++) {
			// Sums quantity times price through DoubleUtil with string arguments, e.g. 2 × 9.9
			// plus 1 × 5 gives 24.8.
			pay = DoubleUtil.add(
					pay,
					DoubleUtil.mul(sccblist.get(i).quantity + "",
							sccblist.get(i).goodsprice + ""));
		}
		return pay;
	}

	/**
	 * 获取总费用
	 */
	private void getPay() {
		double pay = getCommodityFee();
		tv_pricec.setText(DoubleUtil.formatPrice(pay) + "元");
		pay = DoubleUtil.add(pay, payTrance);
		pay = DoubleUtil.sub(pay, payScore);
		// Only the shown total is floored at 0.01, e.g. goods 3.00 minus 5.00 of points shows
		// 0.01; payScore itself is left as is.
		if (pay > 0.01)
			tv_price.setText(DoubleUtil.formatPrice(pay) + "元");
		else
			tv_price.setText(DoubleUtil.formatPrice(0.01) + "元");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_alipay:
			// Checking Alipay clears the WeChat box; unchecking Alipay leaves the other box alone.
			if (isChecked)
				check_wxpay.setChecked(false);
			break;
		case R.id.check_wxpay:
			// Any change to the WeChat box shows the notice and clicks the Alipay box, toggling
			// it.
			ToastShow.getInstance(context).show("微信支付暂未开放，请使用支付宝支付");
			check_alipay.performClick();
			break;
		default:
			break;
		}
	}

	private void wXpay(WxSignBean wsb) {
		// The instance is built from the server-signed fields and no reference is kept; the
		// outcome is handled by the "wx_pay_result" receiver.
		new WXPayUtils(context, wsb.notify_url,
				wsb.out_trade_no, wsb.total_fee + "", wsb.key, wsb.appid,
				wsb.mch_id, wsb.spbill_create_ip);
	}

	private void doAliWapPay(AliSignBean ab) {
		showProgress();
		// Builds a GET URL to the server's web pay page from the order number, title, description
		// and total taken from the pay-info response.
		String url = "http://203.0.113.1/wisdomWanan/app/alipay/wapPayOrder.do"
				+ "?WIDout_trade_no=" + ab.out_trade_no + "&goodsTitle="
				+ ab.subject + "&WIDsubject=" + ab.body
				+ "&WIDtotal_fee=" + ab.total_fee + "&orderType=20";

		// The URL travels inside an AdsBean under the key "adb"; this screen then finishes, so it
		// takes no part in the payment result.
		intent = new Intent(context, SingleWebviewActivity.class);
		AdsBean adb = new AdsBean();
		adb.url = url;
		Bundle b = new Bundle();
		b.putSerializable("adb", adb);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	private void aliPay(AliSignBean asb) {
		LogUtil.e("info", AliUtil.getNewOrderInfo(asb));
		String orderinfo = AliUtil.getNewOrderInfo(asb);

		String sign = Rsa.sign(orderinfo, AliUtil.private_key);
		sign = URLEncoder.encode(sign);
		LogUtil.e("sign", sign);
		orderinfo += "&sign=\"" + sign + "\"&" + getSignType();
		final String orderInfo = orderinfo;
		LogUtil.e("orderInfo", orderInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayGroupActivity.this);
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中发起支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”表示支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					intent = new Intent(context, PaySuccessActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("totalprice", totalMoney);
					startActivity(intent);
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(context, "支付结果确认中，请查看订单",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(context, "取消支付，请查看订单",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(context, "支付失败，请查看订单",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}

			default:
				break;
			}
		};
	};

	/**
	 * get the sign type we use. 获取签名方式
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
}

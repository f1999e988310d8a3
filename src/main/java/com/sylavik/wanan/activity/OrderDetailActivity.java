/*
 * Shows one order's details fetched from the server and runs whichever next step the order's
 * status allows: paying, cancelling, requesting a refund, confirming receipt or writing a comment.
 * onCreate reads the order keys from the launching intent, builds the views, requests the detail
 * and registers a receiver for WeChat pay results. The parsed OrderDetailBean held in odb is the
 * shared state that every order button consults, so those buttons do nothing until a detail
 * response has been parsed. Payment runs from getPayInfoTask through dealGetPayInfoTask to either
 * an Alipay web page or WXPayUtils, and each successful server action broadcasts a refresh intent
 * carrying the list position before finishing.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.OrderCommodityAdapter;
import com.sylavik.wanan.ali.AliSignBean;
import com.sylavik.wanan.ali.AliUtil;
import com.sylavik.wanan.ali.PayResult;
import com.sylavik.wanan.ali.Rsa;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.OrderCommodityBean;
import com.sylavik.wanan.bean.OrderDetailBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.wxapi.WXPayUtils;
import com.sylavik.wanan.wxapi.WxSignBean;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Title: OrderDetailActivity.java
 *
 * Description:订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Serves both as the log tag and as the tag attached to every request, which onDestroy uses to
	 * cancel pending calls.
	 */
	private final String TAG = OrderDetailActivity.class.getSimpleName();

	/**
	 * Filled only by dealGetOrderDetailTask once a detail response has been parsed.
	 */
	private TextView tv_address1, tv_address2, tv_orderId, tv_order_time,
			tv_order_status, tv_pricec, tv_dispatch, tv_dispatch_type,
			tv_trance_number, tv_discount, tv_score,tv_pay_type;
	private RelativeLayout rel_bottom;
	private TextView btn_cancel, btn_confirm;
	private ListView listview;
	private OrderCommodityAdapter adapter;
	/**
	 * Null until the first successful detail response; onClick checks it before reading status.
	 */
	private OrderDetailBean odb;
	/**
	 * Order key for ordinary orders, sent as orderMdf for the detail request and as mainOrderMdf
	 * for cancel and confirm.
	 */
	private String mdf;
	private LinearLayout line_trance_number, line_score;
	/**
	 * Index of this order in the caller's list, -1 when the extra is absent; it is put into every
	 * refresh broadcast so the caller can update that one row.
	 */
	private int position;
	private String goodsMdf;
	/**
	 * When true, requests go to the app/oto endpoints instead of app/order, the score row is
	 * hidden and the payment requests carry an order type.
	 */
	private boolean isGroup = false;
	/**
	 * Group order key, used instead of mdf for the detail request and added next to mainOrderMdf
	 * for cancel and confirm.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		// httpManager must exist before initData, because getOrderDetailTask posts through it
		// straight away.
		httpManager = OkHttpClientManager.getInstance(context);
		// The extras are read before initView and initData, since initView checks isGroup and the
		// first request needs mdf or id.
		mdf = getIntent().getStringExtra("mdf");
		position = getIntent().getIntExtra("position", -1);
		goodsMdf = getIntent().getStringExtra("goodsMdf");
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		id = getIntent().getStringExtra("id");
		initView();
		initData();
		// The receiver registered here has to stay registered until onDestroy unregisters it.
		regsterReciver();
	}

	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setText(R.id.tv_title, "订单详情");
		rel_bottom = (RelativeLayout) findViewById(R.id.rel_bottom_p);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		tv_address1 = (TextView) findViewById(R.id.tv_address1);
		tv_address2 = (TextView) findViewById(R.id.tv_address2);
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		tv_pricec = (TextView) findViewById(R.id.tv_pricec);
		tv_dispatch = (TextView) findViewById(R.id.tv_dispatch);
		tv_dispatch_type = (TextView) findViewById(R.id.tv_dispatch_type);
		tv_trance_number = (TextView) findViewById(R.id.tv_trance_number);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_score = (TextView) findViewById(R.id.tv_score);
		listview = (ListView) findViewById(R.id.listview);
		line_trance_number = (LinearLayout) findViewById(R.id.line_trance_number);
		line_trance_number.setOnClickListener(this);
		line_score = (LinearLayout) findViewById(R.id.line_score);
		// Group orders have no score row, so it is hidden before any data arrives.
		if(isGroup)
			line_score.setVisibility(View.GONE);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
	}

	@Override
	protected void initData() {
		getOrderDetailTask();
	}

	/**
	 * Listens only for the "wx_pay_result" action, which is how the WeChat payment outcome reaches
	 * this screen.
	 */
	private void regsterReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("wx_pay_result");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Maps errCode to an outcome: 0 opens PaySuccessActivity with the order total and finishes, -1
	 * is failure and -2 is cancelled. A missing extra defaults to -1, and any other code only
	 * hides the progress dialog.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("wx_pay_result")) {
				hideProgress();
				switch (intent.getIntExtra("errCode", -1)) {
				case 0:
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent(context,PaySuccessActivity.class);
					intent1.putExtra("type", "1");
					intent1.putExtra("totalprice", odb.total_money);
					startActivity(intent1);
					finish();
					break;
				case -1:
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	/**
	 * The same two buttons mean different things per status. On confirm, 10 starts payment, 20
	 * either cancels a cash-on-delivery order or opens the refund screen, 30 confirms receipt and
	 * 40 opens the comment screen. On cancel, 10 cancels and 30 opens the refund screen. Other
	 * statuses do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_confirm:
			if (odb != null && odb.status != null) {
				if (odb.status.equals("10")) {// 待付款
					getPayInfoTask(odb.order_number, odb.pay_method);
				} else if (odb.status.equals("20")) {// 待发货
					// Pay method "2" with pay status "2" is treated as cash on delivery, which is
					// cancelled directly with iscancel false, so the caller receives
					// "refresh_order_refrund" rather than "refresh_order_cancel".
					if(odb.pay_method.equals("2") && odb.pay_status.equals("2"))
						doCancelOrderTask(false);
					else{
						intent = new Intent(context, RefundActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("mdf", mdf);
						intent.putExtra("isGroup", isGroup);
						// Request code 1002 is shared by the refund, comment and Alipay web
						// screens, and onActivityResult treats them alike.
						startActivityForResult(intent, 1002);
					}
				} else if (odb.status.equals("30")) {// 待收货
					doConfirmOrderTask();
				} else if (odb.status.equals("40")) {// 待评论
					intent = new Intent(context, OrderCommentSubmitActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("mdf", mdf);
					intent.putExtra("goodsMdf", goodsMdf);
					intent.putExtra("isGroup", isGroup);
					startActivityForResult(intent, 1002);
				}
			}

			break;
		case R.id.btn_cancel:
			if (odb != null && odb.status != null) {
				if (odb.status.equals("10")) {// 待付款
					doCancelOrderTask(true);
				} else if (odb.status.equals("30")) {// 待收货
					intent = new Intent(context, RefundActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("mdf", mdf);
					intent.putExtra("isGroup", isGroup);
					startActivityForResult(intent, 1002);
				}
			}
			break;
		// Opens a general courier-query page in the web view, and only when a tracking number
		// exists; the number itself is not passed to the page.
		case R.id.line_trance_number:
			if(odb != null && !TextUtils.isEmpty(odb.trans_number)){
				Intent intent = new Intent(context, SingleWebviewActivity.class);
				AdsBean adb = new AdsBean();
				adb.url = "http://www.kuaidi100.com/";
				adb.title = "快递查询";
				Bundle b = new Bundle();
				b.putSerializable("adb", adb);
				intent.putExtras(b);
				context.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 订单详情
	 */
	private void getOrderDetailTask() {
		// Group orders post their id as orderId to the oto endpoint, and all other orders post mdf
		// as orderMdf to the ordinary one.
		showProgress();
		requesParam = new HashMap<String, String>();
		String biz = "app/order/orderDetail.do";
		if (isGroup) {
			requesParam.put("orderId", id);
			biz = "app/oto/getOrderDetail.do";
		} else
			requesParam.put("orderMdf", mdf);
		// On error, the net_error toast is skipped only when the exception message equals "Socket
		// closed"; every other failure shows it.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz,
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
						hideProgress();
						dealGetOrderDetailTask(response);
					}

				}, requesParam, TAG);
	}

	/**
	 * A response counts as successful only when its "status" field is 1; otherwise showMessage is
	 * shown as a toast. A success without a "data" object returns silently and leaves odb
	 * unchanged, and unparsable JSON shows json_error.
	 */
	protected void dealGetOrderDetailTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject data = obj.optJSONObject("data");
				if (data == null) return;
				// 解析列表
				Gson gson = new Gson();
				@SuppressWarnings("serial")
				Type listtype = new TypeToken<OrderDetailBean>() {
				}.getType();
				odb = gson.fromJson(data.toString(), listtype);
				// Status 10 shows both buttons; 20, 30 and 40 show only confirm, with labels that
				// match onClick; 50 and the after-sale and cancelled codes (200 to 600) hide the
				// whole bottom bar. An unlisted status leaves the status text and buttons as they
				// already were.
				if (odb.status.equals("10")) {// 待付款点击“去付款”，取消
					tv_order_status.setText("订单状态：待付款");
					btn_cancel.setVisibility(View.VISIBLE);
					btn_confirm.setVisibility(View.VISIBLE);
					btn_cancel.setText("取消");
					btn_confirm.setText("去付款");
				} else if (odb.status.equals("20")) {// 待发货点击“按钮”
					tv_order_status.setText("订单状态：待发货");
					if(odb.pay_method.equals("2") && odb.pay_status.equals("2")){
						btn_cancel.setVisibility(View.GONE);
						btn_confirm.setVisibility(View.VISIBLE);
						btn_confirm.setText("取消订单");
					}else{
						btn_cancel.setVisibility(View.GONE);
						btn_confirm.setVisibility(View.VISIBLE);
						btn_confirm.setText("申请退款");
					}
								
				} else if (odb.status.equals("30")) {// 待收货点击“确认收货”，申请退款
					tv_order_status.setText("订单状态：待收货");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.VISIBLE);
					btn_cancel.setText("申请退款");
					btn_confirm.setText("确认收货");
				} else if (odb.status.equals("40")) {// 待评价点击去评价
					tv_order_status.setText("订单状态：待评价");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.VISIBLE);
					btn_confirm.setText("去评价");
				} else if (odb.status.equals("50")) {// 订单完结
					tv_order_status.setText("订单状态：已完结");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				}
				// ----------------------SAASAPP订单状态定义，重新区分-----------------------
				else if (odb.status.equals("200")) {// 待退款
					tv_order_status.setText("订单状态：待退款");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("210")) {// 买家填单
					tv_order_status.setText("订单状态：买家填单");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("220")) {// 卖家收货
					tv_order_status.setText("订单状态：卖家收货");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("230")) {// 已退款
					tv_order_status.setText("订单状态：已退款");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("400")) {// 手动取消
					tv_order_status.setText("订单状态：手动取消");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("404")) {// 超时取消
					tv_order_status.setText("订单状态：超时取消");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("600")) {// 卖家删除
					tv_order_status.setText("订单状态：卖家删除");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				}

				tv_address1.setText(odb.name + "    " + odb.cellphone);
				tv_address2.setVisibility(View.VISIBLE);
				tv_address2.setText(odb.detail_address);
				tv_orderId.setText("订单编号：" + odb.order_number);
				tv_order_time.setText("下单时间：" + odb.order_time);
				tv_pricec.setText("￥" + odb.total_money);
				String trancePay;
				// An empty express_money or exactly "0" shows free shipping, while "12" gives "快递
				// 12元"; "0.00" is not equal to "0", so it would show "快递 0.00元".
				if(TextUtils.isEmpty(odb.express_money) || odb.express_money.equals("0"))
					trancePay  = "快递 " + "免运费";
				else
					trancePay = "快递 " + odb.express_money + "元";
				tv_dispatch.setText(trancePay);
				// Empty carrier, tracking number and voucher fields fall back to placeholder text
				// instead of a blank line.
				tv_dispatch_type.setText(TextUtils.isEmpty(odb.trans_comp) ? "暂无"
						: odb.trans_comp);
				tv_trance_number.setText(TextUtils.isEmpty(odb.trans_number) ? "暂无"
						: odb.trans_number);
				tv_discount.setText(TextUtils.isEmpty(odb.voucher_title) ? "未使用优惠券"
						: odb.voucher_title);
				// An empty use_scores reads as 0, giving "使用0积分"; "30" gives "使用30积分".
				tv_score.setText("使用"
						+ (TextUtils.isEmpty(odb.use_scores) ? "0"
								: odb.use_scores) + "积分");
				
				// Pay method "0" is Alipay, "1" WeChat and "2" cash on delivery; any other value
				// leaves the label as it was.
				if(odb.pay_method.equals("0"))
					tv_pay_type.setText("支付宝支付");
				else if(odb.pay_method.equals("1"))
					tv_pay_type.setText("微信支付");
				else if(odb.pay_method.equals("2"))
					tv_pay_type.setText("货到付款");
				
				// Group detail responses carry the single item's fields on the data object itself,
				// so the goods list is replaced with one bean built from those fields.
				if(isGroup){
					OrderCommodityBean mocb = new OrderCommodityBean();
					mocb.quantity = data.optString("quantity");
					mocb.goodsname = data.optString("goodsname");
					mocb.price = data.optString("price");
					mocb.subtotal = data.optString("subtotal");
					mocb.pic_url = data.optString("pic_url");
					odb.goods.clear();
					odb.goods.add(mocb);
				}
				adapter = new OrderCommodityAdapter(context, odb.goods);
				// Every item row gets the order's shop name, and this happens before the adapter
				// is attached to the list.
				for(OrderCommodityBean ocb:odb.goods){
					ocb.companyName = odb.shopname;
				}
				listview.setAdapter(adapter);
			} else
				ToastShow.getInstance(context).show(message);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}

	}

	/**
	 * 取消订单
	 */
	private void doCancelOrderTask(final boolean iscancel) {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("mainOrderMdf", mdf);
		String biz = "app/order/cancleOrder.do";
		if (isGroup) {
			biz = "app/oto/cancleOrder.do";
			requesParam.put("orderId", id);
		}
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz,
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
						hideProgress();
						// This calls the String overload below, which parses the response.
						doCancelOrderTask(response, iscancel);
					}

				}, requesParam, TAG);
	}

	/**
	 * On success it shows the server message, broadcasts the chosen refresh action with the
	 * position and closes the screen. On failure it shows the server message and the screen stays
	 * open.
	 */
	protected void doCancelOrderTask(String response, boolean iscancel) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				if (iscancel)
					intent = new Intent("refresh_order_cancel");
				else
					intent = new Intent("refresh_order_refrund");
				intent.putExtra("position", position);
				sendBroadcast(intent);
				finish();
			} else
				ToastShow.getInstance(context).show(message);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * 确认收货
	 */
	private void doConfirmOrderTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("mainOrderMdf", mdf);
		String biz = "app/order/confirmReceipt.do";
		if (isGroup) {
			biz = "app/oto/confirmReceipt.do";
			requesParam.put("orderId", id);
		}
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz,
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
						hideProgress();
						dealDoConfirmOrderTask(response);
					}

				}, requesParam, TAG);
	}

	/**
	 * On success it broadcasts "refresh_order_confirm" with the position so the caller can move
	 * that row, then closes.
	 */
	protected void dealDoConfirmOrderTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				intent = new Intent("refresh_order_confirm");
				intent.putExtra("position", position);
				sendBroadcast(intent);
				ToastShow.getInstance(context).show(message);
				finish();
			} else
				ToastShow.getInstance(context).show(message);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}

	}

	/**
	 * Any screen started with code 1002 that returns RESULT_OK makes this screen pass RESULT_OK on
	 * to its own caller and close.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending tagged requests are cancelled before the receiver is unregistered, so late
		// callbacks do not reach a destroyed screen.
		httpManager.cancel(TAG);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	//----------------------------------------WX PAY----------------------------------
	IWXAPI msgApi;

	/**
	 * Hands the server-issued sign fields to the WXPayUtils constructor, with total_fee turned
	 * into a string. The outcome comes back later through the "wx_pay_result" broadcast.
	 */
	private void wXpay(WxSignBean wsb) {
		new WXPayUtils(context, wsb.notify_url, wsb.out_trade_no, wsb.total_fee
				+ "", wsb.key, wsb.appid, wsb.mch_id, wsb.spbill_create_ip);
	}

	// ---------------------------------- Ali Pay ------------------------------------------
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Created on the main thread during field setup, so pay results sent from aliPay's worker
	 * thread are handled there. Status 9000 opens the success screen and broadcasts errCode 0,
	 * 8000 (still pending) broadcasts -3, and 6001 (cancelled) only shows a toast. Any other
	 * status broadcasts -1. Every branch except 6001 finishes the screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					intent = new Intent(context, PaySuccessActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("totalprice", odb.total_money);
					startActivity(intent);
					finish();
					intent = new Intent("ali_pay_result");
					intent.putExtra("errCode", 0);
					intent.putExtra("position", position);
					sendBroadcast(intent);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
						finish();
						intent = new Intent("ali_pay_result");
						intent.putExtra("errCode", -3);
						intent.putExtra("position", position);
						sendBroadcast(intent);
					} else if (TextUtils.equals(resultStatus, "6001")) {
						// 用户取消支付
						Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
								.show();
						finish();
						intent = new Intent("ali_pay_result");
						intent.putExtra("errCode", -1);
						intent.putExtra("position", position);
						sendBroadcast(intent);
					}
				}
		
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Builds the order string with AliUtil, signs it using Rsa and AliUtil.private_key,
	 * URL-encodes the signature and appends it with the sign type. PayTask.pay then runs on a new
	 * thread, and its raw result is posted to mHandler under SDK_PAY_FLAG.
	 */
	private void aliPay(AliSignBean asb) {
		LogUtil.e("info", AliUtil.getNewOrderInfo(asb));
		String info = AliUtil.getNewOrderInfo(asb);
		String sign = URLEncoder.encode(Rsa.sign(info, AliUtil.private_key));

		LogUtil.e("sign", sign);
		info += "&sign=\"" + sign + "\"&" + getSignType();
		final String orderInfo = info;

		LogUtil.e("orderInfo", orderInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderDetailActivity.this);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Appended after the signature so the server knows the signature is RSA.
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Always sends flag 10, and group orders add orderType 1. Pay type "0" selects the Alipay
	 * endpoint, and every other value, including "2", selects the WeChat endpoint.
	 */
	private void getPayInfoTask(String ordernumber, final String payType) {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("orderNo", ordernumber);
		requesParam.put("flag", "10");
		if (isGroup)
			requesParam.put("orderType", "1");
		String path = payType.equals("0") ? "app/alipay/payOrder.do"
				: "app/wxpay/payOrder.do";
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
						hideProgress();
						dealGetPayInfoTask(response, payType);
					}

				}, requesParam, TAG);

	}

	/**
	 * Only pay types "0" and "1" lead to a payment. Any other type with status 1 does nothing, and
	 * the progress dialog has already been hidden.
	 */
	private void dealGetPayInfoTask(String response, String payType) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				if (payType.equals("0")) {// 支付宝支付
					String data = obj.optString("data");
					Gson gson = new Gson();
					@SuppressWarnings("serial")
					Type listtype = new TypeToken<AliSignBean>() {
					}.getType();
					AliSignBean asb = gson.fromJson(data, listtype);
					doAliWapPay(asb);
				} else if (payType.equals("1")) {// 微信支付

					String data = obj.optString("data");
					Gson gson = new Gson();
					@SuppressWarnings("serial")
					Type listtype = new TypeToken<WxSignBean>() {
					}.getType();
					WxSignBean wsb = gson.fromJson(data, listtype);
					wXpay(wsb);
				}

			} else
				ToastShow.getInstance(context).show(message);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * Passes the bean's trade number, subject, body and total as query parameters, with orderType
	 * 20 for group orders and 10 otherwise. It opens the page in the web view and then finishes
	 * this screen at once.
	 */
	private void doAliWapPay(AliSignBean ab) {
		// WIDout_trade_no 订单号
		// goodsTitle 商品名称
		// WIDsubject 描述
		// WIDtotal_fee 价格
		showProgress();
		String url = "http://203.0.113.1/wisdomWanan/"
				+ "app/alipay/wapPayOrder.do?WIDout_trade_no="
				+ ab.out_trade_no + "&goodsTitle=" + ab.subject + "&WIDsubject="
				+ ab.body + "&WIDtotal_fee=" + ab.total_fee + "&orderType="
				+ (isGroup ? "20" : "10");
		intent = new Intent(context, SingleWebviewActivity.class);
		AdsBean adb = new AdsBean();
		adb.url = url;
		Bundle b = new Bundle();
		b.putSerializable("adb", adb);
		intent.putExtras(b);
		startActivityForResult(intent, 1002);
		finish();
	}
}

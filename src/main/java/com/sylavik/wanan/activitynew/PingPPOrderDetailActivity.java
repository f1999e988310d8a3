/*
 * Shows one order's details and lets the user act on it according to its status code. onCreate
 * reads the order keys and a group flag from the launching intent. initView then binds the
 * widgets, and initData starts an asynchronous detail request whose JSON reply is parsed into odb,
 * which fills the screen and sets the bottom buttons. The same two buttons mean different actions
 * per status: onClick branches on odb.status to pay through Pingpp, cancel, confirm receipt, or
 * open the refund or review screens. Successful cancel and confirm replies are broadcast with the
 * list position and close this screen, and child screens started with request code 1002 close it
 * when they return.
 */
package com.sylavik.wanan.activitynew;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.activity.OrderCommentSubmitActivity;
import com.sylavik.wanan.activity.PaySuccessActivity;
import com.sylavik.wanan.activity.RefundActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.adapter.OrderCommodityAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.OrderCommodityBean;
import com.sylavik.wanan.bean.OrderDetailBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PingPPOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Besides logging, TAG names every request posted here and is passed to httpManager.cancel in
	 * onDestroy.
	 */
	private final String TAG = PingPPOrderDetailActivity.class.getSimpleName();
	private RelativeLayout rel_bottom;
	private TextView btn_cancel, btn_confirm, tv_address1, tv_address2,
			tv_orderId, tv_order_time, tv_order_status, tv_pricec,
			tv_dispatch, tv_dispatch_type, tv_trance_number, tv_discount,
			tv_score, tv_pay_type;

	private ListView listview;
	private LinearLayout line_trance_number, line_score;
	/**
	 * Stays null until a successful detail reply is parsed, so the click handlers check it before
	 * reading the status.
	 */
	private OrderDetailBean odb;
	private OrderCommodityAdapter adapter;
	/**
	 * Defaults to -1 when the caller sends no position; it is echoed unchanged in every broadcast
	 * and child intent.
	 */
	private int position;
	/**
	 * mdf keys non-group detail requests and is sent as mainOrderMdf on cancel and confirm, while
	 * goodsMdf is only forwarded to the review screen.
	 */
	private String mdf, goodsMdf;
	private String id;
	/**
	 * When true, every request switches from the app/order endpoints to the app/oto ones and adds
	 * id as orderId, and the goods list is rebuilt from top-level reply fields.
	 */
	private boolean isGroup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// httpManager and the extras must be set before initData, because getOrderDetailTask reads
		// httpManager, isGroup, id and mdf at once.
		httpManager = OkHttpClientManager.getInstance(context);
		mdf = this.getIntent().getStringExtra("mdf");
		position = this.getIntent().getIntExtra("position", -1);
		goodsMdf = this.getIntent().getStringExtra("goodsMdf");
		isGroup = this.getIntent().getBooleanExtra("isGroup", false);
		id = this.getIntent().getStringExtra("id");

		// initView has to run first, since the reply handler writes into the widgets it binds.
		initView();
		initData();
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
		// The score row is hidden here, so tv_score is filled later but never shown.
		line_score.setVisibility(View.GONE);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);

	}

	@Override
	protected void initData() {
		getOrderDetailTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.onBackPressed();
			break;
		case R.id.btn_confirm:
			// Clicks that arrive before the detail reply has been parsed fall into this empty
			// branch and do nothing.
			if (odb == null || odb.status == null) {
			} else if (odb.status.equals("10")) {// 待付款,去付款
				getPayInfoTask(odb.order_number);
			} else if (odb.status.equals("20")) {// 待发货,退款
				// Pay method "2" is labelled cash on delivery further down; with pay status "2" as
				// well, the order is cancelled directly and the refund broadcast is sent instead
				// of opening the refund screen.
				if (odb.pay_method.equals("2") && odb.pay_status.equals("2")) {
					doCancelOrderTask(false);
				} else {
					intent = new Intent(context, RefundActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("mdf", mdf);
					intent.putExtra("isGroup", isGroup);
					// Request code 1002 makes onActivityResult finish this screen with RESULT_OK
					// whenever the refund screen returns.
					startActivityForResult(intent, 1002);
				}
			} else if (odb.status.equals("30")) {// 待收货
				doConfirmOrderTask();

			} else if (odb.status.equals("40")) {// 待评价
				intent = new Intent(context, OrderCommentSubmitActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("mdf", mdf);
				intent.putExtra("goodsMdf", goodsMdf);
				intent.putExtra("isGroup", isGroup);
				startActivityForResult(intent, 1002);
			}
			break;

		case R.id.btn_cancel:
			if (odb == null || odb.status == null) {
			} else if (odb.status.equals("10")) {// 待付款
				// Passing true makes the reply handler broadcast refresh_order_cancel rather than
				// refresh_order_refrund.
				doCancelOrderTask(true);
			} else if (odb.status.equals("30")) {// 待收货
				intent = new Intent(context, RefundActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("mdf", mdf);
				intent.putExtra("isGroup", isGroup);
				startActivityForResult(intent, 1002);
			}
			break;
		case R.id.line_trance_number:
			// Only acts once a tracking number exists; the AdsBean handed to the web view carries
			// just a fixed URL and title.
			if (odb != null && !TextUtils.isEmpty(odb.trans_number)) {
				// This local intent shadows the inherited intent field used elsewhere in onClick.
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

		default:
			break;
		}
	}

	private void getOrderDetailTask() {
		showProgress();
		// requesParam is replaced on every call, so parameters never carry over between requests.
		requesParam = new HashMap<String, String>();
		String biz = "app/order/orderDetail.do";
		// Group orders post orderId to the oto endpoint; all other orders post orderMdf to the
		// order endpoint.
		if (isGroup) {
			requesParam.put("orderId", id);
			biz = "app/oto/getOrderDetail.do";
		} else {
			requesParam.put("orderMdf", mdf);
		}
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// An error whose message is exactly "Socket closed" is only logged; any
						// other message, or a null one, shows net_error.
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(
									R.string.net_error);
						}

					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						// The spinner is hidden before parsing, so it disappears even when parsing
						// throws.
						hideProgress();
						dealGetOrderDetailTask(response);
					}
				}, requesParam, TAG);
	}

	/**
	 * Status 1 means success; any other code shows the server's showMessage. A missing data object
	 * returns silently and leaves odb and the screen unchanged.
	 */
	protected void dealGetOrderDetailTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject data = obj.optJSONObject("data");
				if (data == null) return;
				Gson gson = new Gson();
				Type listtype = new TypeToken<OrderDetailBean>() {
				}.getType();
				// Gson maps the data object's fields onto a new OrderDetailBean, replacing any
				// earlier odb.
				odb = gson.fromJson(data.toString(), listtype);
				// Status 10 shows both buttons; 20, 30 and 40 show only the confirm button with a
				// different label; 50 and the refund and cancel codes hide the whole bottom bar.
				// An unlisted code leaves the status text and buttons as they were.
				if (odb.status.equals("10")) {
					tv_order_status.setText("订单状态：待付款");
					btn_cancel.setVisibility(View.VISIBLE);
					btn_confirm.setVisibility(View.VISIBLE);
					btn_cancel.setText("取消");
					btn_confirm.setText("去付款");
				} else if (odb.status.equals("20")) {
					tv_order_status.setText("订单状态：待发货");
					if (odb.pay_method.equals("2")
							&& odb.pay_status.equals("2")) {
						btn_cancel.setVisibility(View.GONE);
						btn_confirm.setVisibility(View.VISIBLE);
						btn_confirm.setText("取消订单");
					} else {
						btn_cancel.setVisibility(View.GONE);
						btn_confirm.setVisibility(View.VISIBLE);
						btn_confirm.setText("申请退款");
					}

				} else if (odb.status.equals("30")) {
					tv_order_status.setText("订单状态：待收货");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.VISIBLE);
					btn_cancel.setText("申请退款");
					btn_confirm.setText("确认收货");
				} else if (odb.status.equals("40")) {
					tv_order_status.setText("订单状态：待评价");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.VISIBLE);
					btn_confirm.setText("去评价");
				} else if (odb.status.equals("50")) {
					tv_order_status.setText("订单状态：已完结");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("200")) {
					tv_order_status.setText("订单状态：待退款");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("210")) {
					tv_order_status.setText("订单状态：买家填单");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("220")) {
					tv_order_status.setText("订单状态：卖家收货");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("230")) {
					tv_order_status.setText("订单状态：已退款");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("400")) {
					tv_order_status.setText("订单状态：手动取消");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("404")) {
					tv_order_status.setText("订单状态：超时取消");
					btn_cancel.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
					rel_bottom.setVisibility(View.GONE);
				} else if (odb.status.equals("600")) {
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
				// An empty value or "0" reads as free shipping; for example "12" yields "快递 12元".
				if (!TextUtils.isEmpty(odb.express_money)
						&& !odb.express_money.equals("0")) {
					trancePay = "快递 " + odb.express_money + "元";
				} else {
					trancePay = "快递 " + "免运费";
				}
				tv_dispatch.setText(trancePay);
				tv_dispatch_type
						.setText(TextUtils.isEmpty(odb.trans_comp) ? "暂无"
								: odb.trans_comp);
				tv_trance_number
						.setText(TextUtils.isEmpty(odb.trans_number) ? "暂无"
								: odb.trans_number);
				tv_discount
						.setText(TextUtils.isEmpty(odb.voucher_title) ? "未使用优惠券"
								: odb.voucher_title);
				// An empty use_scores is shown as 0, giving "使用0积分".
				tv_score.setText("使用"
						+ (TextUtils.isEmpty(odb.use_scores) ? "0"
								: odb.use_scores) + "积分");
				// Codes 0, 1 and 2 map to Alipay, WeChat and cash on delivery; any other code
				// leaves the label as it was.
				if (odb.pay_method.equals("0")) {
					tv_pay_type.setText("支付宝支付");
				} else if (odb.pay_method.equals("1")) {
					tv_pay_type.setText("微信支付");
				} else if (odb.pay_method.equals("2")) {
					tv_pay_type.setText("货到付款");
				}

				// Group replies put the single item's fields at the top level of data, so one
				// OrderCommodityBean is built from them and replaces the parsed goods.
				if (isGroup) {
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
				// Each item gets the shop name before the list is attached to the ListView.
				for (OrderCommodityBean ocb : odb.goods) {
					ocb.companyName = odb.shopname;
				}
				listview.setAdapter(adapter);

			} else {
				ToastShow.getInstance(context).show(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * iscancel only chooses which broadcast follows success; the request itself is the same for
	 * both callers.
	 */
	private void doCancelOrderTask(final boolean iscancel) {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("mainOrderMdf", mdf);
		String biz = "app/order/cancleOrder.do";
		// Group orders switch to the oto endpoint and send orderId in addition to mainOrderMdf.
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
						doCancelOrderTask(response, iscancel);
					}
				}, requesParam, TAG);
	}

	/**
	 * On status 1 it shows the message, broadcasts the position and finishes; for example iscancel
	 * true with position 3 sends refresh_order_cancel carrying 3. On failure only the message is
	 * shown and the screen stays open.
	 */
	protected void doCancelOrderTask(String response, boolean iscancel) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				if (iscancel) {
					intent = new Intent("refresh_order_cancel");
				} else {
					intent = new Intent("refresh_order_refrund");
				}
				intent.putExtra("position", position);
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

	/**
	 * Mirrors doCancelOrderTask with the confirmReceipt endpoints and the same group switch.
	 */
	private void doConfirmOrderTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("mainOrderMdf", mdf);
		String biz = "app/order/confirmReceipt.do";
		if(isGroup){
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

	protected void dealDoConfirmOrderTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				// The broadcast is sent before finish so the caller can update the row at
				// position.
				intent = new Intent("refresh_order_confirm");
				intent.putExtra("position", position);
				sendBroadcast(intent);
				ToastShow.getInstance(context).show(message);
				finish();
			} else {
				ToastShow.getInstance(context).show(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1002 comes from the refund, review and pay-success screens; whatever their result
		// code, this screen reports RESULT_OK and closes.
		if (requestCode == 1002) {// 刷新之后，finish自己
			this.setResult(RESULT_OK);
			this.finish();
		}
		// This result comes from Pingpp.createPayment, called in dealGetPayInfoTask.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/**
				 * 处理返回值.
				 */

				int status = 1;
				if (result.equals("success")) {
					status = 0;
				} else if (result.equals("fail")) {
					status = -1;
				} else if (result.equals("cancel")) {
					status = -2;
				} else if (result.equals("invalid")) {
					status = -3;
				}
				switch (status) {
				case 0:
					intent = new Intent(context, PaySuccessActivity.class);
					intent.putExtra("type", "1");// 接口判断支付成功的
					// The pay-success screen is started with 1002 too, so returning from it also
					// closes this screen.
					intent.putExtra("totalprice", odb.total_money);
					startActivityForResult(intent, 1002);
					break;
				case -1:
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(context, "支付程序未安装", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} else {
				// A non-OK result joins error_msg and extra_msg with a full-width space into one
				// toast.
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				ToastShow.getInstance(context)
						.show(errorMsg + "　" + extraMsg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Requests named with TAG are cancelled before the activity is torn down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	/**
	 * 获取Ping+数据
	 */
	private void getPayInfoTask(String ordernumber) {
		showProgress();
		requesParam = new HashMap<String, String>();
		// A single item gives its own name as the subject; three items give the first name
		// followed by "等共3件".
		if (odb.goods.size() <= 1) {
			requesParam.put("subject", odb.goods.get(0).goodsname);
		} else {
			requesParam
					.put("subject", odb.goods.get(0).goodsname + "　等共"
							+ odb.goods.size() + "件");
		}

		requesParam.put("body", "商品共：" + odb.goods.size() + "件　订单总价："
				+ odb.total_money);
		requesParam.put("orderNo", ordernumber);

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/pay/payOrder.do",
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
						// The spinner is not hidden here; dealGetPayInfoTask hides it on every
						// branch, including exceptions.
						dealGetPayInfoTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealGetPayInfoTask(String response) {
		try {
			if (response != "") {
				hideProgress();
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("status");
				String message = obj.optString("showMessage");
				String data = obj.optString("data");
				if (code == 1) {
					// On success the data string is handed to Pingpp as the payment payload, and
					// the outcome arrives in onActivityResult under REQUEST_CODE_PAYMENT.
					Pingpp.createPayment(PingPPOrderDetailActivity.this, data);
				} else {
					ToastShow.getInstance(context).show(message);
				}
			} else {
				hideProgress();
				ToastShow.getInstance(context).show(R.string.json_error);
			}
		} catch (Exception e) {
			hideProgress();
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}

	}

}

/*
 * Runs a checkout screen for the cart held by Constant: it loads the user's default delivery
 * address, asks the server for the shipping fee, and shows the goods subtotal and payable total.
 * The buy button submits an order and then fetches payment data, which it hands to Pingpp; the
 * payment result comes back in onActivityResult. Each request posts asynchronously through a
 * shared OkHttpClientManager, and its dealXxx handler parses the reply. Fields such as rab,
 * payTrance, payType, order_number and totalMoney carry state between these steps. The address
 * must load before the fee can be requested, and an order number, once set, makes later buy taps
 * reuse that order.
 */
package com.sylavik.wanan.activitynew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.AddressListActivity;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.activity.PaySuccessActivity;
import com.sylavik.wanan.adapter.PayCommodityAdapter;
import com.sylavik.wanan.bean.ReceiptAddressBean;
import com.sylavik.wanan.bean.ShopCarCommodityBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.DoubleUtil;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PingPPPayActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Also the request tag passed to every postAsyn call, so onDestroy can cancel all of this
	 * screen's pending requests with one httpManager.cancel(TAG).
	 */
	private final String TAG=PingPPPayActivity.class.getSimpleName();
	private LinearLayout line_score;
	private CheckBox check_wxpay,check_alipay;
	private LinearLayout line_remark,lin_address,lin_wxpay,lin_alipay;
	private TextView et_remark,tv_address1,tv_address2,tv_dispatch,tv_price,tv_pricec;
	private BaseListView listview;
	private EditText et_score;
	private PayCommodityAdapter adapter;
	/**
	 * Replaced in onCreate by Constant.getSccblist(). Every request parameter and total is derived
	 * from it, and getPayInfoTask reads index 0, so it must hold at least one item by then.
	 */
	private List<ShopCarCommodityBean> sccblist=new ArrayList<ShopCarCommodityBean>();
	/**
	 * Default address from the server; null until the reply arrives or when the user has none.
	 * checkPay refuses to continue while it is null or its id is empty.
	 */
	private ReceiptAddressBean rab;
	

	
	/**
	 * Shipping fee from the latest expressPrice reply; 0 until that reply arrives. getPay adds it
	 * to the goods total.
	 */
	private double payTrance=0;
	/**
	 * Deduction that getPay subtracts from the total after shipping.
	 */
	private double payScore=0;
	
	private int myScoreLimit=0;//我的积分抵用限制，全部使用则为0
	private int scoreLimit=0;//积分抵用限制，百分比
	private int scoreExchangeRatio=0;//积分与金额的比,x分=1元
	
	//微信
	IWXAPI msgApi ;
	/**
	 * Set after a successful submit; while non-empty, the buy button requests payment for this
	 * order instead of creating another one.
	 */
	private String order_number;
	/**
	 * Order total as reported by the submit reply; used in the payment body text and passed to the
	 * success screen.
	 */
	private String totalMoney;
	private int payType;//0支付宝 ,1微信 ,2.货到付款

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		//通过WXAPIFactory工厂，获取IWXAPI的实例
		msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",false);
		
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.activity_pay);
		httpManager=OkHttpClientManager.getInstance(context);
		// Loaded before initView because the adapter is built from this list and getPay totals it.
		sccblist=Constant.getSccblist();
		initView();
		initData();
		// Paired with unregisterReceiver in onDestroy; a "refresh_address" broadcast reloads the
		// default address, which in turn re-requests the shipping fee.
		registerReceiver(receiver, new IntentFilter("refresh_address"));// 地址更新
	    
    }

	// 广播接收者
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showProgress();
			getDefautAdressTask();
		}
	};
    
	@Override
	protected void initView() {
		setText(R.id.tv_title, "提交订单");
		setOnClick(R.id.btn_left, this);//返回箭头
		
		setOnClick(R.id.btn_buy, this);//下单
		
		adapter=new PayCommodityAdapter(context,sccblist);
		listview=(BaseListView)findViewById(R.id.listview);
		listview.setAdapter(adapter);
		
		line_score=(LinearLayout)findViewById(R.id.line_score);
		lin_address=(LinearLayout)findViewById(R.id.lin_address);
		lin_address.setOnClickListener(this);
		tv_address1=(TextView)findViewById(R.id.tv_address1);
		tv_address2=(TextView)findViewById(R.id.tv_address2);
		
		lin_alipay=(LinearLayout)findViewById(R.id.lin_alipay);
		lin_wxpay=(LinearLayout)findViewById(R.id.lin_wxpay);
		lin_alipay.setOnClickListener(this);
		lin_wxpay.setOnClickListener(this);
		check_alipay=(CheckBox)findViewById(R.id.check_alipay);
		check_wxpay=(CheckBox)findViewById(R.id.check_wxpay);
		check_alipay.setOnCheckedChangeListener(this);
		check_wxpay.setOnCheckedChangeListener(this);
		
		tv_dispatch=(TextView)findViewById(R.id.tv_dispatch);
		tv_price=(TextView)findViewById(R.id.tv_price);
		tv_pricec=(TextView)findViewById(R.id.tv_pricec);
		

		line_remark=(LinearLayout)findViewById(R.id.line_remark);
		et_remark=(TextView)findViewById(R.id.et_remark);
		et_score=(EditText)findViewById(R.id.et_score);
	
		// Runs with payTrance still 0, so the totals show goods only until the fee reply calls
		// getPay again.
		getPay();
	}

	@Override
	protected void initData() {
		showProgress();
		getDefautAdressTask();
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.btn_buy://下单
			if (checkPay()) {
				// The first tap creates the order. After that, for example once the user has
				// cancelled payment, a tap requests payment data for the same order number, so no
				// duplicate order is created.
				if (TextUtils.isEmpty(order_number)) {
					doSubmitOrderTask();
				} else {
					getPayInfoTask(order_number);
				}
				
			}
			break;
		case R.id.lin_address://收货地址
			intent=new Intent(context, AddressListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.lin_alipay:
			// performClick toggles the box and fires onCheckedChanged, which keeps the two methods
			// exclusive.
			check_alipay.performClick();
			break;
		case R.id.lin_wxpay:
			check_wxpay.performClick();
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * Returns true only when the address has an id and one method is checked, and sets payType as
	 * a side effect. Alipay is tested first, so it wins if both boxes were somehow checked.
	 */
	private boolean checkPay() {
		if(rab==null || TextUtils.isEmpty(rab.id)){
			ToastShow.getInstance(context).show("请选择收货地址");
			return false;
		}
		if (check_alipay.isChecked()) {// 支付宝支付
			payType = 0;
			return true;
		} else if (check_wxpay.isChecked()) {// 微信支付
			payType = 1;
			return true;
		} 
		ToastShow.getInstance(context).show("请选择支付方式");
		return false;
	}
	

	/**
	 * 获取默认地址
	 */
	private void getDefautAdressTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/address/userDefaultAddr.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// The network-error toast is skipped only when the exception message is exactly
				// "Socket closed".
				if (e==null || e.getMessage()==null || !e.getMessage().equals("Socket closed")) {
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
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");

			// Status 1 means success; any other status shows the server's showMessage.
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<ReceiptAddressBean>() {}.getType();
				// A missing data field yields an empty string, which Gson parses to null; that
				// leads to the "add address" branch.
				rab = gson.fromJson(data, listtype);
					lin_address.setClickable(true);
					if (rab==null) {
						tv_address1.setText("请添加地址");
						tv_address2.setVisibility(View.GONE);
					} else {
						tv_address1.setText(rab.name+"    "+rab.cellphone);
						tv_address2.setVisibility(View.VISIBLE);
						tv_address2.setText(rab.address);
						// The fee request needs an address id, so it is only sent when an address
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
	
	/**
	 * 地址改变计算运费
	 * @param id
	 */
	private void getTranceTask(String id) {
		requesParam = new HashMap<String, String>();
		// These three values are parallel comma-joined lists in cart order. For example, items A×2
		// and B×1 give "A,B", "2,1" and actIdStr "0,0".
		requesParam.put("subGoodsMdfStr", getGoodsMdf());
		requesParam.put("subGoodsCountStr", getGoodsCount());
		requesParam.put("addressId", id);
		requesParam.put("actIdStr", getActId());
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/express/expressPrice.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e==null || e.getMessage()==null || !e.getMessage().equals("Socket closed")) {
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
				double fee=data.optDouble("totalFee");
				// A fee of 0 is shown as free shipping; otherwise the server's raw totalFee text
				// is shown with 元.
				if (fee==0) {
					tv_dispatch.setText("快递    免运费");
				} else {
					tv_dispatch.setText("快递    "+data.optString("totalFee")+"元");
				}
				payTrance=fee;
				// Recomputes the displayed totals with the new fee.
				getPay();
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
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver and cancels pending tagged requests before the views go away,
		// so no late callback touches this screen.
		unregisterReceiver(receiver);
		httpManager.cancel(TAG);
		super.onDestroy();
	}
	
	/**
	 * 提交订单
	 */
	private void doSubmitOrderTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		// rab is non-null here because checkPay has already passed.
		requesParam.put("addressId", rab.id);
		requesParam.put("sendMethod", "1");//配送方式，1速递，2自取，3电子券
		requesParam.put("payType", payType+"");//支付方式，0支付宝，1微信，2货到付款
		requesParam.put("subGoodsMdf", getGoodsMdf());//商品-规格的唯一标识
		requesParam.put("subGoodsCount", getGoodsCount());//商品-购买数量
		requesParam.put("exchangeScore", et_score.getText().toString());//积分换金额
		requesParam.put("remark", et_remark.getText().toString());//备注
		requesParam.put("actIdStr", getActId());

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/order/submitOrder.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e==null || e.getMessage()==null || !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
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
				// On success, this announces the new order and asks listeners to refresh user
				// info, before any payment has happened.
				intent=new Intent("order_submit_success");
				sendBroadcast(intent);
				intent=new Intent("refresh_userinfo");
				sendBroadcast(intent);
				totalMoney = obj.optJSONObject("data").optString("totalMoney");
				String orderNo = obj.optJSONObject("data").optString("ordernumber");
				// Stored so that a failed or cancelled payment can be retried against this order.
				order_number=orderNo;
				// Both online methods fetch payment data; type 2 only shows the message and closes
				// the screen.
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
	 * 获取支付信息
	 */
	private void getPayInfoTask(String ordernumber) {
	
		showProgress();
		
		requesParam = new HashMap<String, String>();
		
		if (sccblist.size()<=1) {
			requesParam.put("subject", sccblist.get(0).goodsName);
		} else {
			requesParam.put("subject", sccblist.get(0).goodsName+"　"+"等共"+sccblist.size()+"件");
		}
		
		requesParam.put("body", "商品共："+sccblist.size()+"件　订单总价："+totalMoney);
		requesParam.put("orderNo", ordernumber);

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/pay/payOrder.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e==null || e.getMessage()==null || !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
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
			// An empty reply is treated like a parse error.
			if (response != "") {
				hideProgress();
				JSONObject obj = new JSONObject(response);
				
				int code = obj.optInt("status");
				String message = obj.optString("showMessage");
				String data = obj.optString("data");
				if (code == 1) {
					// Passes the server's payment data string to Pingpp, whose result returns
					// through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
					Pingpp.createPayment(PingPPPayActivity.this, data);
				}else {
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
	
	/**
	 * Joins each item's subGoodsMdf with commas and no trailing comma; an empty cart gives "".
	 */
	private String getGoodsMdf() {
		String str="";
		for (int i = 0; i < sccblist.size(); i++) {
			if (i!=0) {
				str+=",";
			}
			str+=sccblist.get(i).subGoodsMdf;
		}
		return str;
	}
	
	private String getGoodsCount() {
		String str="";
		for (int i = 0; i < sccblist.size(); i++) {
			if (i!=0) {
				str+=",";
			}
			str+=sccblist.get(i).quantity;
		}
		return str;
	}
	
	/**
	 * Emits one "0" per cart item, so its length matches the other two lists.
	 */
	private String getActId() {
		String str="";
		for (int i = 0; i < sccblist.size(); i++) {
			if (i!=0) {
				str+=",";
			}
			str+="0";
		}
		return str;
	}
	
	//计算商品总和
	private double getCommodityFee(){
		double pay=0;
		for (int i = 0; i < sccblist.size(); i++) {
			// Multiplies quantity by price and adds the result through DoubleUtil using string
			// arguments; for example, 2×9.9 plus 1×5 gives 24.8.
			pay=DoubleUtil.add(pay, DoubleUtil.mul(sccblist.get(i).quantity+"",sccblist.get(i).goodsprice+""));//数量*单价，然后相加
		}
		return pay;
	}
	
	//计算总额，保留两位小数
	private void getPay(){
		// The goods subtotal is displayed before shipping and the deduction are applied.
		double pay=getCommodityFee();//商品
		tv_pricec.setText(DoubleUtil.formatPrice(pay)+"元");
		pay=DoubleUtil.add(pay, payTrance);//加运费
		pay=DoubleUtil.sub(pay, payScore);//减积分抵扣额
		// The displayed total never drops below 0.01; for example, goods 10, fee 0 and a deduction
		// of 10 give 0, which is shown as 0.01. The payment request sends no amount; the charge
		// data comes from the server.
		if (pay>0.01) {
			tv_price.setText(DoubleUtil.formatPrice(pay)+"元");
		}else {
			tv_price.setText(DoubleUtil.formatPrice(0.01)+"元");
		}
		
	}
	 
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Checking one box clears the other. Unchecking clears nothing, so both can end up
		// unchecked, which checkPay rejects.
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

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1002 is the request code of the success screen; when it returns, this screen finishes
		// with RESULT_OK whatever that screen reported.
		if (requestCode==1002) {
			setResult(RESULT_OK);
			finish();
		}
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
		         * "success" - 支付成功
		         * "fail"    - 支付失败
		         * "cancel"  - 取消支付
		         * "invalid" - 支付插件未安装
		         */
				int p = 1;
				// Maps the Pingpp result string to a code; an unrecognised value keeps 1 and falls
				// to the default case with no action.
				if (result.equals("success")) { p=0; }
				else if (result.equals("fail")) { p=-1; }
				else if (result.equals("cancel")) { p=-2; }
				else if (result.equals("invalid")) { p=-3; }
				switch (p) {
		        case 0:
					intent=new Intent(context,PaySuccessActivity.class);
					intent.putExtra("type", "2");
					intent.putExtra("totalprice", totalMoney);//带入支付的价格
					// Started for a result so that its return closes this checkout screen, via the
					// 1002 branch above.
					startActivityForResult(intent, 1002);
					break;
				case -1:
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(context, "支付程序未安装", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				
				
			} else {
				// When the result is not OK, the error and extra messages are read from the
				// returned extras and shown together.
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				ToastShow.getInstance(context).show(errorMsg+"　"+extraMsg);
			}
		}
	}


}

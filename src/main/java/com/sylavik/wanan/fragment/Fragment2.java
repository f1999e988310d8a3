/*
 * Shows the user's orders as a paged list, filtered by a row of status tabs in a horizontal
 * scroller. Selecting a tab empties the list, resets paging, sets a new adapter and posts a list
 * request tagged with that tab's status id, so requests for other tabs can be cancelled. Responses
 * append to obList and advance page; pull-to-refresh restarts at page 1 and load-more fetches the
 * current page. OrderAdapter calls back through OrderCallback with a row position to cancel,
 * confirm receipt, pay, comment on or refund that order. Payment asks the server for a charge and
 * passes it to Pingpp; the result returns through onActivityResult, as do the detail, comment and
 * pay-success screens, which reload the list.
 */
package com.sylavik.wanan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.OrderCommentSubmitActivity;
import com.sylavik.wanan.activity.PaySuccessActivity;
import com.sylavik.wanan.activity.RefundActivity;
import com.sylavik.wanan.activitynew.PingPPOrderDetailActivity;
import com.sylavik.wanan.adapter.OrderAdapter;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.bean.OrderBean;
import com.sylavik.wanan.impl.OrderCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 *
 */
public class Fragment2 extends BaseFragment implements View.OnClickListener,OrderCallback{

	private SwipeRefreshLayout swipe_container;
	private BaseListView listview;
	private HorizontalScrollView hsv_view;
	private LinearLayout  hsv_content;

	private final String TAG = "MyOrderActivity";

	/**
	 * Tab views in the same order as gblist; each tab's tag is its index, which onClick passes to
	 * selectNav.
	 */
	private ArrayList<RelativeLayout> menuList;
	/**
	 * Filter tabs: id is both the status value sent to the server and the request tag; the first
	 * entry's empty id means no status filter.
	 */
	private List<GeneralBean> gblist = new ArrayList<GeneralBean>();// 过滤数据
	private List<OrderBean> obList = new ArrayList<OrderBean>();// 订单数据
	private OrderAdapter adapter;
	/**
	 * Id of the selected filter. It is null until the first selectNav, so selecting tab 0 at
	 * startup is not treated as a repeat, because "".equals(null) is false.
	 */
	private String type;// 当前类别
	
	/**
	 * Next page to request, starting at 1. It only advances after a non-empty page arrives, so a
	 * load after an empty result asks for the same page again.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Index in obList of the order being paid or opened, -1 until set; getPayInfoTask and the
	 * payment-success branch of onActivityResult read the order through it.
	 */
	private int payPosition = -1;

	@SuppressLint("ResourceAsColor")
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.activity_myorder, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("我的订单");
		view.findViewById(R.id.btn_left).setVisibility(View.GONE);
		
		hsv_view = (HorizontalScrollView) view.findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) view.findViewById(R.id.hsv_content);
		listview = (BaseListView) view.findViewById(R.id.listview);

		// Opens the order detail with request code 1001, so a RESULT_OK return reloads the list
		// from page 1.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				intent = new Intent(context, PingPPOrderDetailActivity.class);
				intent.putExtra("mdf", obList.get(position).mdf);
				intent.putExtra("goodsMdf", obList.get(position).goodsMdf);
				intent.putExtra("position", position);
				intent.putExtra("id", obList.get(position).id);
				payPosition = position;
				startActivityForResult(intent, 1001);

			}
		});
		
		swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// Load-more keeps the current type and page; page was already advanced by the last
				// non-empty response.
				getOrderListTask(type);
			}
		});
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resets to page 1 and empties the list before fetching, so the new first page is
				// not appended after stale rows.
				page = 1;
				obList.clear();
				adapter.notifyDataSetChanged();
				getOrderListTask(type);
			}
		});
        swipe_container.setColor(R.color.blueds,R.color.green,  
        		R.color.orangered,  R.color.white);  
        
		// Must be set before initNav, which ends in selectNav(0) and sends the first list request;
		// listview and hsv_content are needed there too.
		httpManager = OkHttpClientManager.getInstance(context);

		initNav();
		
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}
	
	private void initNav() {
		
		// 初始化过滤数据
		gblist.clear();
		gblist.add(new GeneralBean("", "全部"));
		gblist.add(new GeneralBean("10", "待付款"));
		gblist.add(new GeneralBean("20", "待发货"));
		gblist.add(new GeneralBean("30", "待收货"));
		gblist.add(new GeneralBean("40", "待评价"));
		gblist.add(new GeneralBean("200", "退款中"));
		
		// 初始化顶部菜单
		menuList = new ArrayList<RelativeLayout>();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < gblist.size(); i++) {
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.item_topmenu, null);
			TextView tv_menu = (TextView) rl.findViewById(R.id.tv_menu);
			ImageView img_menu = (ImageView) rl.findViewById(R.id.img_menu);
			tv_menu.setText(gblist.get(i).cname);
			if (i == 0) {
				tv_menu.setTextColor(getResources().getColor(R.color.blueds));
				img_menu.setVisibility(View.VISIBLE);
			} else {
				tv_menu.setTextColor(getResources().getColor(R.color.grey3));
				img_menu.setVisibility(View.GONE);
			}
			tv_menu.setTextSize(12);
			tv_menu.setGravity(Gravity.CENTER);
			// Each tab takes the screen width divided by 5.2, so about five fit and the six
			// filters make the row scroll; a 1080-pixel screen gives (int)(1080/5.2) = 207 pixels
			// per tab.
			hsv_content.addView(rl,(int) (Save_Value_Static.mScreenWidth/5.2f),
					LayoutParams.MATCH_PARENT);
			rl.setOnClickListener(this);
			rl.setTag(i);
			menuList.add(rl);
		}
		// Selecting tab 0 here sends the initial unfiltered request.
		selectNav(0);
	}
	
	@Override
	public void onClick(View v) {
		// Tabs carry an Integer tag and go to selectNav; views without a tag fall through to the
		// id switch.
		if(v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())){
			selectNav((Integer) v.getTag());
		}else{
			switch (v.getId()) {
			case R.id.btn_left:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	}
	
	private void selectNav(int position) {
		
		// Scrolls so the chosen tab's center meets the screen's center. With 207-pixel tabs edge
		// to edge on a 1080-pixel screen, tab 3 has center 621 + 103 = 724 and scrolls to 724 -
		// 540 = 184. A negative result, as for the first tab, leaves the scroller at its start.
		int left = menuList.get(position).getLeft() + menuList.get(position).getWidth()/2;
		int scrollleft =  left - Save_Value_Static.mScreenWidth/2;
		
		hsv_view.smoothScrollTo(scrollleft, 0);

		/* 重复选择相同栏目，不刷新 */
		if (gblist.get(position).id.equals(type)) {
			// The scroll above still runs on a repeated tap; only the restyle and reload are
			// skipped.
			return;
		}
		
		// Restyles every tab and cancels any in-flight list request of each other tab, tagged by
		// its status id, so a late response from a previous filter is not appended to this one.
		for (int i = 0; i < menuList.size(); i++) {

			if (i == position) {
				((TextView) menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.blueds));
				((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.VISIBLE);
			} else {
				((TextView) menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.grey3));
				((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.GONE);
				httpManager.cancel(gblist.get(i).id);
			}
		}

		// type is stored before the request because paging, refresh, reload and confirm handling
		// all read it later.
		type = gblist.get(position).id;
		obList.clear();
		page = 1;
		showProgress();
		// A new adapter over the same obList is created on each switch, with this fragment as its
		// OrderCallback.
		adapter = new OrderAdapter(context, obList, this);
		listview.setAdapter(adapter);
		getOrderListTask(type);
	}

	private void getOrderListTask(String tag) {

		requesParam = new HashMap<String, String>();

		// An empty tag, as for the first tab, sends no status parameter.
		if (!TextUtils.isEmpty(tag)) {
			requesParam.put("status", tag);
		}
		requesParam.put("page", page+"");
		requesParam.put("pageSize", pageSize+"");

		String biz = "app/order/myOrder.do";
		
		// The status string is also the request tag, which selectNav and onDestroy use to cancel
		// it.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// Both indicators are stopped, since either a refresh or a load-more may have
				// started this request.
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
				// An error whose message is exactly "Socket closed" is logged but not toasted.
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed"))
					ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetInfoListTask(response);
			}

		}, requesParam, tag);
	}
	
	private void dealGetInfoListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// A status of 1 means success in every handler here; any other value shows the
			// server's showMessage.
			if (code == 1) {
				String data = obj.optString("data");
				final Gson gson = new Gson();
				List<OrderBean> list = new ArrayList<OrderBean>();
				Type listtype = new TypeToken<ArrayList<OrderBean>>() {}.getType();
				ArrayList<OrderBean> parsed = gson.fromJson(data, listtype);
				// optString returns "" when data is missing, and Gson returns null for empty
				// input, so the null check leaves list empty instead of throwing.
				if (parsed != null) {
					list.addAll(parsed);
				}
				
				// A non-empty page is appended and advances page. An empty one leaves page as is
				// and toasts "没有更多数据" after page 1, or "暂无数据" on the first page.
				if(list.size()> 0){
					obList.addAll(list);
					page ++;
				}else{
					if(page != 1){
						ToastShow.getInstance(context).show("没有更多数据");
					}else{
						ToastShow.getInstance(context).show("暂无数据");
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
			
			// Indicators are stopped on both success and server error.
			swipe_container.setRefreshing(false); 
			swipe_container.setLoading(false); 
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false); 
			swipe_container.setLoading(false); 
		}
	}
	
	private void doCancelOrderTask(final int position) {
		showProgress();
		requesParam = new HashMap<String, String>();

		String biz = "app/order/cancleOrder.do";
		
		// The order is identified by its mdf; position is captured in the callback so the handler
		// can remove that row.
		requesParam.put("mainOrderMdf", obList.get(position).mdf);
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed"))
					ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealCancelOrderTask(response, position);
			}

		}, requesParam, TAG);
	}

	protected void dealCancelOrderTask(String response, int positon) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				// On success the row is removed by the index captured when the request was sent.
				obList.remove(positon);
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	private void doConfirmOrderTask(final int position) {
		showProgress();
		requesParam = new HashMap<String, String>();

		requesParam.put("mainOrderMdf", obList.get(position).mdf);

		String biz = "app/order/confirmReceipt.do";
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed"))
					ToastShow.getInstance(context).show(R.string.net_error);
				
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealDoConfirmOrderTask(response,position);
			}

		}, requesParam, TAG);
	}

	protected void dealDoConfirmOrderTask(String response, int position) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				// Under the "30" filter a confirmed order no longer matches, so its row is
				// removed. Under any other filter it stays and its status becomes "40", the id of
				// the 待评价 tab.
				if(type.equals("30")){
					obList.remove(position);
					adapter.notifyDataSetChanged();
				}else{
					obList.get(position).status = "40";
					adapter.notifyDataSetChanged();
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
	 * OrderAdapter receives this fragment as its callback in selectNav; these hooks turn its row
	 * positions into actions.
	 */
	@Override
	public void onCancel(int position) {
		doCancelOrderTask(position);
	}

	@Override
	public void onPay(int position) {
		// Set first because getPayInfoTask reads the order's fields through payPosition, not
		// through a parameter.
		payPosition = position;
		getPayInfoTask(obList.get(position).order_number);
	}

	@Override
	public void onCheck(int position) {
		doConfirmOrderTask(position);
	}

	@Override
	public void onComment(int position) {
		// The comment screen also uses request code 1001, so a RESULT_OK return reloads the list.
		intent = new Intent(context, OrderCommentSubmitActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("mdf", obList.get(position).mdf);
		intent.putExtra("goodsMdf", obList.get(position).goodsMdf);
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onRefund(int position) {
		intent = new Intent(context, RefundActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("mdf", obList.get(position).mdf);
		// Started without a request code, so returning from the refund screen does not reload.
		startActivity(intent);
	}
	
	
	
	private void getPayInfoTask(String ordernumber) {
		
		showProgress();
		requesParam = new HashMap<String, String>();
		if(obList.get(payPosition).goodscount.equals("1")){
			requesParam.put("subject", obList.get(payPosition).goodsName);
		}else{
			requesParam.put("subject", obList.get(payPosition).goodsName+"　等共"+obList.get(payPosition).goodscount+"件");
		}
		requesParam.put("body", "商品共："+obList.get(payPosition).goodscount+"件　订单总价："+obList.get(payPosition).totalprice);
		requesParam.put("orderNo", ordernumber);

		String biz = "app/pay/payOrder.do";

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed"))
					ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				// Progress stays visible until dealGetPayInfoTask, which hides it on every branch.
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
					// data is passed to Pingpp.createPayment with this fragment; the payment
					// outcome returns to onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
					Pingpp.createPayment(this, data);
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
	
	@Override
	public void refresh(Bundle savedInstanceState) {
		// Reloads the current filter from page 1. Unlike the other reload paths, it checks adapter
		// for null and catches any exception.
		try {
			showProgress();
			page = 1;
			obList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getOrderListTask(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the order-action requests tagged TAG and the list requests tagged with the
		// listed status ids.
		httpManager.cancel(TAG);
		httpManager.cancel("");
		httpManager.cancel("10");
		httpManager.cancel("20");
		httpManager.cancel("30");
		httpManager.cancel("200");
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1001, from the detail or comment screen, reloads only on RESULT_OK; code 1002, from
		// the pay-success screen, reloads on any result.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			showProgress();
			page = 1;
			obList.clear();
			adapter.notifyDataSetChanged();
			getOrderListTask(type);
		}
		
		if (requestCode == 1002) {
			showProgress();
			page = 1;
			obList.clear();
			adapter.notifyDataSetChanged();
			getOrderListTask(type);
		}
		
		if(requestCode == Pingpp.REQUEST_CODE_PAYMENT){
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - payment succeed
				 * 
				 * "fail"    - payment failed
				 * "cancel"  - user canceld
				 * "invalid" - payment plugin not installed
				 */
				String errorMsg = result;
				// errorMsg ends up equal to result either way; any value other than the four
				// listed reaches the switch's default and shows nothing.
				if (result.equals("success")) {
					errorMsg = "success";
				} else if (result.equals("fail")) {
					errorMsg = "fail";
				}else if (result.equals("cancel")) {
					errorMsg = "cancel";
				}else if (result.equals("invalid")) {
					errorMsg = "invalid";
				}
				if(!TextUtils.isEmpty(errorMsg)){
					switch (errorMsg) {
					case "cancel":
						Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
						break;
					case "fail":
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						break;
					case "invalid":
						Toast.makeText(context, "支付程序未安装", Toast.LENGTH_SHORT).show();
						break;
					case "success":
						// Opens the pay-success screen with the paid order's total, read through
						// payPosition, under code 1002 so that returning reloads the list.
						intent = new Intent(context, PaySuccessActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("totalprice", Double.toString(obList.get(payPosition).totalprice));
						startActivityForResult(intent, 1002);
						break;
					default:
						break;
					}
				}
			} else {
				// On a non-OK result, the returned intent's error_msg and extra_msg are shown
				// joined by a full-width space.
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				ToastShow.getInstance(context).show(errorMsg + "　" + extraMsg);
			}
		}
	}
}

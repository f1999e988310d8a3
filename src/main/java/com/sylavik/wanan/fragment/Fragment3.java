/*
 * Shows the shopping cart as an expandable list grouped by shop, with paged loading,
 * pull-to-refresh, multi-select deletion and checkout. Cart pages are posted to the server with
 * the current page number. Each successful response is parsed with Gson and appended to scslist.
 * The adapter holds that same list, so it is notified rather than replaced. The adapter calls back
 * through ShopCarCallback for single-item deletion and price updates, and through
 * ShopCarPayCallback when one shop is picked for payment. Checkout hands the selected items to
 * PingPPPayActivity through Constant's shared list, and refresh() with an order-submit flag
 * removes those same items from the cart.
 */
package com.sylavik.wanan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activitynew.PingPPPayActivity;
import com.sylavik.wanan.adapter.ShopCarListAdapter;
import com.sylavik.wanan.adapter.ShopCarPayAdapter;
import com.sylavik.wanan.bean.ShopCarCommodityBean;
import com.sylavik.wanan.bean.ShopCarShopBean;
import com.sylavik.wanan.impl.ShopCarCallback;
import com.sylavik.wanan.impl.ShopCarPayCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.DoubleUtil;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3 extends BaseFragment implements View.OnClickListener,
		ShopCarCallback, ShopCarPayCallback {

	/**
	 * Serves both as the log tag and as the tag every request here is posted with, which onDestroy
	 * passes to cancel.
	 */
	private final String TAG = Fragment3.class.getSimpleName();

	private CheckBox btn_box;
	private TextView btn_right2, btn_buy, tv_price;
	private ListView listview_in;
	private RelativeLayout rel_shopcar_company;
	private ImageView btn_close_in;
	private ExpandableListView listview;
	/**
	 * Shared with the adapter, which receives this same list in initData, so it is only cleared
	 * and appended in place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<ShopCarShopBean> scslist;
	private ShopCarListAdapter adapter;
	private SwipeRefreshLayout swipe_container;

	/**
	 * Next page to request: reset to 1 for a fresh load and advanced after a successful response
	 * that leaves the list non-empty.
	 */
	private int page = 1;
	private int pageSize = 10;

	@Override
	@SuppressLint("ResourceAsColor")
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment2, null);

		((TextView) view.findViewById(R.id.tv_title)).setText("购物车");

		// The back button is shown only when the arguments carry showBack=true; with no arguments
		// at all its visibility is left as the layout declares it.
		Bundle bundle = getArguments();
		if (bundle != null) {
			Boolean showBack = bundle.getBoolean("showBack", false);
			if (showBack) {
				view.findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
				view.findViewById(R.id.btn_left).setOnClickListener(this);
			} else {
				view.findViewById(R.id.btn_left).setVisibility(View.GONE);
			}
		}

		btn_buy = (TextView) view.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);

		btn_right2 = (TextView) view.findViewById(R.id.btn_right2);
		btn_right2.setOnClickListener(this);
		btn_right2.setText("删除");
		btn_right2.setVisibility(View.VISIBLE);

		listview = (ExpandableListView) view.findViewById(R.id.listview);
		listview.setGroupIndicator(null);
		// Returning true consumes group clicks, so shop groups cannot be collapsed by tapping;
		// they are expanded in code after each load instead.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		swipe_container = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds, R.color.green,
				R.color.orangered, R.color.white);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh starts over: rows are cleared and the adapter told before page
				// resets to 1, so the reloaded first page is not appended after stale rows.
				scslist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getShopCarListTask();
			}
		});
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more keeps the current rows and requests the page number left by the last
				// successful response.
				getShopCarListTask();
			}
		});

		tv_price = (TextView) view.findViewById(R.id.tv_price);
		// The total stays at zero until the adapter reports a price through setPrice.
		tv_price.setText("￥" + DoubleUtil.formatPrice(0));
		btn_box = (CheckBox) view.findViewById(R.id.btn_box);
		btn_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Select-all is delegated to the adapter; the null check covers a toggle before
				// initData has created it.
				if (adapter != null) {
					adapter.selectAll(isChecked);
				}
			}
		});

		rel_shopcar_company = (RelativeLayout) view
				.findViewById(R.id.rel_shopcar_company);
		listview_in = (ListView) view.findViewById(R.id.listview_in);
		btn_close_in = (ImageView) view.findViewById(R.id.btn_close_in);
		btn_close_in.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The refresh, load and select-all listeners set up in initView use scslist and adapter,
		// which are only created here.
		scslist = new ArrayList<ShopCarShopBean>();
		adapter = new ShopCarListAdapter(context, this, scslist);
		listview.setAdapter(adapter);

		httpManager = OkHttpClientManager.getInstance(context);

		scslist.clear();
		page = 1;
		showProgress();
		getShopCarListTask();
	}

	@Override
	public void refresh(Bundle savedInstanceState) {
		// A bundle whose type is order_submit_success removes the items just sent to payment
		// locally instead of reloading. Any other call reloads the cart from page 1, but only once
		// initData has created adapter and httpManager.
		if (savedInstanceState != null
				&& savedInstanceState.getString("type").equals(
						"order_submit_success")) {
			deleteList();
		} else if (adapter != null && httpManager != null) {
			scslist.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			getShopCarListTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right2:
			if (adapter != null) {
				// getSelectIds gives the selected cart ids as one string; an empty result means
				// nothing is checked, and no request is sent.
				String ids = adapter.getSelectIds();
				if (TextUtils.isEmpty(ids)) {
					ToastShow.getInstance(context).show("未选中商品");
				} else {
					doDeleteShopCarTask(ids);
				}
			}
			break;

		case R.id.btn_left:
			// Hides the shop picker if it is open, then finishes the hosting activity whatever
			// onBackPressed returned.
			onBackPressed();
			getActivity().finish();
			break;

		case R.id.btn_buy:
			List<ShopCarCommodityBean> list = adapter.getSelectList();
			if (list.size() == 0) {
				ToastShow.getInstance(context).show("请选择商品！");
				return;
			}
			// When getShopList holds more than one shop, a picker overlay lists them so each is
			// paid separately through onPay. With a single shop, the whole selection goes straight
			// to payment.
			if (adapter.getShopList().size() > 1) {
				ShopCarPayAdapter payAdapter = new ShopCarPayAdapter(context,
						adapter.getShopList(), this);
				listview_in.setAdapter(payAdapter);
				rel_shopcar_company.setAnimation(AnimationUtils.loadAnimation(
						context, R.anim.fade_in));
				rel_shopcar_company.setVisibility(View.VISIBLE);
			} else {
				// The selection reaches the payment screen through Constant's shared list, not the
				// intent; deleteList later reads the same list to remove those items.
				Constant.setSccblist(list);
				intent = new Intent(context, PingPPPayActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_close_in:
			rel_shopcar_company.setAnimation(AnimationUtils.loadAnimation(
					context, R.anim.fade_out));
			rel_shopcar_company.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// ====================================获取购物车列表====================================
	private void getShopCarListTask() {
		// Only page and pageSize are sent, e.g. page=2 and pageSize=10 for the first load-more
		// after the initial page; the shared requesParam field is replaced on every call.
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");

		httpManager
				.postAsyn(
						"http://203.0.113.1/wisdomWanan/app/shopping/myCart.do",
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LogUtil.e(TAG, e.getMessage());
								hideProgress();
								// An error whose message is exactly "Socket closed" shows no
								// toast; any other error, including one with no message, shows the
								// network error.
								if (e == null || e.getMessage() == null
										|| !e.getMessage().equals("Socket closed")) {
									ToastShow.getInstance(context).show(R.string.net_error);
								}
								// Both indicators are stopped so the swipe layout can start
								// another refresh or load.
								swipe_container.setRefreshing(false);
								swipe_container.setLoading(false);
							}

							@Override
							public void onResponse(String response) {
								LogUtil.e(TAG, response);
								hideProgress();
								dealGetShopCarListTask(response);
							}
						}, requesParam, TAG);
	}

	protected void dealGetShopCarListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// Status 1 means success; any other status shows the server's showMessage text.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");

			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<ShopCarShopBean>>() {
				}.getType();
				// data holds a JSON array of shops; a null parse result adds nothing to the list.
				List<ShopCarShopBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					scslist.addAll(parsed);
				}
				// The page advances whenever the list holds rows after appending, and every group
				// is expanded because tapping is blocked above. The no-more-data toast appears
				// only when the list is still empty and page is not 1.
				if (scslist.size() > 0) {
					page++;
					adapter.notifyDataSetChanged();
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						listview.expandGroup(i);
					}
				} else if (page != 1) {
					ToastShow.getInstance(context).show("没有更多数据");
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		}
	}

	// ====================================删除购物车====================================
	private void doDeleteShopCarTask(final String ids) {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("cartId", ids);

		httpManager
				.postAsyn(
						"http://203.0.113.1/wisdomWanan/app/shopping/delcart.do",
						new OkHttpClientManager.ResultCallback<String>() {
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
								// ids is carried from the request so the adapter removes exactly
								// the rows that were sent for deletion.
								dealDoDeleteShopCarTask(response, ids);
							}
						}, requesParam, TAG);
	}

	protected void dealDoDeleteShopCarTask(String response, String ids) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");

			// The server message is shown on both outcomes; only status 1 removes the rows
			// locally, without reloading the list.
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				adapter.deleteSuccess(ids);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the requests posted with TAG before the base class tears down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	@Override
	public void onDelete(String id) {
		// Single-item deletion from the adapter goes through the same request as batch deletion,
		// with one id as cartId.
		doDeleteShopCarTask(id);
	}

	@Override
	public void setPrice(double price) {
		tv_price.setText("￥" + DoubleUtil.formatPrice(price));
	}

	@Override
	public boolean onBackPressed() {
		// Back first closes the shop picker and reports the press as handled; only when the picker
		// is hidden does the base class handle it.
		if (rel_shopcar_company.getVisibility() == View.VISIBLE) {
			rel_shopcar_company.setAnimation(AnimationUtils.loadAnimation(
					context, R.anim.fade_out));
			rel_shopcar_company.setVisibility(View.GONE);
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	public void onPay(String companyId) {
		// Only the chosen shop's selected items go to payment; the picker stays visible until
		// deleteList or a close action hides it.
		Constant.setSccblist(adapter.getSelectList(companyId));
		intent = new Intent(context, PingPPPayActivity.class);
		startActivity(intent);
	}

	public void deleteList() {
		if (adapter != null) {
			// Removes the items last stored in Constant's shared list and hides the picker;
			// nothing happens before initData has created the adapter.
			adapter.deleteList(Constant.getSccblist());
			rel_shopcar_company.setVisibility(View.GONE);
		}
	}
}

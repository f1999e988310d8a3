/*
 * Shows the user's reservations as a paged list, filtered by a row of status tabs, and opens
 * BookingDetailActivity when an item is tapped. initData creates the adapter over rbList before
 * initNav builds the tabs and fires the first request for the first tab, so the adapter exists
 * before any response arrives. page, status and rbList are shared by pull-to-refresh, load-more,
 * tab switching and the return from the detail screen. Each of these either appends the next page,
 * or resets page to 1 and clears rbList before requesting again. Requests are tagged with TAG so
 * that tab switches and onDestroy can cancel them.
 */
package com.sylavik.wanan.activitynew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.adapter.ReserveAdapter;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.bean.ReserveBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.WindowUtil;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class NewMyReserveListActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = NewMyReserveListActivity.class.getSimpleName();

	private SwipeRefreshLayout swipe_container;
	private BaseListView listview;
	/**
	 * page is the next page to request and starts at 1. It advances only when a response brings at
	 * least one item, so an empty page is requested again on the next load-more.
	 */
	private int page = 1, pageSize = 10;
	private List<ReserveBean> rbList = new ArrayList<ReserveBean>();
	private ReserveAdapter adapter;

	// 初始化顶部导航
	private RelativeLayout rel_menu;
	private LinearLayout hsv_content;
	private HorizontalScrollView hsv_view;
	private List<NewMenuBean> gblist;
	private ArrayList<RelativeLayout> menuList;
	/**
	 * Flag of the selected tab, sent as the status parameter; initNav overwrites it with the first
	 * tab's flag.
	 */
	String status = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreserve_new);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "我的预约");
		setOnClick(R.id.btn_left, this);
		listview = (BaseListView) findViewById(R.id.listview);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more keeps rbList and page, so the response is appended as the next page
				// for the current tab.
				getReserveListTask(status);
			}
		});
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh resets to the first page and empties the list before the request, so the
				// reply replaces the list rather than appending to it.
				page = 1;
				rbList.clear();
				adapter.notifyDataSetChanged();
				getReserveListTask(status);
			}
		});
		swipe_container.setColor(R.color.blueds, R.color.green,
				R.color.orangered, R.color.white);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(context, BookingDetailActivity.class);
				// The index into rbList matches the adapter position because the adapter is built
				// over this same list.
				intent.putExtra("bean", rbList.get(position));
				// If the detail screen returns result code 1001, onActivityResult reloads the
				// list.
				startActivityForResult(intent, 10102);
			}
		});
	}

	@Override
	protected void initData() {
		adapter = new ReserveAdapter(context, rbList);
		listview.setAdapter(adapter);
		showProgress();
		initNav();
	}

	@Override
	public void onClick(View v) {
		// Tab layouts carry their Integer index as a tag from initNav, while the back button has
		// none, so a non-empty tag means a tab was tapped.
		if (v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())) {
			selectNav((Integer) v.getTag());
		} else {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			}
		}
	}

	// 从服务器获取数据
	private void getReserveListTask(String status) {
		requesParam = new HashMap<String, String>();
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		requesParam.put("status", status);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/myReservationList.do",
				new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// Progress and both refresh and load indicators are reset on failure so the
				// spinners do not stay visible.
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
				// A failure whose message is exactly "Socket closed" shows no toast; every other
				// failure shows the network-error toast.
				if (!(e != null && e.getMessage() != null && (e.getMessage()
						.equals("Socket closed")))) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetReserveListTask(response);
			}
		}, requesParam, TAG);
	}

	private void dealGetReserveListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// Only status 1 counts as success; otherwise the server's showMessage text is shown
			// and the list stays unchanged.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<ReserveBean> list = new ArrayList<ReserveBean>();
				Type listtype = new TypeToken<ArrayList<ReserveBean>>() {
				}.getType();
				// Gson yields null for an empty data field, so the null check leaves list empty
				// and the empty-result toast is shown.
				List<ReserveBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0) {
					rbList.addAll(list);
					page++;
				} else {
					// While page is still 1, an empty result means this tab has no reservations at
					// all; on later pages it means the end was reached.
					if (page != 1)
						ToastShow.getInstance(context).show("没有更多数据");
					else
						ToastShow.getInstance(context).show("暂无数据");
				}
				adapter.notifyDataSetChanged();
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

	// 顶部切换按钮相关
	private void initNav() {
		rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);

		gblist = new ArrayList<NewMenuBean>();
		// The second argument is the flag sent as status when that tab is selected.
		gblist.add(new NewMenuBean("全部", "0"));
		gblist.add(new NewMenuBean("未完成", "10"));
		gblist.add(new NewMenuBean("待评价", "20"));
		gblist.add(new NewMenuBean("已完成", "30"));
		gblist.add(new NewMenuBean("已取消", "40"));

		rel_menu.setVisibility(View.VISIBLE);
		menuList = new ArrayList<RelativeLayout>();
		RelativeLayout layout;
		TextView tv_menu;
		ImageView img_menu;
		LayoutInflater inflater = LayoutInflater.from(context);
		float width = 0;
		// The first pass also fixes status and starts the first request before the tabs are laid
		// out.
		for (int z = 0; z < gblist.size(); z++) {
			if (z == 0) {
				status = gblist.get(z).flag;
				getReserveListTask(status);
			}
			layout = (RelativeLayout) inflater.inflate(
					R.layout.item_topmenu, null);
			tv_menu = (TextView) layout.findViewById(R.id.tv_menu);
			img_menu = (ImageView) layout.findViewById(R.id.img_menu);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
			tv_menu.setText(gblist.get(z).name);
			if (z == 0) {
				tv_menu.setTextColor(getResources().getColor(R.color.blueds));
				img_menu.setVisibility(View.VISIBLE);
			} else {
				tv_menu.setTextColor(getResources().getColor(R.color.grey3));
				img_menu.setVisibility(View.GONE);
			}
			tv_menu.setTextSize(12);
			tv_menu.setGravity(Gravity.CENTER);
			// Each tab gets an equal share of the screen width, with at most five per screen. With
			// five tabs on a 1080 px screen each tab is 216 px wide; more than five tabs extend
			// into the horizontal scroll.
			width = Save_Value_Static.mScreenWidth / (gblist.size() > 5 ? 5 : gblist.size());
			hsv_content.addView(layout, (int) width, ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setOnClickListener(this);
			// onClick casts this index tag back to Integer to find the tab.
			layout.setTag(z);
			menuList.add(layout);
		}
	}

	private void selectNav(int position) {
		// leftPadding is the tab's centre in scroll content. scrollLeft scrolls so that it sits
		// mid-way across screen width minus 30dp. For example, left 432 + 216/2 gives 540. With
		// 1080 px and 30dp = 90 px, scrollLeft = 540 - 495 = 45.
		int leftPadding = menuList.get(position).getLeft()
				+ menuList.get(position).getWidth() / 2;
		int scrollLeft = leftPadding - (Save_Value_Static.mScreenWidth - WindowUtil.dp2px(context, 30)) / 2;
		hsv_view.smoothScrollTo(scrollLeft, 0);

		// Tapping the tab that is already shown only scrolls it into view and does not reload.
		if (gblist.get(position).flag.equals(status)) {
			return;
		}

		for (int j = 0; j < menuList.size(); j++) {
			// 显示底部蓝色小线
			if (j == position) {
				((TextView) menuList.get(j).findViewById(R.id.tv_menu))
						.setTextColor(getResources().getColor(R.color.blueds));
				((ImageView) menuList.get(j).findViewById(R.id.img_menu))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) menuList.get(j).findViewById(R.id.tv_menu))
						.setTextColor(getResources().getColor(R.color.grey3));
				((ImageView) menuList.get(j).findViewById(R.id.img_menu))
						.setVisibility(View.GONE);

				// 取消网络请求
				httpManager.cancel(gblist.get(j).id);
			}
		}

		// Requests posted under TAG are cancelled so that a reply for the old status is not
		// appended after the list is cleared for the new one.
		httpManager.cancel(TAG);
		status = gblist.get(position).flag;
		/* 显示进度条 */
		rbList.clear();
		page = 1;
		showProgress();
		// A fresh adapter over the emptied rbList is set before the request for the new status
		// goes out.
		adapter = new ReserveAdapter(context, rbList);
		listview.setAdapter(adapter);
		getReserveListTask(status);
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before the activity goes away, so no callback touches its
		// views afterwards.
		httpManager.cancel(TAG);
		for (int q = 0; q < gblist.size(); q++) {
			httpManager.cancel(gblist.get(q).id);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any result with code 1001 triggers a reload from page 1 for
		// the current tab.
		if (resultCode == 1001) {
			page = 1;
			rbList.clear();
			adapter.notifyDataSetChanged();
			getReserveListTask(status);
		}
	}

}

/*
 * Shows the user's saved items, split into horizontal category tabs, and lets the user delete
 * selected items. Each tab's id is sent as the collectType of a paged POST request. Parsed rows
 * are appended to mcblist, which the adapter shares, and page then moves on. Choosing another tab
 * stores its id in type, resets paging and refetches; a late reply for an earlier tab is dropped.
 * Edit mode shows the select-all and delete bar. Deleting posts the chosen ids joined by commas
 * and reloads from page 1 on success.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.MyCollectAdapter;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.bean.MyCollectBean;
import com.sylavik.wanan.impl.CollectCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.okhttp.OkHttpClientManager.ResultCallback;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;
import com.sylavik.wanan.view.SwipeRefreshLayout.OnLoadListener;
import com.sylavik.wanan.view.SwipeRefreshLayout.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements OnClickListener, CollectCallback {
	private final String TAG = MyCollectActivity.class.getSimpleName();
	private SwipeRefreshLayout swipe_container;
	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;
	private ArrayList<RelativeLayout> menuList;
	/**
	 * page is the next page to request: it starts at 1 and grows only when a non-empty page
	 * arrives.
	 */
	private int page = 1, pageSize = 10;
	private TextView btn_right2, btn_delete;
	private List<GeneralBean> gblist = new ArrayList<GeneralBean>();
	private List<MyCollectBean> mcblist = new ArrayList<MyCollectBean>();
	private BaseListView listview;
	private MyCollectAdapter adapter;
	private RelativeLayout rel_bottom_p;
	private CheckBox btn_box;
	private TextView tv_count;
	/**
	 * Replaced in initNav by the first tab's id before the first fetch.
	 */
	private String type = "20";
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		httpManager = OkHttpClientManager.getInstance(context);
		// initView and initData must run before initNav, because initNav starts the first fetch
		// and its reply calls adapter.notifyDataSetChanged().
		initView();
		initData();
		initNav();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setText(R.id.tv_title, "我的收藏");
		setOnClick(R.id.btn_left, this);
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		btn_right2 = (TextView) findViewById(R.id.btn_right2);
		btn_right2.setVisibility(View.VISIBLE);
		btn_right2.setText("编辑");
		btn_right2.setOnClickListener(this);
		listview = (BaseListView) findViewById(R.id.listview);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds, R.color.green,
				R.color.orangered, R.color.white);
		swipe_container.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more asks for the current page, which already points past the last page
				// received.
				getCollectListTask();
			}
		});
		swipe_container.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				mcblist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getCollectListTask();
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The current tab's type decides which detail screen opens, and the row's link_id
				// goes with it; a type matched by no branch opens nothing.
				if (type.equals("20")) {
					Intent intent = new Intent(context,
							CommodityDetailActivity.class);
					intent.putExtra("id", mcblist.get(position).link_id);
					startActivity(intent);
				} else if(type.equals("60")){
					intent = new Intent(context, ShopHolderActivity.class);
					intent.putExtra("id", mcblist.get(position).link_id);
					startActivity(intent);
				}else if(type.equals("50")){
					intent = new Intent(context, JobDetailActivity.class);
					intent.putExtra("id", mcblist.get(position).link_id);
					startActivity(intent);
				}else if(type.equals("80")){
					intent = new Intent(context, GroupDetailActivity.class);
					intent.putExtra("id", mcblist.get(position).link_id);
					startActivity(intent);
				}else if(type.equals("10")){
					intent = new Intent(context, HotInfoDetailActivity.class);
					intent.putExtra("id", mcblist.get(position).link_id);
					startActivity(intent);
				}
			}
		});
		rel_bottom_p = (RelativeLayout) findViewById(R.id.rel_bottom_p);
		btn_box = (CheckBox) findViewById(R.id.btn_box);
		btn_box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (adapter != null) {
					// Selects or clears every row in the adapter; the null check covers a change
					// that arrives before initData has built the adapter.
					adapter.checkAll(isChecked);
				}
			}
		});
		tv_count = (TextView) findViewById(R.id.tv_count);
		btn_delete = (TextView) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
	}

	private void initNav() {
		gblist = getColMenu();
		menuList = new ArrayList<RelativeLayout>();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < gblist.size(); i++) {
			// The first tab starts out selected, so its id becomes type and its list is fetched at
			// once.
			if(i == 0){
				type = gblist.get(i).id;
				showProgress();
				getCollectListTask();
			}
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.item_topmenu, null);

			TextView tv_menu = (TextView) layout.findViewById(R.id.tv_menu);
			ImageView img_menu = (ImageView) layout
					.findViewById(R.id.img_menu);

			tv_menu.setText(gblist.get(i).cname);
			if (i == 0) {
				tv_menu.setTextColor(getResources().getColor(R.color.blueds));
				img_menu.setVisibility(View.VISIBLE);
			} else {
				tv_menu.setTextColor(getResources().getColor(R.color.grey3));
				img_menu.setVisibility(View.GONE);
			}

			tv_menu.setTextSize(12f);
			tv_menu.setGravity(Gravity.CENTER);

			// Tabs are sized so that at most four fill the screen. For example, on a
			// 1080-pixel-wide screen, 3 tabs are 360 wide each, while 6 tabs are 270 wide each and
			// the strip scrolls.
			int tagSize = 4;
			if (gblist.size() < tagSize && gblist.size() > 0) {
				tagSize = gblist.size();
			}
			float width = Save_Value_Static.mScreenWidth / (tagSize);
			hsv_content.addView(layout, (int) width, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setOnClickListener(this);
			// The Integer tag is the tab's index; onClick uses it to tell tab taps from button
			// taps.
			layout.setTag(i);
			menuList.add(layout);
		}
	}

	/**
	 * Three fixed tabs, each pairing a collectType code with its label.
	 */
	private List<GeneralBean> getColMenu() {
		List<GeneralBean> menuList = new ArrayList<GeneralBean>();
		menuList.add(new GeneralBean("20", "商品"));
		menuList.add(new GeneralBean("60", "店铺"));
		menuList.add(new GeneralBean("10", "资讯"));
		return menuList;
	}

	private void selectNav(int position) {
		// 计算当前选中宽度的中心位置与屏幕中间的位置差
		int currentPosition = 0, centerPostion = 0;
		// For example, a tab with left 540 and width 270 has its centre at 675; on a 1080 screen
		// the centre is 540, so the strip scrolls to 135.
		currentPosition = menuList.get(position).getLeft()
				+ menuList.get(position).getWidth() / 2;
		centerPostion = Save_Value_Static.mScreenWidth / 2;
		int scrollWidth = currentPosition - centerPostion;
		hsv_view.smoothScrollTo(scrollWidth, 0);
		// 选择选项卡
		if (gblist.get(position).id.equals(type)) {
			return;
		}
		for (int i = 0; i < menuList.size(); i++) {
			if (i == position) {
				((TextView) menuList.get(i).findViewById(R.id.tv_menu))
						.setTextColor(getResources().getColor(R.color.blueds));
				((ImageView) menuList.get(i).findViewById(R.id.img_menu))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) menuList.get(i).findViewById(R.id.tv_menu))
						.setTextColor(getResources().getColor(R.color.grey3));
				((ImageView) menuList.get(i).findViewById(R.id.img_menu))
						.setVisibility(View.GONE);
				// Every tab other than the chosen one also asks httpManager to cancel by that
				// tab's id.
				httpManager.cancel(gblist.get(i).id);
			}
		}
		type = gblist.get(position).id;
		refresh();
		// The count and select-all box are reset because refresh() has just cleared the rows they
		// referred to.
		tv_count.setText("0");
		btn_box.setChecked(false);
	}

	@Override
	protected void initData() {
		adapter = new MyCollectAdapter(context, mcblist, this);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the tab layouts carry a tag, and that tag is an Integer index; every other view
		// falls through to the id switch.
		if(v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())){
			selectNav((Integer)v.getTag());
		}else{
			switch (v.getId()) {
			case R.id.btn_left:
				onBackPressed();
				break;
			case R.id.btn_right2:
				if (adapter != null) {
					// isEdit flips on each tap, and the adapter is told so rows can show or hide
					// their selection state.
					isEdit = !isEdit;
					adapter.setEdit(isEdit);
					if (isEdit) {
						btn_right2.setText("完成");
						rel_bottom_p.setVisibility(View.VISIBLE);
					} else {
						btn_right2.setText("编辑");
						rel_bottom_p.setVisibility(View.GONE);
						btn_box.setChecked(false);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_delete:
				String ids = "";
				// The ids of chosen rows are joined into a string with a trailing comma, e.g.
				// "3,7,". The substring below strips the last comma, giving "3,7".
				for (int i = 0; i < mcblist.size(); i++) {
					if (mcblist.get(i).isChoose) {
						ids += mcblist.get(i).id + ",";
					}
				}
				if (TextUtils.isEmpty(ids)) {
					ToastShow.getInstance(context).show("请选择删除项");
				} else {
					doDeleteCollectTask(ids.substring(0,ids.length()-1));
				}
				break;
			}
		}
	}

	/**
	 * Shared reset used after a tab change and after a delete: it clears the rows and reloads page
	 * 1 with the progress indicator.
	 */
	private void refresh() {
		page = 1;
		mcblist.clear();
		adapter.notifyDataSetChanged();
		showProgress();
		getCollectListTask();
	}

	private void getCollectListTask() {
		// Captures the tab at send time so onResponse can compare it with the tab selected when
		// the reply arrives.
		final String reqType = type;
		requesParam = new HashMap<String, String>();
		requesParam.put("collectType", type);
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		// Requests are tagged with TAG so onDestroy can cancel all of them.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/collection/getCollectionList.do", new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
				// A "Socket closed" error is passed over without a toast; any other error shows
				// the network message.
				if (e != null && e.getMessage() != null
						&& e.getMessage().equals("Socket closed")) {
				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				// A response for a tab that is no longer selected is dropped.
				if (!reqType.equals(type)) {
					return;
				}
				hideProgress();
				dealCollectListTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * A status of 1 means success, and its data array is parsed with Gson. Any other status shows
	 * the server's showMessage. The refresh and load spinners are stopped on every path.
	 */
	private void dealCollectListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<MyCollectBean> list = new ArrayList<MyCollectBean>();
				Type listtype = new TypeToken<ArrayList<MyCollectBean>>() {}
						.getType();
				List<MyCollectBean> parsed = gson.fromJson(data, listtype);
				// A null result, for example when data is absent, is treated as an empty page.
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0) {
					mcblist.addAll(list);
					page++;
				} else {
					// An empty reply on page 1 means the tab has no items; on a later page it
					// means the end of the list was reached.
					if (page != 1) {
						ToastShow.getInstance(context).show("没有更多数据");
					} else {
						ToastShow.getInstance(context).show("暂无数据");
					}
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

	@Override
	public void onSetCount(int count) {
		tv_count.setText(count+"");
	}
	
	private void doDeleteCollectTask(final String ids) {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("collectId", ids);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/collection/removeCollection.do", new ResultCallback<String>() {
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
				dealDeleteCollectTask(response, ids);
			}
		}, requesParam, TAG);
	}

	/**
	 * On success the list reloads from page 1, so deleted rows disappear and paging restarts.
	 */
	protected void dealDeleteCollectTask(String response, String ids) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				refresh();
				ToastShow.getInstance(context).show(message);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels every request still in flight for this screen before the activity goes away.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

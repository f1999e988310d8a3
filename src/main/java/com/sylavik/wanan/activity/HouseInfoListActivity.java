/*
 * Shows a paged list of property articles grouped under category tabs. On create it requests the
 * category list, and when that succeeds initNav builds one tab per category, selects the first and
 * requests page one of its articles. Tapping a tab scrolls it to the middle of the strip,
 * recolours the tabs, cancels pending requests for the other categories, and reloads the list from
 * page one. Pull-to-refresh clears the rows and reloads page one, while load-more asks for the
 * next page through the shared page counter. Requests are tagged with the category id, or with TAG
 * for the menu request, so they can be cancelled on a tab switch or on destroy.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.HouseInfoAdapter;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.bean.HouseInfoBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.HouseInfoSearchManager;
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

public class HouseInfoListActivity extends BaseActivity implements
View.OnClickListener{
	/**
	 * Tags the category-menu request so onDestroy can cancel it, and labels log lines.
	 */
	private final String TAG = "HotInfoListActivity";
	private SwipeRefreshLayout swipe_container;
	private BaseListView listview;
	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content, page1;
	/**
	 * Tab views in the same order as gblist, so index i in one matches index i in the other;
	 * selectNav relies on that.
	 */
	private ArrayList<RelativeLayout> menuList;
	private RelativeLayout rel_menu;
	private ImageButton btn_right;

	/**
	 * gblist holds the categories from the server; hiblist holds the rows the adapter shows,
	 * appended page by page.
	 */
	private List<GeneralBean> gblist = new ArrayList<GeneralBean>();
	private List<HouseInfoBean> hiblist = new ArrayList<HouseInfoBean>();

	private HouseInfoAdapter adapter;

	private int inPosition;
	/**
	 * page is the next page to request. It is reset to 1 on refresh or tab switch, and is
	 * incremented only after a page that brings items.
	 */
	private int page = 1, pageSize = 10;
	/**
	 * Id of the selected category, sent with every list request and passed to the search screen.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_houseinfo);
		// initView must run before initData, because initData binds the adapter to the list view
		// and starts the menu request.
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor") @Override
	protected void initView() {
		setText(R.id.tv_title, "房产频道");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_right, this);
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);

		rel_menu = (RelativeLayout) findViewById(R.id.rel_menu);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setImageResource(R.drawable.classify23);
		btn_right.setOnClickListener(this);

		page1 = (LinearLayout) findViewById(R.id.page1);

		listview = (BaseListView) findViewById(R.id.listview);

		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container
				.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
					@Override
					public void onLoad() {
						// Load-more reuses page as it stands, which already points past the last
						// page that returned items.
						getInfoListTask(type);
					}
				});

		swipe_container
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Clear the rows before resetting page so the reloaded first page does not
						// append to the old rows.
						hiblist.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						getInfoListTask(type);
					}
				});

		swipe_container.setColor(R.color.blueds, R.color.green,
				R.color.orangered, R.color.white);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(context, HouseInfoDetailActivity.class);
				intent.putExtra("id", hiblist.get(position).id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the tab strip from gblist, and on the first iteration selects that category and
	 * requests its list.
	 */
	private void initNav() {
		rel_menu.setVisibility(View.VISIBLE);
		menuList = new ArrayList<RelativeLayout>();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < gblist.size(); i++) {
			if (i == 0) {
				type = gblist.get(i).id;
				getInfoListTask(type);
			}
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.item_topmenu, null);
			TextView tv_menu = (TextView) layout.findViewById(R.id.tv_menu);
			ImageView img_menu = (ImageView) layout.findViewById(R.id.img_menu);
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
			// Each tab gets the screen width divided by min(count, 4). For example, a 1080px
			// screen with 6 categories gives 270px tabs and the strip scrolls; with 2 categories
			// each tab is 540px.
			float width = Save_Value_Static.mScreenWidth
					/ (gblist.size() > 4 ? 4 : gblist.size());
			hsv_content.addView(layout, (int) width,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setOnClickListener(this);
			// The tag holds the tab index; onClick routes any view with a non-empty tag to
			// selectNav.
			layout.setTag(i);
			menuList.add(layout);
		}
	}

	@Override
	protected void initData() {
		adapter = new HouseInfoAdapter(context, hiblist);
		listview.setAdapter(adapter);

		getTypeMenuTask();
	}

	@Override
	public void onClick(View v) {
		// Only tab views are given tags here, so tagged views are handled before the id switch.
		if (v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())) {
			selectNav((Integer) v.getTag());
			return;
		}
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;

		case R.id.btn_right:
			intent = new Intent(context, SearchListActivity.class);
			// The search screen receives the search manager class name and the current category.
			intent.putExtra("bean", HouseInfoSearchManager.class.getName());
			intent.putExtra("type", type);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void selectNav(int position) {
		// x starts as the tab's centre. Subtracting half of (screen width minus 30dp) centres the
		// tab in the strip. For example, left 810 and width 270 give a centre of 945; with a
		// 1080px screen and 90px for 30dp, 945 - 495 = 450.
		int x = menuList.get(position).getLeft() + menuList.get(position).getWidth()
				/ 2;
		x = x - (Save_Value_Static.mScreenWidth - WindowUtil.dp2px(context, 30)) / 2;
		hsv_view.smoothScrollTo(x, 0);
		// Reselecting the current tab only scrolls and does not reload.
		if (gblist.get(position).id.equals(type))
			return;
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
				// Cancels list requests tagged with other categories, so a late response cannot
				// append to the new category's list.
				httpManager.cancel(gblist.get(i).id);
			}
		}
		type = gblist.get(position).id;
		hiblist.clear();
		page = 1;
		showProgress();
		// A fresh adapter over the same hiblist. The progress shown above is hidden by the
		// request's callback.
		adapter = new HouseInfoAdapter(context, hiblist);
		listview.setAdapter(adapter);
		getInfoListTask(type);
	}

	// 获取所有菜单标签
	private void getTypeMenuTask() {
		showProgress();

		requesParam = new HashMap<String, String>();
		requesParam.put("id", "1");

		String url = "http://203.0.113.1/wisdomWanan/app/house/houseClassifyList.do";
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// A "Socket closed" message is treated as a cancelled request and shows no toast.
				if (e == null || e.getMessage() == null||!e.getMessage().equals("Socket closed"))
					ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetTypeMenuTask(response);
			}

		}, requesParam, TAG);

	}

	// 获取菜单标签之后获取列表
	private void dealGetTypeMenuTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 means success; any other status shows the server's showMessage.
			if (code == 1) {
				String data = obj.optString("data");

				// Clearing first keeps a repeated response from duplicating categories in gblist.
				gblist.clear();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<GeneralBean>>() {
				}.getType();
				// Gson returns null for an empty data string, hence the null check.
				List<GeneralBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					gblist.addAll(parsed);
				}
				if (gblist.size() > 0) {
					initNav();
				} else {
					ToastShow.getInstance(context).show("没有数据");
				}

			} else {
				ToastShow.getInstance(context).show(message);
			}
			// Both indicators are stopped on success, on a failure status and on a parse error.
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
			swipe_container.setRefreshing(false);
			swipe_container.setLoading(false);
		}
	}

	// 获取房产列表
	private void getInfoListTask(String tag) {
		requesParam = new HashMap<String, String>();
		requesParam.put("type", tag);
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");

		String url = "http://203.0.113.1/wisdomWanan/app/house/articleHouseList.do";
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null||!e.getMessage().equals("Socket closed"))
					ToastShow.getInstance(context).show(R.string.net_error);
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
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
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				List<HouseInfoBean> list = new ArrayList<HouseInfoBean>();
				Type listtype = new TypeToken<ArrayList<HouseInfoBean>>() {
				}.getType();
				List<HouseInfoBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0) {
					hiblist.addAll(list);
					page++;
				} else {
					// An empty page after the first means the end of the list; on the first page
					// it means the category is empty. page is not advanced, so the next load-more
					// asks for the same page again.
					if (page != 1)
						ToastShow.getInstance(context).show("没有更多数据");
					else
						ToastShow.getInstance(context).show("暂无数据");
				}
				// Refreshes the list even when nothing was added, so a cleared list is redrawn
				// empty.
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels the menu request and every category's list request, so no callback touches views
		// after destroy.
		httpManager.cancel(TAG);
		for (GeneralBean gb : gblist) {
			httpManager.cancel(gb.id);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

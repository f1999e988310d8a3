/*
 * Lists the comments on one group-buy item, named by the "mdf" intent extra, filtered by grade
 * tabs in a horizontal strip. initNav builds one tab per gblist entry, tags each tab with its
 * index, and selects tab 0. selectNav highlights the chosen tab, stores its grade id in type,
 * resets page and ccblist, installs a new adapter and asks for the first page. Refresh and
 * load-more reuse type and page, while dealGetCommodityListTask appends results and moves page
 * forward. initData is empty because initView starts the first load through initNav.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sylavik.wanan.adapter.CommodityCommentAdapter;
import com.sylavik.wanan.bean.CommodityCommentBean;
import com.sylavik.wanan.bean.GeneralBean;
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

public class GroupCommentActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = GroupCommentActivity.class.getSimpleName();
	private ImageButton btn_right;

	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;
	/**
	 * Parallel to gblist: index i is the tab for grade gblist.get(i).
	 */
	private ArrayList<RelativeLayout> menuList;

	private BaseListView listview;
	private SwipeRefreshLayout swipe_container;

	private CommodityCommentAdapter adapter;

	private List<GeneralBean> gblist = new ArrayList<GeneralBean>();
	private List<CommodityCommentBean> ccblist = new ArrayList<CommodityCommentBean>();

	private int page = 1;
	private int pageSize = 10;

	private String mdf;
	/**
	 * Grade id sent as "grade"; it starts as "0", the id of the first tab.
	 */
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_comment);
		// Sent with every request as goodsMdf.
		mdf = getIntent().getStringExtra("mdf");
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setText(R.id.tv_title, "团购评论");
		setOnClick(R.id.btn_left, this);

		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);

		listview = (BaseListView) findViewById(R.id.listview);

		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				getCommentListTask(type);
			}
		});
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				ccblist.clear();
				adapter.notifyDataSetChanged();
				getCommentListTask(type);
			}
		});
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);

		initNav();
	}

	@Override
	protected void initData() {
	}

	private void initNav() {
		gblist.clear();
		// The tab order here sets the tab indices used by menuList and the click tags; the ids are
		// the grade strings sent to the server.
		gblist.add(new GeneralBean("0", "全部"));
		gblist.add(new GeneralBean("5", "好评"));
		gblist.add(new GeneralBean("3", "中评"));
		gblist.add(new GeneralBean("1", "差评"));

		menuList = new ArrayList<RelativeLayout>();
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout;
		TextView tv_menu;
		ImageView img_menu;
		for (int i = 0; i < gblist.size(); i++) {
			layout = (RelativeLayout) inflater.inflate(R.layout.item_topmenu, null);
			tv_menu = (TextView) layout.findViewById(R.id.tv_menu);
			img_menu = (ImageView) layout.findViewById(R.id.img_menu);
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
			// Each tab takes a quarter of the screen width, e.g. 1080 / 4 = 270 px, so four tabs
			// fill the strip.
			float width = Save_Value_Static.mScreenWidth / 4;
			hsv_content.addView(layout, (int) width, ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setOnClickListener(this);
			// The Integer index tag is what onClick uses to tell a tab from the back button.
			layout.setTag(i);
			menuList.add(layout);
		}
		// Selecting the first tab also makes the first comment request.
		selectNav(0);
	}

	private void selectNav(int position) {
		// Scrolls so the tab's center sits at the screen center. A tab at left 270 and width 270
		// has its center at 405; on a 1080 px screen that gives -135, which smoothScrollTo clamps
		// to 0.
		int leftPadding = menuList.get(position).getLeft() + (menuList.get(position).getWidth() / 2);
		int scrollLeft = leftPadding - Save_Value_Static.mScreenWidth / 2;
		hsv_view.smoothScrollTo(scrollLeft, 0);
		if (gblist.get(position).equals(type)) {
			return;
		} else {
			for (int i = 0; i < menuList.size(); i++) {
				if (i == position) {
					((TextView) menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(
							R.color.blueds));
					((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.VISIBLE);
				} else {
					((TextView) menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(
							R.color.grey3));
					((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.GONE);
					// Cancels the requests already in flight, which are tagged with TAG.
					httpManager.cancel(TAG);
				}
			}
		}
		// type is set before the request so refresh and load-more keep this grade; a new adapter
		// is bound to the cleared list.
		type = gblist.get(position).id;
		ccblist.clear();
		page = 1;
		showProgress();
		adapter = new CommodityCommentAdapter(context, ccblist);
		listview.setAdapter(adapter);
		getCommentListTask(type);
	}

	@Override
	public void onClick(View v) {
		// Only the tabs carry an index tag, so untagged views fall through to the id switch.
		if (v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())) {
			selectNav((Integer) v.getTag());
		} else {
			switch (v.getId()) {
			case R.id.btn_left:
				onBackPressed();
				break;
			}
		}
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentListTask(String tag) {
		requesParam = new HashMap<String, String>();
		requesParam.put("goodsMdf", mdf);
		requesParam.put("grade", tag);
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");
		httpManager.postAsyn("http://203.0.113.10/wisdomWanan/app/oto/getCommentList.do",
				new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetCommodityListTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * "data" is an object whose "comments" field holds the JSON array. If data or comments is
	 * missing or empty, "no more data" is shown only past the first page, and the list is still
	 * redrawn.
	 */
	protected void dealGetCommodityListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject jobj = obj.optJSONObject("data");
				String goods = jobj == null ? "" : jobj.optString("comments");
				if (TextUtils.isEmpty(goods)) {
					if (page != 1) {
						ToastShow.getInstance(context).show("没有更多数据");
					}
					adapter.notifyDataSetChanged();
				} else {
					List<CommodityCommentBean> list = new ArrayList<CommodityCommentBean>();
					Gson gson = new Gson();
					Type listtype = new TypeToken<ArrayList<CommodityCommentBean>>() {
					}.getType();
					List<CommodityCommentBean> parsed = gson.fromJson(goods, listtype);
					if (parsed != null) {
						list.addAll(parsed);
					}
					// page grows only when comments arrive, so an empty reply leaves it at the
					// same page for the next load-more.
					if (list.size() > 0) {
						ccblist.addAll(list);
						page++;
					} else {
						if (page != 1) {
							ToastShow.getInstance(context).show("没有更多数据");
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// The indicators are cleared on every parsed response, whatever the status.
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
	protected void onDestroy() {
		// Cancels requests tagged with TAG, and also any tagged with a grade id.
		httpManager.cancel(TAG);
		for (int i = 0; i < gblist.size(); i++) {
			httpManager.cancel(gblist.get(i).id);
		}
		super.onDestroy();
	}
}

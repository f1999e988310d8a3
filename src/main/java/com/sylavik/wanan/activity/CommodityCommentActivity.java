/*
 * Lists the comments of one product, named by the mdf intent extra, filtered by a row of grade
 * tabs and paged ten at a time. initNav builds the tabs and selects the first one. selectNav
 * starts each load: it resets paging, installs a fresh adapter over ccblist and posts the first
 * page, so initData has nothing to do. Pull-to-refresh restarts from page 1 and load-more fetches
 * the next page for the current type. dealGetCommodityListTask appends each non-empty page and
 * stops both swipe indicators.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityCommentActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = CommodityCommentActivity.class.getSimpleName();
	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;
	/**
	 * Current grade filter sent to the server; starts at "0", the id of the first tab.
	 */
	private String type;
	private BaseListView listview;
	private SwipeRefreshLayout swipe_container;
	private List<GeneralBean> gblist = new ArrayList<GeneralBean>();
	private CommodityCommentAdapter adapter;
	private String mdf;
	private List<CommodityCommentBean> ccblist = new ArrayList<CommodityCommentBean>();
	private ArrayList<RelativeLayout> menuList;
	private ImageButton btn_right;
	/**
	 * Next page to request; it advances only after a page returns at least one comment.
	 */
	private int page = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_comment);
		mdf = getIntent().getStringExtra("mdf");
		type = "0";
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setText(R.id.tv_title, "商品评论");
		setOnClick(R.id.btn_left, this);
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		listview = (BaseListView) findViewById(R.id.listview);

		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Load-more reuses page as left by the last successful response, so a failed request
		// retries the same page.
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// 加载
				getCommentListTask(type);
			}
		});
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			// adapter is already set here because initNav, called from initView, ends by selecting
			// tab 0, which creates it.
			@Override
			public void onRefresh() {
				page=1;
				ccblist.clear();
				adapter.notifyDataSetChanged();
				getCommentListTask(type);
			}
		});
		swipe_container.setColor(R.color.blueds, R.color.green, R.color.orangered,
				R.color.white);

		initNav();
	}

	@Override
	protected void initData() {
	}

	private void initNav() {
		// Tab ids are the grade values sent to the server: 0 for all comments, 5 for positive, 3
		// for neutral and 1 for negative; list order fixes each tab's index.
		gblist.clear();
		gblist.add(new GeneralBean("0","全部"));
		gblist.add(new GeneralBean("5","好评"));
		gblist.add(new GeneralBean("3","中评"));
		gblist.add(new GeneralBean("1","差评"));

		menuList = new ArrayList<RelativeLayout>();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < gblist.size(); i++) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_topmenu, null);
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
			tv_menu.setTextSize(12f);
			tv_menu.setGravity(Gravity.CENTER);
			// =====高度==不变=========
			float width = Save_Value_Static.mScreenWidth / 4; // 固定显示四个
			hsv_content.addView(layout, (int) width, LayoutParams.MATCH_PARENT);
			// The alpha byte of 0xffffff is zero, so this background is transparent rather than
			// white.
			layout.setBackgroundColor(0xffffff);
			
			layout.setOnClickListener(this);
			// The tab index stored as the tag is how onClick tells tabs apart from other clickable
			// views.
			layout.setTag(i);
			menuList.add(layout);
		}
		selectNav(0);
	}

	private void selectNav(int position) {
		// Scrolls so the chosen tab's centre lands at the screen centre. For a tab at left 540
		// with width 270 on a 1080 screen, the centre is 675, and 675 minus 540 gives a scroll of
		// 135. Negative values end at the start of the row.
		int leftPadding = menuList.get(position).getLeft()
				+ menuList.get(position).getWidth() / 2;
		int scrollLeft = leftPadding - Save_Value_Static.mScreenWidth / 2;
		hsv_view.smoothScrollTo(scrollLeft, 0);

		if (gblist.get(position).equals(type)) {
			return;
		}
		
		for (int i = 0; i < menuList.size(); i++) {
			if (i == position) {
				((TextView) menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.blueds));
				((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.VISIBLE);
			} else {
				((TextView) menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.grey3));
				((ImageView) menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.GONE);
				// 取消上一步任务
				httpManager.cancel(TAG);
			}
		}

		// 刷新列表
		type = gblist.get(position).id;
		// Switching tabs discards loaded comments and restarts at page 1 with a new adapter over
		// the same ccblist, so the new grade's results are not mixed with the old.
		ccblist.clear();
		page=1;
		showProgress();
		adapter = new CommodityCommentAdapter(context, ccblist);
		listview.setAdapter(adapter);
		getCommentListTask(type);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())) {
			// Any view with a non-empty tag is treated as a tab, and that tag must be an Integer
			// or the cast throws.
			int position = (Integer) v.getTag();
			selectNav(position);
		} else {
			switch (v.getId()) {
			case R.id.btn_left:
				onBackPressed();
				break;

			}
		}

	}

	private void getCommentListTask(String tag) {
		requesParam = new HashMap<String, String>();
		requesParam.put("mainGoodsMdf", mdf);
		requesParam.put("grade", tag);
		requesParam.put("page", page+"");
		requesParam.put("pageSize", pageSize+"");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/goods/goodsDetailComment.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e==null||e.getMessage()==null||!e.getMessage().equals("Socket closed")) {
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

	protected void dealGetCommodityListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject data = obj.optJSONObject("data");
				// A missing data object is treated like an empty comments field, ending the list
				// without parsing.
				String goods = data == null ? "" : data.optString("comments");
				if (TextUtils.isEmpty(goods)) {
					// Running out on page 1 means the grade has no comments, so the "no more data"
					// toast appears only for later pages.
					if(page!=1){
						ToastShow.getInstance(context).show("没有更多数据");
					}
					adapter.notifyDataSetChanged();
				} else {
					List<CommodityCommentBean> list = new ArrayList<CommodityCommentBean>();
					Gson gson = new Gson();
					java.lang.reflect.Type listtype = new TypeToken<ArrayList<CommodityCommentBean>>() {
					}.getType();
					List<CommodityCommentBean> parsed = gson.fromJson(goods, listtype);
					if (parsed != null) {
						list.addAll(parsed);
					}

					// An empty array such as "[]" reaches here with no items, leaving page
					// unchanged so a later load asks for the same page again.
					if (list.size()>0) {
						ccblist.addAll(list);
						page++;
					} else{
						if(page!=1){
							ToastShow.getInstance(context).show("没有更多数据");
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				// 错误返回
				ToastShow.getInstance(context).show(message);
			}
			
			// Both indicators are cleared on every path, since either a refresh or a load may have
			// started this request.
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
		httpManager.cancel(TAG);
		// Also cancels requests tagged with each tab's grade id, besides those tagged with TAG.
		for (int i = 0; i < gblist.size(); i++) {
			httpManager.cancel(gblist.get(i).id);
		}
		super.onDestroy();
	}

}

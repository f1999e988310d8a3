/*
 * Shows a company's comments, filtered by grade, with pull-to-refresh and load-more paging.
 * initNav builds four grade tabs in a horizontal strip, and tapping one goes through onClick to
 * selectNav. selectNav restyles the tabs, cancels requests tagged with the other grades, resets
 * the list and paging, and starts a fetch. getCommentListTask posts the company id, grade, page
 * and pageSize, and dealGetCommodityListTask appends the parsed comments to ccblist. The refresh
 * listener, the load listener and the fetch path all share page, type and ccblist.
 */
package com.sylavik.wanan.activitynew;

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
import com.sylavik.wanan.activity.BaseActivity;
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

//评论列表
public class CompanyCommentActivity extends BaseActivity implements View.OnClickListener {
	
	private final String TAG = CompanyCommentActivity.class.getSimpleName();
	private SwipeRefreshLayout swipe_container;
	
	//顶部菜单
	private List<GeneralBean> gblist = new ArrayList<GeneralBean>();
	private ArrayList<RelativeLayout> menuList;
	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;

	private BaseListView listview;
	private CommodityCommentAdapter adapter;
	private List<CommodityCommentBean> ccblist = new ArrayList<CommodityCommentBean>();
	private ImageButton btn_right;
	
	/**
	 * Page numbers start at 1, and page goes up only after a non-empty page arrives, so a failed
	 * or empty load asks for the same page again.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Grade id of the selected tab, starting at "0" for all comments; it is sent as the grade
	 * parameter and also used as the request tag.
	 */
	private String type = "0";
	/**
	 * Company id taken from the "id" intent extra and sent with every request.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_comment);
		id = getIntent().getStringExtra("id");
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setText(R.id.tv_title, "商家评论");
		setOnClick(R.id.btn_left, this);
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		listview = (BaseListView) findViewById(R.id.listview);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more sends the current page, which the last successful non-empty response
				// has already moved forward.
				getCommentListTask(type);
			}
		});
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh goes back to page 1 and empties the list first, so new results don't
				// land after the old ones; notifying the adapter keeps the ListView in step with
				// the empty list.
				page = 1;
				ccblist.clear();
				adapter.notifyDataSetChanged();
				getCommentListTask(type);
			}
		});
		swipe_container.setColor(R.color.blueds, R.color.green,
				R.color.orangered, R.color.white);
		initNav();
	}

	@Override
	protected void initData() {
	}

	// 初始化评论分类导航
	private void initNav() {
		gblist.clear();
		// Each bean's id is the grade value sent to the server, and cname is the tab label; entry
		// 0 is the tab selected at start.
		gblist.add(new GeneralBean("0", "全部"));
		gblist.add(new GeneralBean("5", "好评"));
		gblist.add(new GeneralBean("3", "中评"));
		gblist.add(new GeneralBean("1", "差评"));

		menuList = new ArrayList<RelativeLayout>();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < gblist.size(); i++) {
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
			// Each tab gets a quarter of the screen width so that the four tabs fill the strip,
			// for example 1080 px gives 270 px per tab.
			float width = Save_Value_Static.mScreenWidth / 4;
			hsv_content.addView(layout, (int) width, LayoutParams.MATCH_PARENT);
			layout.setBackgroundColor(0xffffff);
			layout.setOnClickListener(this);
			// The tag holds the tab index; onClick uses a non-null tag to tell tab taps from the
			// back button.
			layout.setTag(i);
			menuList.add(layout);
		}
		// Selecting tab 0 here makes the first request, since initData does nothing.
		selectNav(0);
	} 

	private void selectNav(int position) {
		// Scrolls the strip so the tab's centre sits at the screen centre: a tab at left 540 with
		// width 270 has its centre at 675, minus 540 (half of 1080), so the strip scrolls to 135.
		int nLeft = menuList.get(position).getLeft();
		int w = menuList.get(position).getWidth() / 2;
		int allW = nLeft + w;
		int mark = allW - Save_Value_Static.mScreenWidth / 2;
		hsv_view.smoothScrollTo(mark, 0);
		if (gblist.get(position).equals(type)) {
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
				// Requests are tagged with their grade id, so cancelling the other tabs' ids keeps
				// their pending responses out of the list that is about to be cleared.
				httpManager.cancel(gblist.get(i).id);
			}
		}
		type = gblist.get(position).id;
		ccblist.clear();
		page = 1;
		showProgress();
		// The new adapter wraps the same ccblist instance, which dealGetCommodityListTask fills
		// before calling notifyDataSetChanged.
		adapter = new CommodityCommentAdapter(context, ccblist);
		listview.setAdapter(adapter);
		getCommentListTask(type);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())){
			// Tab tags are Integer indexes set in initNav.
			selectNav((Integer)v.getTag());
		}else{
			switch (v.getId()) {
			case R.id.btn_left:
				CompanyCommentActivity.this.onBackPressed();
				break;
			}
		}
	}
	
	private void getCommentListTask(String tag) {
		requesParam = new HashMap<String, String>();
		requesParam.put("id", id);
		requesParam.put("grade", tag);
		requesParam.put("page", page+"");
		requesParam.put("pageSize", pageSize+"");
		String url = "http://203.0.113.1/wisdomWanan/"
				+ "app/company/getCommentListByCompanyId.do";
		// The grade is passed as the request tag, which lets selectNav and onDestroy cancel the
		// request by grade id.
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// An error whose message is exactly "Socket closed" shows no toast; any other
				// error, or one with no message, shows the network error.
				if (e == null || e.getMessage() == null
						|| !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
				// Both indicators are stopped so that a later refresh or load-more can start.
				swipe_container.setRefreshing(false);
				swipe_container.setLoading(false);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetCommodityListTask(response);
			}
		}, requesParam, tag);
	}
	
	protected void dealGetCommodityListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// A status of 1 means success; any other status shows the server's showMessage as a
			// toast.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {// 成功
				String goods = obj.optString("data");
				if (!TextUtils.isEmpty(goods)) {
					List<CommodityCommentBean> list = new ArrayList<CommodityCommentBean>();
					Gson gson = new Gson();
					Type listtype = new TypeToken<ArrayList<CommodityCommentBean>>() {}.getType();
					List<CommodityCommentBean> parsed = gson.fromJson(goods, listtype);
					// Gson returns null for JSON null, so the result is checked before it is
					// copied.
					if (parsed != null) {
						list.addAll(parsed);
					}
					for (CommodityCommentBean bean: list) {
						// Copies the server fields comment_time and res_url into commTime and pic.
						bean.commTime = bean.comment_time;
						bean.pic = bean.res_url;
					}
					if (list.size() > 0) {
						ccblist.addAll(list);
						page++;
					} else {
						// An empty page after the first means there is no more data; an empty
						// first page shows no toast.
						if (page != 1) {
							ToastShow.getInstance(context).show("没有更多数据");
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					if (page != 1) {
						ToastShow.getInstance(context).show("没有更多数据");
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// The indicators are reset on every path, including a non-success status.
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
		// Cancels anything tagged with TAG and the request for each grade, so no callback reaches
		// this activity after it is destroyed.
		httpManager.cancel(TAG);
		for (int i = 0; i < gblist.size(); i++) {
			httpManager.cancel(gblist.get(i).id);
		}
		super.onDestroy();
	}
}

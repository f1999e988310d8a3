/*
 * Shows a shop's comments, filtered by rating grade through a row of four tabs and paged from the
 * server with pull-to-refresh and load-more. The shop identifier arrives as the "mdf" intent extra
 * and is sent with every request, together with the selected grade, the page number and a page
 * size of 10. Choosing a tab resets the shared list and page counter, binds a fresh adapter and
 * fetches page 1. Refresh restarts at page 1, while load-more continues from the current page.
 * Each request is tagged with its grade id, so tab switches and onDestroy can cancel it by grade.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.LifeShopCommentAdapter;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.bean.LifeShopCommentBean;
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

public class LifeShopCommentActivity extends BaseActivity implements OnClickListener {
	private final String TAG = LifeShopCommentActivity.class.getSimpleName();

	/**
	 * Shop identifier from the launching intent; sent as shopMdf and passed to the submit screen
	 * as goodsMdf.
	 */
	private String mdf;
	private TextView btn_right2;
	
	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;
	
	private SwipeRefreshLayout swipe_container;
	private BaseListView listview;
	
	private LifeShopCommentAdapter adapter;
	
	/**
	 * Tab definitions: id is the grade value sent to the server and cname is the label; a tab's
	 * index here matches its tag and its position in menuList.
	 */
	private List<GeneralBean> gblist = new ArrayList<>();
	/**
	 * Comments shown so far; the adapter is built on this same list, so it is cleared and appended
	 * in place and then followed by notifyDataSetChanged.
	 */
	private List<LifeShopCommentBean> ccblist = new ArrayList<>();
	private ArrayList<RelativeLayout> menuList;
	
	/**
	 * Next page to request; it starts at 1 and advances only after a non-empty page is appended,
	 * so after two full pages it is 3.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Grade of the selected tab, also used as the request tag; "0" matches the first tab.
	 */
	private String type = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_comment);
		
		mdf = getIntent().getStringExtra("mdf");
		
		// httpManager must be set before initView, because initView ends in initNav, whose
		// selectNav already issues the first request.
		httpManager = OkHttpClientManager.getInstance(context);
		
		initView();
		initData();
	}
	
	@SuppressLint("ResourceAsColor") @Override
	protected void initView() {
		setText(R.id.tv_title, "商家评论");
		setOnClick(R.id.btn_left, this);
		
		btn_right2 = (TextView) findViewById(R.id.btn_right2);
		btn_right2.setText("评论");
		btn_right2.setVisibility(View.VISIBLE);
		btn_right2.setOnClickListener(this);
		
		hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
		listview = (BaseListView) findViewById(R.id.listview);
		
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// 设置加载和刷新监听器
		swipe_container.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more keeps the current page counter and list, so the next page is appended.
				getCommentListTask(type);
			}
		});
		swipe_container.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from page 1 and empties the shared list before requesting, so
				// old rows disappear until the response arrives.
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
		
		gblist.add(new GeneralBean("0", "全部"));
		gblist.add(new GeneralBean("5", "好评"));
		gblist.add(new GeneralBean("3", "中评"));
		gblist.add(new GeneralBean("1", "差评"));
		
		// 初始化头部导航栏内容
		menuList = new ArrayList<>();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Tab 0 starts highlighted with its indicator shown; the other tabs are grey with the
		// indicator hidden.
		for (int i=0;i<gblist.size();i++) {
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
			tv_menu.setTextSize(12);
			tv_menu.setGravity(Gravity.CENTER);
			// Each tab takes a quarter of the screen width, so the four tabs fill it; a width of
			// 1080 gives 270 per tab.
			float width = Save_Value_Static.mScreenWidth/4;
			hsv_content.addView(layout, (int)width, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setOnClickListener(this);
			// onClick uses this index tag to tell a tab apart from the title buttons.
			layout.setTag(i);
			menuList.add(layout);
		}
		
		selectNav(0);
	}
	
	private void selectNav(int position) {
		// Centres the chosen tab: a tab at left 540 with width 270 on a 1080-wide screen has its
		// centre at 675, so the scroll target is 675 - 540 = 135.
		int leftPadding = menuList.get(position).getLeft()+menuList.get(position).getWidth()/2;
		int scrollLeft = leftPadding - Save_Value_Static.mScreenWidth/2;
		// 做水平滑动
		hsv_view.smoothScrollTo(scrollLeft, 0);
		// 切换头部选中位置
		if (!gblist.get(position).equals(type)) {
			// Highlights only the chosen tab and cancels in-flight requests tagged with the other
			// tabs' grades before the new grade is loaded.
			for (int i=0;i<menuList.size();i++) {
				if (i == position) {
					((TextView)menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.blueds));
					((ImageView)menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.VISIBLE);
				} else {
					((TextView)menuList.get(i).findViewById(R.id.tv_menu)).setTextColor(getResources().getColor(R.color.grey3));
					((ImageView)menuList.get(i).findViewById(R.id.img_menu)).setVisibility(View.GONE);
					// 取消前一次请求
					httpManager.cancel(gblist.get(i).id);
				}
			}
			type = gblist.get(position).id;
			
			// Switching grade starts over with page 1, an empty list and a fresh adapter bound to
			// that list; the progress indicator stays until a response hides it.
			ccblist.clear();
			page = 1;
			showProgress();
			adapter = new LifeShopCommentAdapter(context, ccblist);
			listview.setAdapter(adapter);
			getCommentListTask(type);
		}
	}

	@Override
	public void onClick(View v) {
		// Any view with a non-empty tag is treated as a tab, and its tag is unboxed as the tab
		// index; untagged views fall through to the id switch.
		if (v.getTag() != null && !TextUtils.isEmpty(v.getTag().toString())) {
			selectNav((int) v.getTag());
		} else {
			switch (v.getId()) {
			case R.id.btn_left:
				onBackPressed();
				break;
			case R.id.btn_right2:
				intent = new Intent(context, OrderCommentSubmitActivity.class);
				intent.putExtra("isShop", true);
				intent.putExtra("goodsMdf", mdf);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Posts the current page and page size for the given grade, and reuses the grade as the
	 * request tag so it can be cancelled by grade.
	 */
	private void getCommentListTask(String tag) {
		requesParam = new HashMap<String, String>();
		requesParam.put("shopMdf", mdf);
		requesParam.put("grade", tag);
		requesParam.put("page", page + "");
		requesParam.put("pageSize", pageSize + "");

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/shopCommentList.do", new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// The error toast is skipped only when the message is exactly "Socket closed"; the
				// swipe indicators are stopped either way.
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed"))
					ToastShow.getInstance(context).show(R.string.net_error);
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
			// Status 1 means success; any other status shows the server's showMessage and leaves
			// the list unchanged.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				JSONObject data = obj.optJSONObject("data");
				// comments is read as a string holding a JSON array; a missing data object or
				// comments field gives an empty string, which is treated as no data.
				String goods = data == null ? "" : data.optString("comments");
				if (TextUtils.isEmpty(goods)) {
					// An empty page 1 shows no toast; on a later page, for example page 3
					// returning nothing, the no-more-data toast appears.
					if (page != 1)
						ToastShow.getInstance(context).show("没有更多数据");
					
					adapter.notifyDataSetChanged();
				} else {
					List<LifeShopCommentBean> list = new ArrayList<>();
					
					Gson gson = new Gson(); 
					//根据反射得到LifeShopCommentBean列表的Type
					Type listtype = new TypeToken<ArrayList<LifeShopCommentBean>>(){}.getType();
					// Gson turns the array into comment beans; a null result is skipped, so list
					// stays empty.
					List<LifeShopCommentBean> parsed = gson.fromJson(goods, listtype);
					if (parsed != null) {
						list.addAll(parsed);
					}
					
					if (list.size()>0) {
						ccblist.addAll(list);
						// page advances only when rows were added, so the next load-more asks for
						// the same page again.
						page++;
					} else {
						if (page != 1)
							ToastShow.getInstance(context).show("没有更多数据");
					}
					
					adapter.notifyDataSetChanged();
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// Refreshing and loading are cleared after a success or a failure status, and again in
			// the JSON error branch.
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
		// Cancels requests tagged with the activity name and with every grade id, the grade ids
		// being the tags getCommentListTask uses.
		httpManager.cancel(TAG);
		for (int i=0;i<gblist.size();i++) {
			httpManager.cancel(gblist.get(i).id);
		}
		
		super.onDestroy();
	}
}

/*
 * Shows a paged job list in one of two modes held in type: company recruitment postings or
 * personal job-wanted posts. initData empties the shared list, builds a new adapter for the
 * current mode, resets page to 1 and fetches. Pull-to-refresh also starts again from page 1, while
 * load-more fetches the current page. Each successful response is appended to wblist, and page
 * advances only when rows arrive. The mode decides the endpoint, the detail screen opened on a row
 * tap, the search manager passed to the filter screen, and whether the add button is visible; a
 * successful submission returns here and reloads.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.WorkAdapter;
import com.sylavik.wanan.bean.WorkBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.WorkRecruitSearchManager;
import com.sylavik.wanan.search.WorkWantSearchManager;
import com.sylavik.wanan.util.LogUtil;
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
 * 描述：人才招聘
 */
public class WorkListActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = WorkListActivity.class.getSimpleName();

	private ImageButton btn_right;
	private TextView btn_add;
	private BaseListView listview;
	private SwipeRefreshLayout swipe_container;
	private TextView tv_menu1, tv_menu2;
	private ImageView img_bmenu1, img_bmenu2;

	private WorkAdapter adapter;

	/**
	 * The adapter is given this same list, so it is always cleared and filled in place and never
	 * replaced.
	 */
	private List<WorkBean> wblist = new ArrayList<WorkBean>();

	/**
	 * page is the next page to request: after two non-empty loads it holds 3; pageSize is sent
	 * with each request as the rows per page.
	 */
	private int page = 1, pageSize = 10;

	/**
	 * Only "type_recruit" and "type_want" are assigned in this class.
	 */
	private String type = "type_recruit";   //默认查询招聘信息列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work);

		httpManager = OkHttpClientManager.getInstance(context);

		initView();
		initData();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_menu1, this);
		setOnClick(R.id.btn_menu2, this);

		setText(R.id.tv_title, "人才招聘");
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setImageResource(R.drawable.classify23);
		btn_right.setOnClickListener(this);
		btn_add = (TextView) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		listview = (BaseListView) findViewById(R.id.listview);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds, R.color.green,
				R.color.orangered, R.color.white);
		// 加载监听器
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more leaves page as it is, so the request asks for the page after the last
				// one that returned rows.
				getWorkListTask();
			}
		});
		// 手势刷新监听器
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clears and redraws before the request so that old rows vanish while page 1 is
				// reloading.
				wblist.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				showProgress();
				getWorkListTask();
			}
		});
		tv_menu1 = (TextView) findViewById(R.id.tv_menu1);
		tv_menu2 = (TextView) findViewById(R.id.tv_menu2);
		img_bmenu1 = (ImageView) findViewById(R.id.img_bmenu1);
		img_bmenu2 = (ImageView) findViewById(R.id.img_bmenu2);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The tapped position indexes wblist directly; recruit rows carry recruit_id and
				// wanted rows carry resume_id.
				if(type.equals("type_recruit")) {
					intent = new Intent(context, JobDetailActivity.class);  //招聘（公司）
					intent.putExtra("id", wblist.get(position).recruit_id);
					startActivity(intent);
				} else {
					intent = new Intent(context, JobWantDetailActivity.class);   //求职（个人）
					intent.putExtra("id", wblist.get(position).resume_id);
					startActivity(intent);
				}

			}

		});
	}

	@Override
	protected void initData() {
		wblist.clear();
		// A new adapter is needed whenever the mode changes, because the mode is passed to the
		// constructor; the new instance also lets pending replies for the old mode be recognised
		// and dropped.
		adapter = new WorkAdapter(context, wblist, type);
		listview.setAdapter(adapter);

		page = 1;
		showProgress();
		getWorkListTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_menu1:   //查询招聘信息
				// Tapping the tab that is already active changes nothing and does not reload.
				if (!type.equals("type_recruit")) {
					img_bmenu1.setVisibility(View.VISIBLE);
					tv_menu1.setTextColor(getResources().getColor(R.color.blueds));
					img_bmenu2.setVisibility(View.GONE);
					tv_menu2.setTextColor(getResources().getColor(R.color.grey3));
					type = "type_recruit";
					initData();
					// The add button is shown only in job-wanted mode.
					btn_add.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_menu2:   //查询求职信息
				if (!type.equals("type_want")) {
					img_bmenu2.setVisibility(View.VISIBLE);
					tv_menu2.setTextColor(getResources().getColor(R.color.blueds));
					img_bmenu1.setVisibility(View.GONE);
					tv_menu1.setTextColor(getResources().getColor(R.color.grey3));
					type = "type_want";
					initData();
					btn_add.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_left:
				this.onBackPressed();
				break;

			case R.id.btn_right:  //查询筛选
				if(type.equals("type_recruit")) {
					intent = new Intent(context, SearchListActivity.class);
					// The filter screen receives the search manager's class name as a string
					// extra.
					intent.putExtra("bean", WorkRecruitSearchManager.class.getName());
					startActivity(intent);
				} else if (type.equals("type_want")) {
					intent = new Intent(context, SearchListActivity.class);
					intent.putExtra("bean", WorkWantSearchManager.class.getName());
					startActivity(intent);
				}
				break;

			case R.id.btn_add:   //添加求职信息（按钮）
				if (isLogin()) {
					intent = new Intent(context, WorkWantSubmitActivity.class);
					// Request code 1001 is matched in onActivityResult.
					startActivityForResult(intent, 1001);
				}
				break;
		}
	}

	 /**
     * 查询人才招聘 列表
     */
    private void getWorkListTask() {    	
    	requesParam = new HashMap<String, String>();
    	requesParam.put("page", page + "");
    	requesParam.put("pageSize", pageSize + "");
    	// Captures the adapter in use when the request is sent; if the mode switches before the
    	// reply arrives, initData replaces adapter and onResponse drops the old reply, e.g. a
    	// recruit page arriving after a switch to want mode.
    	final WorkAdapter reqAdapter = adapter;

    	String biz = "";
    	if (type.equals("type_recruit")) {
    		biz = "app/job/getRecruitJobList.do";     //招聘信息
    		
    	} else if (type.equals("type_want")) {
    		biz = "app/job/getWantedJobList.do";    //个人求职
    	}
    	
		// The endpoint path is chosen by mode and appended to the base address.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();

				if(e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
	  				ToastShow.getInstance(context).show(R.string.net_error);
				}
	  			
	  			// Both the refresh and the load-more indicators are stopped on any error.
	  			swipe_container.setRefreshing(false);
	  			swipe_container.setLoading(false);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				if (reqAdapter != adapter) {
					return;
				}
				hideProgress();

				dealGetWorkListTask(response);
			}
		}, requesParam, type);
    }

	/** 处理访问结果 */
	protected void dealGetWorkListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if(code == 1) {
				// optString yields an empty string when data is absent, and Gson returns null for
				// that, hence the null check on parsed.
				String data = obj.optString("data");
				List<WorkBean> list = new ArrayList<WorkBean>();

				Gson gson = new Gson();
			    Type listtype = new TypeToken<ArrayList<WorkBean>>(){}.getType();
			    List<WorkBean> parsed = gson.fromJson(data, listtype);
			    if (parsed != null) {
			        list.addAll(parsed);
			    }
				// Rows are appended and page advances; an empty first page quietly shows an empty
				// list, and an empty later page shows a no-more-data toast.
				if (list.size() > 0) {  //有数据
					wblist.addAll(list);
					page++;
				} else {  //没有数据
					if(page != 1){
						ToastShow.getInstance(context).show("没有更多数据");
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
			// Both indicators are reset whatever the status value was.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads from page 1 only when the submit screen returns RESULT_OK.
		if(requestCode == 1001) {
			if(resultCode == RESULT_OK) {
				initData();
			}
		}
	}

    @Override
  	protected void onDestroy() {
    	// Cancels by TAG, while list requests are tagged with the mode string.
    	httpManager.cancel(TAG);
  		super.onDestroy();
  	}
}

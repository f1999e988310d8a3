/*
 * Runs a keyword search whose behaviour is delegated to an ABSSearchManager subclass named in the
 * intent's "bean" extra, and shows the results in a single ListView. onCreate creates that manager
 * reflectively, gives it every other extra as a string param, then wires the views and the
 * manager's adapter. The search button, a tapped saved record or a "keyword" extra each lead to
 * getListTask, which posts the manager's params plus the typed keyword. dealGetListTask returns
 * the reply's data to the manager. Pull-to-refresh resets the manager first; load-more does not,
 * so paging is left to the manager.
 */
package com.sylavik.wanan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.SearchRecordAdapter;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.search.ABSSearchManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.WindowUtil;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * TAG tags the requests as well, so onDestroy cancels only what this activity started.
	 */
	private final String TAG = SearchListActivity.class.getSimpleName();
	private SwipeRefreshLayout swipe_container;
	private EditText et_search;
	private ListView listview;
	private ABSSearchManager ssm;
	private TextView btn_clear_in;
	private SearchRecordAdapter srAdapter;
	private ListView listview_in;
	private View lin_record;
	/**
	 * Class object loaded from the "bean" extra.
	 */
	private Class beanName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		httpManager = OkHttpClientManager.getInstance(context);
		try {
			String beanClassName = getIntent().getStringExtra("bean");
			beanName = Class.forName(beanClassName);
			ssm = (ABSSearchManager) beanName.getConstructors()[0]
					.newInstance(context);
			ssm.setType(getIntent().getStringExtra("type"));
			// Every extra other than "bean" goes into the params map; bundle.getString returns
			// null for an extra that is not a String.
			Map<String, String> map = new HashMap<String, String>();
			Bundle bundle = getIntent().getExtras();
			Set<String> keySet = bundle.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				if (!"bean".equals(key)) {
					map.put(key, bundle.getString(key));
				}
			}
			ssm.setParams(map);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// The views are set up only after ssm is built, because initView pulls the saved records
		// from it.
		initView();
		initData();
		// When launched with a non-empty keyword, the search button is clicked in code so the
		// normal check, record save and fetch all run.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("keyword"))) {
			et_search.setText(getIntent().getStringExtra("keyword"));
			findViewById(R.id.btn_search).performClick();

		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_search, this);
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setColor(R.color.blueds, R.color.green,
				R.color.orangered, R.color.white);
		listview = (ListView) findViewById(R.id.listview);
		et_search = (EditText) findViewById(R.id.et_search);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ssm.onItemClick(position);
			}
		});

		swipe_container
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Reset then fetch on pull; the load listener below fetches without
						// resetting, so results accumulate.
						ssm.refresh();
						getListTask();
					}
				});
		swipe_container.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				getListTask();
			}
		});
		WindowUtil.showSoftInputFromWindow(et_search, context);
		lin_record = findViewById(R.id.lin_record);
		listview_in = (ListView) findViewById(R.id.listview_in);
		btn_clear_in = (TextView) findViewById(R.id.btn_clear_in);
		btn_clear_in.setOnClickListener(this);

		listview_in.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tapped record becomes the search text and goes through the normal button path.
				et_search.setText(srAdapter.getItem(position).toString());
				findViewById(R.id.btn_search).performClick();
			}
		});
		srAdapter = new SearchRecordAdapter(context, ssm.getRecord());
		listview_in.setAdapter(srAdapter);
	}

	@Override
	protected void initData() {
		listview.setAdapter(ssm.getAdapter());
	}

	/**
	 * 加载数据
	 */
	private void getListTask() {
		// Reuses the manager's param map and overwrites "keyword" with the box's current text on
		// each page request.
		requesParam = ssm.getRequesParam();
		requesParam.put("keyword", et_search.getText().toString());
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + ssm.getBizUrl(),
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// Here both indicators stop before the "Socket closed" check, so only the
						// toast is skipped for that message.
						swipe_container.setRefreshing(false);
						swipe_container.setLoading(false);
						if (null != e && null != e.getMessage()
								&& e.getMessage().equals("Socket closed")) {
						} else {
							ToastShow.getInstance(context).show(
									R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetListTask(response);
					}

				}, requesParam, TAG);
	}

	private void dealGetListTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 means success and the raw "data" string goes to the manager; otherwise the
			// server's showMessage is toasted. Indicators stop in every outcome, including
			// malformed JSON.
			if (code == 1) {
				String data = obj.optString("data");
				ssm.dealGetListTask(data);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_search:
			try {
				// The exception from a null current focus is caught and ignored, so hiding the
				// keyboard never blocks the search.
				WindowUtil.hideSoftInputFromWindow(getCurrentFocus(), context);
			} catch (NullPointerException e) {
			}
			if (checkInput()) {
				lin_record.setVisibility(View.GONE);
				// Results become visible before the request; the keyword is saved and the manager
				// reset first so the first page replaces any earlier results.
				swipe_container.setVisibility(View.VISIBLE);
				ssm.writeRecord(et_search.getText().toString());
				ssm.refresh();
				showProgress();
				getListTask();
			}
			break;
		case R.id.btn_clear_in:
			ssm.clearRecord();
			// Record list is reloaded through a fresh adapter once the manager has cleared its
			// records.
			srAdapter = new SearchRecordAdapter(context, ssm.getRecord());
			listview_in.setAdapter(srAdapter);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断搜索词是否为空
	 */
	private boolean checkInput() {
		boolean input = true;
		// Only null or zero-length input is refused; whitespace passes.
		if (TextUtils.isEmpty(et_search.getText())) {
			ToastShow.getInstance(context).show("请输入关键字");
			input = false;
		}
		return input;
	}

	@Override
	protected void onDestroy() {
		// Pending tagged requests are cancelled ahead of super.onDestroy.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (swipe_container.getVisibility() == View.VISIBLE) {
			// Back first leaves the results for a refreshed record list, and only a second back,
			// with results hidden, finishes the activity.
			srAdapter = new SearchRecordAdapter(context, ssm.getRecord());
			listview_in.setAdapter(srAdapter);
			swipe_container.setVisibility(View.GONE);
			lin_record.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}
}

/*
 * Shows one job posting fetched by the "id" intent extra and lets a logged-in user toggle it as a
 * favourite or go on to apply. getDetailTask posts the id, and dealGetDetailTask parses the reply
 * into wjb, fills the fields, maps the numeric degree to a label and sets the favourite icon from
 * isCollect. A favourite click works only after wjb is loaded and isLogin() passes. doCollectTask
 * then posts the same id with type "50", and dealCollectTask picks the icon from the server's
 * message text. Both requests share TAG, so onDestroy cancels whichever is pending.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.WorkJobBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘详情：职位、薪资、要求、公司、联系人，收藏/取消收藏，投递简历
 */
public class JobDetailActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "JobDetailActivity";

	private TextView tv_name, tv_time, tv_pay, tv_education, tv_exp, tv_address;
	private TextView tv_comname, tv_linkman, tv_phone, tv_comdetail, tv_info;
	private ImageButton btn_right;

	private WorkJobBean wjb;
	private String id;// 招聘id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_detail);
		// The manager and the id are both needed before initData posts the detail request.
		httpManager = OkHttpClientManager.getInstance(context);
		id = getIntent().getStringExtra("id");
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "招聘详情");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_add, this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		// The right button starts with the not-collected icon until the detail reply says
		// otherwise.
		btn_right.setImageResource(R.drawable.classify29);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_education = (TextView) findViewById(R.id.tv_education);
		tv_exp = (TextView) findViewById(R.id.tv_exp);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_comname = (TextView) findViewById(R.id.tv_comname);
		tv_linkman = (TextView) findViewById(R.id.tv_linkman);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_comdetail = (TextView) findViewById(R.id.tv_comdetail);
		tv_info = (TextView) findViewById(R.id.tv_info);
	}

	@Override
	protected void initData() {
		showProgress();
		getDetailTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:// 收藏/取消收藏
			// wjb is set only by a successful detail reply, so favourite clicks before that, or
			// without login, do nothing.
			if (wjb != null && isLogin()) {
				doCollectTask();
			}
			break;
		case R.id.btn_add:// 投递简历
			// The apply screen receives this job's id under the same "id" key.
			if (isLogin()) {
				intent = new Intent(context, WorkhisEditAllActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取招聘详情
	 */
	private void getDetailTask() {
		requesParam = new HashMap<String, String>();
		requesParam.put("id", id);
		httpManager.postAsyn(Constant.ROOT_URL + Constant.BIZ.GET_RECRUIT_DETAIL,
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
						dealGetDetailTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealGetDetailTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type type = new TypeToken<WorkJobBean>() {
				}.getType();
				// If Gson yields null, the return leaves the screen unfilled and shows no toast.
				wjb = gson.fromJson(data, type);
				if (wjb == null) return;

				tv_name.setText(wjb.job_value);
				tv_time.setText(wjb.update_time);
				tv_pay.setText(wjb.job_salary);
				// Degree codes step by 10, from 10 for high school to 70 for postdoctoral. For
				// example, 40 shows "学历：本科", while 0 or any unlisted code shows "学历：其他".
				switch (wjb.lowest_degree) {
				case 10:
					tv_education.setText("学历：高中");
					break;
				case 20:
					tv_education.setText("学历：中专");
					break;
				case 30:
					tv_education.setText("学历：大专");
					break;
				case 40:
					tv_education.setText("学历：本科");
					break;
				case 50:
					tv_education.setText("学历：硕士");
					break;
				case 60:
					tv_education.setText("学历：博士");
					break;
				case 70:
					tv_education.setText("学历：博士后");
					break;
				default:
					tv_education.setText("学历：其他");
					break;
				}
				tv_exp.setText("工作经验：" + wjb.work_time);
				tv_address.setText("地点：" + wjb.work_area_value);
				tv_comname.setText(wjb.company_name);
				tv_linkman.setText("联系人：" + wjb.link_user);
				tv_phone.setText("电话：" + wjb.link_phone);
				tv_comdetail.setText(wjb.company_detail);
				tv_info.setText(wjb.content);
				// Only the exact string "1" marks the job as collected; null or any other value
				// shows the plain icon.
				if ("1".equals(wjb.isCollect)) {
					btn_right.setImageResource(R.drawable.classify82_2);
				} else {
					btn_right.setImageResource(R.drawable.classify29);
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * 收藏/取消收藏
	 */
	private void doCollectTask() {
		// This request shows progress itself because a click triggers it, not initData.
		showProgress();
		requesParam = new HashMap<String, String>();
		// The job id is sent as linkId here, not under the "id" key used by the detail request.
		requesParam.put("linkId", id);
		requesParam.put("collectType", "50");// 50招聘
		httpManager.postAsyn(Constant.ROOT_URL + Constant.BIZ.DO_COLLECT,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// Errors whose message is exactly "Socket closed" stay silent; all others
						// toast the network error.
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealCollectTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealCollectTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// On status 1 the message is always toasted. The icon follows the message text: only
			// exactly "收藏成功" shows the collected icon, and any other success message shows the
			// plain one.
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				if (message.equals("收藏成功")) {
					btn_right.setImageResource(R.drawable.classify82_2);
				} else {
					btn_right.setImageResource(R.drawable.classify29);
				}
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
		// Cancels both the detail and the favourite requests, since they share TAG.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

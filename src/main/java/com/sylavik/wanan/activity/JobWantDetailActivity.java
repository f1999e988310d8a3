/*
 * Shows one job seeker's résumé fetched by the "id" intent extra: personal details, the wanted
 * job, education, and a list of past employers. The reply is parsed into wjwb. Its top-level
 * fields fill the personal section, the nested wantInfo fills the wish and education section, and
 * workExps is copied into weblist. WorkExpAdapter reads weblist directly, so the list must be
 * cleared, refilled and then notified, in that order. getDegree turns the numeric degree code into
 * its label.
 */
package com.sylavik.wanan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.WorkExpBean;
import com.sylavik.wanan.bean.WorkJobWantBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求职详情（个人）：按简历 "id" 获取求职信息，显示个人信息、求职意向、教育背景、工作经历和经验
 */
public class JobWantDetailActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = JobWantDetailActivity.class.getSimpleName();

	private String id;
	private TextView tv_name, tv_time, tv_linkman, tv_label, tv_phone, tv_address, tv_exp;
	private TextView tv_info, tv_type, tv_city, tv_pay, tv_education;
	private TextView tv_edu_school, tv_edu_job, tv_edu_time, tv_work_exp, tv_comdetail;
	private BaseListView listview_work;
	private WorkExpAdapter adapter;
	/**
	 * Owned by the activity and read by WorkExpAdapter on each getCount and getView. It starts
	 * empty, so the list shows no rows before the reply.
	 */
	private List<WorkExpBean> weblist = new ArrayList<WorkExpBean>();
	private WorkJobWantBean wjwb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jobwant_detail);
		id = getIntent().getStringExtra("id");
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "求职详情");
		setOnClick(R.id.btn_left, this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_linkman = (TextView) findViewById(R.id.tv_linkman);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_exp = (TextView) findViewById(R.id.tv_exp);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_education = (TextView) findViewById(R.id.tv_education);
		tv_edu_school = (TextView) findViewById(R.id.tv_edu_school);
		tv_edu_job = (TextView) findViewById(R.id.tv_edu_job);
		tv_edu_time = (TextView) findViewById(R.id.tv_edu_time);
		tv_work_exp = (TextView) findViewById(R.id.tv_work_exp);
		tv_comdetail = (TextView) findViewById(R.id.tv_comdetail);
		listview_work = (BaseListView) findViewById(R.id.listview_work);
	}

	@Override
	protected void initData() {
		// The adapter is attached before the request, so the reply only has to refill weblist and
		// notify.
		adapter = new WorkExpAdapter();
		listview_work.setAdapter(adapter);
		showProgress();
		getWantDetailTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取求职详情
	 */
	private void getWantDetailTask() {
		requesParam = new HashMap<String, String>();
		// The server looks the résumé up by the id the caller passed in the intent.
		requesParam.put("id", id);

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/job/getWantedInfo.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// Errors whose message is exactly "Socket closed" show no toast; every other error
				// shows the network-error toast.
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetWantDetailTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * 处理求职详情结果
	 */
	private void dealGetWantDetailTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type type = new TypeToken<WorkJobWantBean>() {
				}.getType();
				wjwb = gson.fromJson(data, type);
				// If Gson yields null, the return leaves every view unfilled and shows no toast.
				if (wjwb == null) return;

				tv_name.setText(wjwb.resume_name);
				tv_time.setText(wjwb.update_time);
				String sexStr;
				// 性别 "0" 女，"1" 男
				if ("0".equals(wjwb.sex)) {
					sexStr = "女";
				} else if ("1".equals(wjwb.sex)) {
					sexStr = "男";
				} else {
					sexStr = "其他";
				}
				// Name and sex share one line, separated by three spaces; for example, "姓名：X   男".
				tv_linkman.setText("姓名：" + wjwb.user_name + "   " + sexStr);
				tv_label.setText("出生日期：" + wjwb.birth_day);
				tv_phone.setText("电话：" + wjwb.phone);
				tv_address.setText("现居住地：" + wjwb.now_area_value);
				tv_exp.setText("工作年限：" + wjwb.work_time);

				// The wish, degree, school and experience texts all come from the nested wantInfo
				// object, not the top level.
				WorkJobWantBean.WantInfoBean wib = wjwb.wantInfo;
				tv_info.setText("期望工作：" + wib.job_value);
				tv_type.setText("期望行业：" + wib.industry_vlaue);
				tv_city.setText("期望地点：" + wib.want_area_value);
				tv_pay.setText("期望薪资：" + wib.job_salary);
				// getDegree maps the numeric code; for example, 40 gives "学历：本科".
				tv_education.setText("学历：" + getDegree(wib.highest_degree));
				tv_edu_school.setText("毕业学校：" + wib.school_name);
				tv_edu_job.setText("专业：" + wib.major);
				tv_edu_time.setText("毕业时间：" + wib.grad_time);
				tv_work_exp.setText(wib.work_exp);
				tv_comdetail.setText(wib.project_exp);

				// Clearing before addAll makes a repeated reply replace the rows instead of
				// appending. Notifying last redraws the list with the new content.
				weblist.clear();
				weblist.addAll(wjwb.workExps);
				adapter.notifyDataSetChanged();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * 学历代码：10 高中 … 70 博士后
	 */
	private String getDegree(int degree) {
		// Codes step by 10 from 10 to 70. For example, 30 returns "大专", while 0 or 35 return "其他".
		switch (degree) {
		case 10:
			return "高中";
		case 20:
			return "中专";
		case 30:
			return "大专";
		case 40:
			return "本科";
		case 50:
			return "硕士";
		case 60:
			return "博士";
		case 70:
			return "博士后";
		default:
			return "其他";
		}
	}

	/**
	 * 工作经历列表：公司、岗位、在职时间
	 */
	class WorkExpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return weblist.size();
		}

		@Override
		public Object getItem(int position) {
			return weblist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, since the beans carry no id used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row inflates item_work_exp and stores its three text views in a ViewHolder
			// tag. A recycled row takes them back from the tag instead of searching again.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_work_exp, null);
				vh.tv_companyname = (TextView) convertView.findViewById(R.id.tv_companyname);
				vh.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			WorkExpBean entity = weblist.get(position);
			vh.tv_companyname.setText(entity.companyName);
			vh.tv_job.setText(entity.jobName);
			// Entry and leave dates are joined with " - "; for example, "2015" and "2018" show as
			// "2015 - 2018".
			vh.tv_time.setText(entity.entryTime + " - " + entity.leaveTime);

			return convertView;
		}

		class ViewHolder {
			TextView tv_companyname, tv_job, tv_time;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the request tagged with TAG before the activity is destroyed.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

/*
 * Loads the user's resume from the server, fills an editable job-seeking form with it, checks the
 * input and posts the whole form back. Each picker row is a TextView: its text holds the label
 * shown and its tag holds the server id, which the upload reads. Picker choices come from server
 * lookups (address levels, job classes, enum lists) or fixed local lists, and all of them go
 * through the same bottom popup. Work-experience rows live in a ListView. Their values are read
 * back from the row views themselves, both when rows are added and when the form is sent. Every
 * request is tagged with TAG, so onDestroy can cancel the ones still pending.
 */
package com.sylavik.wanan.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.WorkExpEditAdapter;
import com.sylavik.wanan.bean.AddressBean;
import com.sylavik.wanan.bean.GeneralBean;
import com.sylavik.wanan.bean.UserResumeBean;
import com.sylavik.wanan.bean.WorkExpBean;
import com.sylavik.wanan.impl.WorkExpCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.MatchUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.WindowUtil;
import com.sylavik.wanan.view.wheel.ChannelPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WorkExpCallback so the work-experience adapter can hand onAddChild back to this
 * screen, which rebuilds the row list.
 */
public class WorkWantSubmitActivity extends BaseActivity implements View.OnClickListener, WorkExpCallback {
	
	/**
	 * Serves as the log tag and as the cancel key passed with every postAsyn call, which onDestroy
	 * uses to cancel them.
	 */
	private final String TAG = WorkWantSubmitActivity.class.getSimpleName();
	
	private TextView btn_right2;
	private TextView tv_title;
	private EditText et_title, et_name, et_phone;
	/**
	 * Each of these pickers stores the chosen id in its view tag. checkInput tests the tag for
	 * most of them, but tests the text for birth, address and graduation, because those can be
	 * filled without a usable id.
	 */
	private TextView btn_sex, btn_birth, btn_address, btn_worktime, btn_hopeaddress, btn_hopework, btn_hopeindustry, btn_hopepay, 
					btn_education, btn_graduation;
	private EditText et_workex, et_proex, et_school, et_professional;
	private ListView listview;
	private LinearLayout lin_container;
	
	private Handler handler;

	/**
	 * Resume as parsed from the last getResume response; it is only used to fill the form.
	 */
	private UserResumeBean urb;
	private LinearLayout lin_title;
	/**
	 * Replaced with a new instance each time the rows are rebuilt, so onAddChild's row count
	 * always refers to the adapter currently set on the list.
	 */
	private WorkExpEditAdapter adapter;
	
	private int type;
	/**
	 * JSON array of work-experience rows. checkInput sets it as a side effect and
	 * doUploadWorkWantTask sends it, so checkInput must run right before each upload.
	 */
	private String expStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handler = new Handler();
		
		// Must be set before initData, because getResumeInfoTask posts through it at once.
		httpManager = OkHttpClientManager.getInstance(context);
		
		setContentView(R.layout.activity_workhis_edit_all);
		
		initView();
		
		// Runs after initView because the resume response handler writes straight into the views
		// found there.
		initData();
	}
	
	@Override
	protected void initView() {
		
		setOnClick(R.id.btn_left, this);
		
		lin_title = (LinearLayout) findViewById(R.id.lin_title);
		lin_title.setVisibility(View.VISIBLE);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right2 = (TextView) findViewById(R.id.btn_right2);
		btn_right2.setOnClickListener(this);
		
		tv_title.setText("查看简历");
		
		btn_right2.setText("发布");
		btn_right2.setVisibility(View.VISIBLE);
		
		et_title = (EditText) findViewById(R.id.et_title);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_sex = (TextView) findViewById(R.id.btn_sex);
		btn_sex.setOnClickListener(this);
		btn_birth = (TextView) findViewById(R.id.btn_birth);
		btn_birth.setOnClickListener(this);
		btn_address = (TextView) findViewById(R.id.btn_address);
		btn_address.setOnClickListener(this);
		btn_worktime = (TextView) findViewById(R.id.btn_worktime);
		btn_worktime.setOnClickListener(this);
		et_workex = (EditText) findViewById(R.id.et_workex);
		et_proex = (EditText) findViewById(R.id.et_proex);
		btn_hopeaddress = (TextView) findViewById(R.id.btn_hopeaddress);
		btn_hopeaddress.setOnClickListener(this);
		btn_hopeindustry = (TextView) findViewById(R.id.btn_hopeindustry);
		btn_hopeindustry.setOnClickListener(this);
		btn_hopework = (TextView) findViewById(R.id.btn_hopework);
		btn_hopepay = (TextView) findViewById(R.id.btn_hopepay);
		btn_education = (TextView) findViewById(R.id.btn_education);
		btn_graduation = (TextView) findViewById(R.id.btn_graduation);
		btn_hopeaddress.setOnClickListener(this);
		btn_hopework.setOnClickListener(this);
		btn_hopeindustry.setOnClickListener(this);
		btn_hopepay.setOnClickListener(this);
		btn_education.setOnClickListener(this);
		btn_graduation.setOnClickListener(this);
		et_school = (EditText) findViewById(R.id.et_school);
		et_professional = (EditText) findViewById(R.id.et_professional);
		// Starts with the adapter's own constructor and no server rows; dealGetResumeInfoTask
		// swaps it out only when the loaded resume has work-experience entries.
		adapter = new WorkExpEditAdapter(context, this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		lin_container = (LinearLayout) findViewById(R.id.lin_container);
	}

	@Override
	protected void initData() {
		getResumeInfoTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_address:	//现居住址
			// Level 0 with parent id "1" starts the address cascade; each pick in
			// ShowAddressDialog requests the next level until level 2.
			getAddressTask(0, "1", btn_address);
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right2:
			if (checkInput()){
				doUploadWorkWantTask();
			}
			break;
		// Adding a work-experience row is left to the adapter.
		case R.id.btn_add:
			adapter.addChild();
			break;
		case R.id.btn_sex:	//性别
			List<GeneralBean> sexList = new ArrayList<GeneralBean>();
			// The ids "0" and "1" must match the codes dealGetResumeInfoTask turns back into
			// labels when it loads a resume.
			sexList.add(new GeneralBean("0", "女"));
			sexList.add(new GeneralBean("1", "男"));
			ShowChooseGeneralInfoDialog(sexList, btn_sex, "选择性别", null);
			break;
		case R.id.btn_birth:	//出生年月
			showDateTimeDialog(btn_birth);
			break;
		case R.id.btn_worktime:
			getWorkTimeTask();
			break;
		case R.id.btn_hopeaddress: //希望地点
			getAddressTask(0, "1", btn_hopeaddress);
			break;
		case R.id.btn_hopeindustry: //期望行业
			// A null parent makes getWorkTypeTask send pid "1". The "10" type makes
			// dealGetWorkTypeTask chain the result straight into the job picker.
			getWorkTypeTask(null, btn_hopeindustry, "10");
			break;
		case R.id.btn_hopework:	//期望工作，需先选行业
			// The job list is requested by industry id, so without one the industry picker opens
			// instead. Its pick then clicks this button again through the nextTv chain, this time
			// with the tag set.
			if (btn_hopeindustry.getTag() == null){
				btn_hopeindustry.performClick();
				return;
			}
			getWorkTypeTask(btn_hopeindustry.getTag().toString(), btn_hopework, "20");
			break;
		case R.id.btn_hopepay:	//期望薪资
			getPayTypeTask();
			break;
		case R.id.btn_education:	//学历
			ShowChooseGeneralInfoDialog(getEducationList(), btn_education, "请选择学历", null);
			break;
		case R.id.btn_graduation:	//毕业时间
			showDateTimeDialog(btn_graduation);
			break;
		}
	}

	/**
	 * Walks the list's current child views, not the adapter data, and turns each row into an
	 * object with jobName, companyName, entryTime and leaveTime. It returns null, after a toast,
	 * at the first empty field. With two filled rows it returns a two-element array string. With
	 * no rows it returns "[]", which is not empty, so checkInput accepts it.
	 */
	private String checkList() throws JSONException {
		JSONArray array = new JSONArray();
		for(int i=0; i<listview.getChildCount(); i++){
			JSONObject obj = new JSONObject();
			
			// All four row fields share one toast, so the user is not told which row or field is
			// missing.
			if (TextUtils.isEmpty(((TextView)listview.getChildAt(i).findViewById(R.id.et_position)).getText().toString())){
				ToastShow.getInstance(context).show("请填写工作经历");
				return null;
			}else {
				obj.put("jobName", ((TextView)listview.getChildAt(i).findViewById(R.id.et_position)).getText().toString());
			}
			
			if (TextUtils.isEmpty(((TextView)listview.getChildAt(i).findViewById(R.id.et_comname)).getText().toString())){
				ToastShow.getInstance(context).show("请填写工作经历");
				return null;
			}else {
				obj.put("companyName", ((TextView)listview.getChildAt(i).findViewById(R.id.et_comname)).getText().toString());
			}
			
			if (TextUtils.isEmpty(((TextView)listview.getChildAt(i).findViewById(R.id.btn_jointime)).getText().toString())){
				ToastShow.getInstance(context).show("请填写工作经历");
				return null;
			}else {
				obj.put("entryTime", ((TextView)listview.getChildAt(i).findViewById(R.id.btn_jointime)).getText().toString());
			}
			
			if (TextUtils.isEmpty(((TextView)listview.getChildAt(i).findViewById(R.id.btn_leavetime)).getText().toString())){
				ToastShow.getInstance(context).show("请填写工作经历");
				return null;
			}else {
				obj.put("leaveTime", ((TextView)listview.getChildAt(i).findViewById(R.id.btn_leavetime)).getText().toString());
			}
			
			array.put(obj);
		}
		
		return array.toString();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so each press of publish shows at
	 * most one toast. The field order here is the order in which the user is told about problems.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(et_title.getText())){
			ToastShow.getInstance(context).show("请输入求职信息标题");
			return false;
		}else if (TextUtils.isEmpty(et_name.getText())){
			ToastShow.getInstance(context).show("请输入姓名");
			return false;
		}else if (btn_sex.getTag() == null){
			ToastShow.getInstance(context).show("请选择性别");
			return false;
		}else if (TextUtils.isEmpty(et_phone.getText().toString())){
			ToastShow.getInstance(context).show("请输入手机号");
			return false;
		}else if (!MatchUtil.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$", et_phone.getText().toString())){
			ToastShow.getInstance(context).show("手机号格式错误");
			return false;
		}else if (TextUtils.isEmpty(btn_birth.getText())){
			ToastShow.getInstance(context).show("请选择出生年月");
			return false;
		}else if (TextUtils.isEmpty(btn_address.getText())){
			ToastShow.getInstance(context).show("请选择现居住地");
			return false;
		}else if (btn_worktime.getTag() == null){
			ToastShow.getInstance(context).show("请选择工作年限");
			return false;
		}else if (btn_hopeaddress.getTag() == null){
			ToastShow.getInstance(context).show("请选择期望地点");
			return false;
		}else if (btn_hopework.getTag() == null){
			ToastShow.getInstance(context).show("请选择期望工作");
			return false;
		}else if (btn_hopeindustry.getTag() == null){
			ToastShow.getInstance(context).show("请选择期望行业");
			return false;
		}else if (btn_hopepay.getTag() == null){
			ToastShow.getInstance(context).show("请选择期望薪资");
			return false;
		}else if (btn_education.getTag() == null){
			ToastShow.getInstance(context).show("请选择学历");
			return false;
		}else if (TextUtils.isEmpty(et_school.getText())){
			ToastShow.getInstance(context).show("请输入毕业学校");
			return false;
		}else if (TextUtils.isEmpty(et_professional.getText())){
			ToastShow.getInstance(context).show("请输入专业");
			return false;
		}else if (TextUtils.isEmpty(btn_graduation.getText())){
			ToastShow.getInstance(context).show("请选择毕业时间");
			return false;
		}
		
		// Work-experience rows are checked before the free-text experience fields. A pass also
		// stores the array in expStr for the upload.
		try {
			expStr = checkList();
			// A null result means checkList has already shown its own toast, so none is added
			// here.
			if (TextUtils.isEmpty(expStr)){
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show("工作经验格式错误");
			return false;
		}
		
		if (TextUtils.isEmpty(et_workex.getText())){
			ToastShow.getInstance(context).show("请输入工作经验");
			return false;
		}else if (TextUtils.isEmpty(et_proex.getText())){
			ToastShow.getInstance(context).show("请输入项目经验");
			return false;
		}
		
		return true;
	}
	
	/**
	 * 显示日期选择框
	 */
	private void showDateTimeDialog(final TextView tv) {

		// Hides the soft keyboard so the dialog is not covered; the picker opens on today's date.
		WindowUtil.hideSoftInputFromWindow(getCurrentFocus(), context);
		LogUtil.e(TAG, "日期变化执行啦");
		Calendar c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// DatePicker months start at 0, so one is added, and month and day are padded to
				// two digits. For example, month 2 and day 5 give text ending in "-03-05".
				String monthStr = "";
				String yearStr = year + "";
				if (month + 1 < 10) {
					monthStr = "0" + (month + 1);
				} else {
					monthStr = (month + 1) + "";
				}
				String day = "";
				if (dayOfMonth < 10) {
					day = "0" + dayOfMonth;
				} else {
					day = dayOfMonth + "";
				}
				tv.setText(yearStr + "-" + monthStr + "-" + day);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	/**
	 * Drives a three-level address cascade. Level 0 replaces the text, and deeper levels append
	 * ",name". The tag is overwritten at each level, so it ends up holding the deepest chosen id.
	 * Picking at levels 0, 1 and 2 gives "A,B,C" with C's id as the tag. Picking again restarts
	 * from level 0.
	 */
	private void ShowAddressDialog(final List<AddressBean> list, final int level, final TextView tv, String title) {
		WindowUtil.hideSoftInputFromWindow(getCurrentFocus(), context);
		String[] strs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			strs[i] = list.get(i).aname;
		}
		ChannelPopupWindow pop = new ChannelPopupWindow(context, title, strs, 0,
				new ChannelPopupWindow.MyOnClickListener() {
					@Override
					public void onresult(int result, String content) {
						if (level == 0){
							tv.setText(list.get(result).aname);
						}else {
							tv.setText(tv.getText() + "," + list.get(result).aname);
						}
						tv.setTag(list.get(result).id);
						// Each pick fetches the children of the chosen area. The cascade stops
						// after level 2, or earlier when dealGetAddressTask gets an empty list and
						// shows no popup.
						if (level < 2){
							getAddressTask(level + 1, list.get(result).id, tv);
						}
					}
				});
		pop.setAnimationStyle(R.style.popupwindow_anim_style);
		// Anchored to the bottom of the main container, so it slides up over the form.
		pop.showAtLocation(lin_container, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Shows a single-choice popup of cname labels. On a pick it writes the label to the text and
	 * the id to the tag, then, if nextTv is given, clicks it to open the next picker in a chain.
	 */
	private void ShowChooseGeneralInfoDialog(final List<GeneralBean> list, final TextView tv, String title, final TextView nextTv) {
		WindowUtil.hideSoftInputFromWindow(getCurrentFocus(), context);
		String[] strs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			strs[i] = list.get(i).cname;
		}
		ChannelPopupWindow pop = new ChannelPopupWindow(context, title, strs, 0,
				new ChannelPopupWindow.MyOnClickListener() {
					@Override
					public void onresult(int result, String content) {
						tv.setText(list.get(result).cname);
						tv.setTag(list.get(result).id);
						if (nextTv != null){
							nextTv.performClick();
						}
					}
				});
		pop.setAnimationStyle(R.style.popupwindow_anim_style);
		pop.showAtLocation(lin_container, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * flag carries the cascade level and id carries the parent area id, whose children the server
	 * returns.
	 */
	private void getAddressTask(final int level, String id, final TextView tv) {
		showProgress();

		// A new map is built for every request, so a map already passed to an earlier postAsyn is
		// not changed by a later call.
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", level + "");
		requesParam.put("id", id);
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/area/getArea.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();

				// A failure whose message is exactly "Socket closed" is logged without a toast;
				// every other failure shows the network-error toast.
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				// Hides the spinner before parsing, so it is cleared even when the JSON turns out
				// to be invalid.
				dealGetAddressTask(response, level, tv);
			}
		}, requesParam, TAG);

	}
	/**
	 * Status 1 means success, and any other status shows the server's showMessage. The data field
	 * is parsed as an array of areas, and an empty result shows no popup. Both address pickers use
	 * the same dialog title.
	 */
	private void dealGetAddressTask(String response, final int level, final TextView tv) {
		
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<AddressBean> list = new ArrayList<AddressBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<AddressBean>>() {
				}.getType();
				// Gson returns null for empty input, which is what optString gives when data is
				// missing; the null check turns that case into an empty list.
				List<AddressBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0){
					ShowAddressDialog(list, level, tv, "选择现居住地");
				}
			}else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	
	}
	
	/**
	 * An empty or null parent id becomes "1". Only the first page of up to 100 entries is asked
	 * for, so the popup never shows more than 100 options.
	 */
	private void getWorkTypeTask(String pid, final TextView tv, final String type) {
		showProgress();

		requesParam = new HashMap<String, String>();
		requesParam.put("pid", TextUtils.isEmpty(pid) ? "1" : pid);
		requesParam.put("ftype", type);
		requesParam.put("page", "1");
		requesParam.put("pageSize", "100");
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/job/getJobClassifyList.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();

				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetWorkTypeTask(response, tv, type);
			}
		}, requesParam, TAG);

	}
	/**
	 * A type of "10" passes btn_hopework as nextTv, so picking an industry goes straight on to the
	 * job picker. Other types end the chain. An empty list shows a "no options" toast.
	 */
	private void dealGetWorkTypeTask(String response, final TextView tv, final String type) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<GeneralBean> list = new ArrayList<GeneralBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<GeneralBean>>() {
				}.getType();
				List<GeneralBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0){
					if (type.equals("10")){
						ShowChooseGeneralInfoDialog(list, tv, "选择期望工作", btn_hopework);
					}else {
						ShowChooseGeneralInfoDialog(list, tv, "选择期望工作", null);
					}
					
				}else {
					ToastShow.getInstance(context).show("没有可选项！");
				}
			}else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	
	}
	
	/**
	 * Sends an empty parameter map; the response fills the form in dealGetResumeInfoTask.
	 */
	private void getResumeInfoTask() {
		showProgress();

		requesParam = new HashMap<String, String>();
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/job/getResume.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();

				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetResumeInfoTask(response);
			}
		}, requesParam, TAG);

	}
	/**
	 * Copies every resume field into the form, placing ids in tags and labels in text. Tags are
	 * set even when the server value is null, and a null tag counts as not chosen in checkInput.
	 */
	private void dealGetResumeInfoTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				
				Gson gson = new Gson();
				Type listtype = new TypeToken<UserResumeBean>() {
				}.getType();
				urb = gson.fromJson(data, listtype);
				if (urb != null){
					et_name.setText(urb.relName);
					if (!TextUtils.isEmpty(urb.sex)){
						if (urb.sex.equals("0")){
							btn_sex.setText("女");
						}else if (urb.sex.equals("1")){
							btn_sex.setText("男");
						}
						// The sex tag is set only when the resume has a sex value; any other code
						// keeps its tag but shows no label.
						btn_sex.setTag(urb.sex);
					}
					
					et_phone.setText(urb.phone);
					btn_birth.setText(urb.birthDay);
					btn_address.setTag(urb.nowAreaId);
					btn_address.setText(urb.nowAreaValue);
					btn_worktime.setTag(urb.workTime);
					btn_worktime.setText(urb.workTimeValue);
					
					btn_hopeaddress.setTag(urb.wantAreaId);
					btn_hopeaddress.setText(urb.wantAreaValue);
					btn_hopework.setTag(urb.jobId);
					btn_hopework.setText(urb.jobValue);
					btn_hopeindustry.setTag(urb.industryId);
					btn_hopeindustry.setText(urb.industryValue);
					btn_hopepay.setTag(urb.jobSalary);
					btn_hopepay.setText(urb.jobSalaryValue);
					
					// Codes 10 to 70 match getEducationList. Any other code shows the generic
					// "other" label while the tag keeps the raw code, which the upload then sends
					// back unchanged.
					btn_education.setTag(urb.highestDegree);
					if (!TextUtils.isEmpty(urb.highestDegree)){
						switch (Integer.parseInt(urb.highestDegree)) {
						case 10:
							btn_education.setText("高中");
							break;
						case 20:
							btn_education.setText("中专");
							break;
						case 30:
							btn_education.setText("大专");
							break;
						case 40:
							btn_education.setText("本科");
							break;
						case 50:
							btn_education.setText("硕士");
							break;
						case 60:
							btn_education.setText("博士");
							break;
						case 70:
							btn_education.setText("博士后");
							break;
						default:
							btn_education.setText("其他");
							break;
						}
					}
					
					et_school.setText(urb.schoolName);
					et_professional.setText(urb.major);
					btn_graduation.setText(urb.gradTime);
					et_workex.setText(urb.workExp);
					et_proex.setText(urb.projectExp);
					
					// Swaps in an adapter built from the saved rows only when there are some,
					// otherwise the empty adapter from initView stays.
					if (urb.workExperience.size() > 0){
						adapter = new WorkExpEditAdapter(context, urb.workExperience, this);
						listview.setAdapter(adapter);
					}
					
				}
				
			}else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every request issued under TAG before the activity is torn down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	@Override
	public void onAddChild() {
		if (adapter.getCount() < 5){
			List<WorkExpBean> list = new ArrayList<WorkExpBean>();
			for(int i=0; i<listview.getChildCount(); i++){
				WorkExpBean web = new WorkExpBean();
				web.jobName = ((TextView)listview.getChildAt(i).findViewById(R.id.et_position)).getText().toString();
				web.companyName = ((TextView)listview.getChildAt(i).findViewById(R.id.et_comname)).getText().toString();
				web.entryTime = ((TextView)listview.getChildAt(i).findViewById(R.id.btn_jointime)).getText().toString();
				web.leaveTime = ((TextView)listview.getChildAt(i).findViewById(R.id.btn_leavetime)).getText().toString();
				list.add(web);
			}
			list.add(new WorkExpBean());
			adapter = new WorkExpEditAdapter(context, list, this);
			listview.setAdapter(adapter);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
				}
			}, 200);
		}else {
			ToastShow.getInstance(context).show("工作经历不得超过五条");
		}
	}
	
	/**
	 * Labels run from high school to postdoctoral. The codes must match the switch in
	 * dealGetResumeInfoTask so that saved resumes show the right label.
	 */
	private List<GeneralBean> getEducationList(){
		List<GeneralBean> list = new ArrayList<GeneralBean>();
		list.add(new GeneralBean("10", "高中"));
		list.add(new GeneralBean("20", "中专"));
		list.add(new GeneralBean("30", "大专"));
		list.add(new GeneralBean("40", "本科"));
		list.add(new GeneralBean("50", "硕士"));
		list.add(new GeneralBean("60", "博士"));
		list.add(new GeneralBean("70", "博士后"));
		return list;
	}
	
	/**
	 * Uses the same enum endpoint as getWorkTimeTask and differs only in the type parameter.
	 */
	private void getPayTypeTask() {
		showProgress();

		requesParam = new HashMap<String, String>();
		requesParam.put("type", "jobSalary");
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/comm/getEnumList.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();

				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetPayTypeTask(response);
			}
		}, requesParam, TAG);

	}
	/**
	 * Fills the pay picker from the enum list. An empty list shows a "no options" toast, and a
	 * non-1 status shows the server message.
	 */
	private void dealGetPayTypeTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<GeneralBean> list = new ArrayList<GeneralBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<GeneralBean>>() {
				}.getType();
				List<GeneralBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0){
					ShowChooseGeneralInfoDialog(list, btn_hopepay, "选择期望薪资", null);
				}else {
					ToastShow.getInstance(context).show("没有可选项！");
				}
				
			}else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	
	}
	
	private void getWorkTimeTask() {
		showProgress();

		requesParam = new HashMap<String, String>();
		requesParam.put("type", "workTime");
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/comm/getEnumList.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();

				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetWorkTimeTask(response);
			}
		}, requesParam, TAG);

	}
	/**
	 * Same parsing as dealGetPayTypeTask, but the result goes to the work-time picker.
	 */
	private void dealGetWorkTimeTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				List<GeneralBean> list = new ArrayList<GeneralBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<GeneralBean>>() {
				}.getType();
				List<GeneralBean> parsed = gson.fromJson(data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				if (list.size() > 0){
					ShowChooseGeneralInfoDialog(list, btn_worktime, "选择工作年限", null);
				}else {
					ToastShow.getInstance(context).show("没有可选项！");
				}
				
			}else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	
	}
	
	/**
	 * Runs only after checkInput has returned true, which has rejected missing tags for sex, work
	 * time, the hope fields and education, and has refreshed expStr.
	 */
	private void doUploadWorkWantTask() {
		showProgress();
		
		requesParam = new HashMap<String, String>();
		requesParam.put("resumeName", et_title.getText().toString());
		requesParam.put("relName", et_name.getText().toString());
		requesParam.put("sex", btn_sex.getTag().toString());
		requesParam.put("phone", et_phone.getText().toString());
		requesParam.put("birthDay", btn_birth.getText().toString());
		requesParam.put("nowAreaId", btn_address.getTag().toString());
		requesParam.put("workTime", btn_worktime.getTag().toString());
		requesParam.put("wantAreaId", btn_hopeaddress.getTag().toString());
		requesParam.put("jobId", btn_hopework.getTag().toString());
		requesParam.put("industryId", btn_hopeindustry.getTag().toString());
		requesParam.put("jobSalary", btn_hopepay.getTag().toString());
		requesParam.put("highestDegree", btn_education.getTag().toString());
		requesParam.put("schoolName", et_school.getText().toString());
		requesParam.put("major", et_professional.getText().toString());
		requesParam.put("gradTime", btn_graduation.getText().toString());
		requesParam.put("workExp", et_workex.getText().toString());
		requesParam.put("projectExp", et_proex.getText().toString());
		// Holds the array string built by the last checkInput call.
		requesParam.put("workExperience", expStr);

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/job/sendResumeWanted.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();

				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")){
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealUploadWorkWantTask(response);
			}
		}, requesParam, TAG);

	}
	/**
	 * On status 1 it shows the server message, returns RESULT_OK to the caller and closes the
	 * screen. On any other status it only shows the message, so the form stays open for another
	 * try.
	 */
	private void dealUploadWorkWantTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				setResult(RESULT_OK);
				finish();
				
			}else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	
	}


}

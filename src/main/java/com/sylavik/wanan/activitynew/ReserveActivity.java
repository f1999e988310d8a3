/*
 * Takes a reservation for the shop carried in the intent's "lsb" bean: name, phone, party count,
 * date-time and remark. Tapping tv_time opens a date picker whose callback opens a 24-hour time
 * picker, and the two are joined through the time1 and flag fields into "yyyy-MM-dd HH:mm" text in
 * tv_time. Submit runs checkInput and then postReserveTask. A response with status 1 opens
 * MyBookSuccessActivity with the returned data as "id" and finishes this screen; any other status
 * shows the server's showMessage. Requests carry TAG so that onDestroy can cancel them.
 */
package com.sylavik.wanan.activitynew;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.bean.NewGroupCommodityBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.MatchUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.WindowUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = ReserveActivity.class.getSimpleName();
	private EditText et_title,et_phone;
	private ImageView btn_desc,btn_add;
	private EditText et_remark;
	private TextView tv_time,btn_submit,tv_name,tv_count;
	private NewGroupCommodityBean lsb;
	/**
	 * Party size starts at 1. btn_add raises it with no upper limit, and btn_desc lowers it only
	 * while it is above 1, so it never drops below 1.
	 */
	private int count=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_reserve);
		httpManager = OkHttpClientManager.getInstance(context);
		// The launching intent must carry extras with a NewGroupCommodityBean under "lsb", since
		// initView reads lsb.shopName and postReserveTask reads lsb.id.
		lsb=(NewGroupCommodityBean) getIntent().getExtras().getSerializable("lsb");
		initView();
	}
	 
	@Override
	protected void initView() {
		setText(R.id.tv_title, "预约");
		setOnClick(R.id.btn_left, this);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_count=(TextView) findViewById(R.id.tv_count);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_time.setOnClickListener(this);
		btn_submit=(TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		et_title=(EditText) findViewById(R.id.et_title);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_remark=(EditText) findViewById(R.id.et_remark);
		btn_desc=(ImageView) findViewById(R.id.btn_desc);
		btn_desc.setOnClickListener(this);
		btn_add=(ImageView) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		tv_name.setText(lsb.shopName);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if(checkInput()){
				postReserveTask();
			}
			break;
		case R.id.tv_time:
			// Clearing flag before the date dialog opens lets this tap's date callback store time1
			// and chain into the time picker.
			flag=false;
			showDateDialog(tv_time);
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_add:
			count++;
			tv_count.setText(count + "");
			break;
		case R.id.btn_desc:
			if(count>1){
				count--;
				tv_count.setText(count + "");
			}
			break;

		default:
			break;
		}
	}
	/**
	 * The checks run in a fixed order: name present, phone present, phone pattern, time present.
	 * The first failure shows its prompt and returns false, so only one message appears per
	 * submit.
	 */
	private boolean checkInput() {
		if(TextUtils.isEmpty(et_title.getText())){
			ToastShow.getInstance(context).show("请输入姓名");
			return false;
		}else if(TextUtils.isEmpty(et_phone.getText().toString())){
			ToastShow.getInstance(context).show("请输入手机号");
			return false;
		}else if(!MatchUtil.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$", et_phone.getText().toString())){
			ToastShow.getInstance(context).show("手机号格式错误");
			return false;
		}else if(TextUtils.isEmpty(tv_time.getText().toString())){
			ToastShow.getInstance(context).show("请选择预约时间");
			return false;
		}
		return true;
	}
	private void showDateDialog(final TextView tv) {
		WindowUtil.hideSoftInputFromWindow(getCurrentFocus(), context);
		Calendar c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(
				this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						String y = year + "";
						String m,d;
						// DatePicker months are zero-based, so month 2 with day 5 becomes "-03-05"
						// after the +1 and zero-padding.
						if (month + 1 < 10) {
							m = "0" + (month + 1);
						} else {
							m = (month + 1) + "";
						}
						if (dayOfMonth < 10) {
							d = "0" + dayOfMonth;
						} else {
							d = dayOfMonth + "";
						}
						tv.setText(y + "-" + m + "-" + d);
						// flag is set before showTimeDialog runs, so one tv_time tap stores the
						// date in time1 and opens the time picker only once.
						if(!flag){
							time1 = y+"-"+m+"-"+d;
							flag=true;
							showTimeDialog(tv);
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	private String time1;
	private boolean flag = false;
	/**
	 * The time picker opens at 00:00 in 24-hour mode, and both fields are zero-padded, so hour 9
	 * and minute 5 give "09:05".
	 */
	private void showTimeDialog(final TextView tv) {
		WindowUtil.hideSoftInputFromWindow(getCurrentFocus(), context);
		Dialog dialog = new TimePickerDialog(
				context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String ho,m;
						if(hourOfDay>=10){
							ho=hourOfDay+"";
						}else{
							ho="0"+hourOfDay;
						}
						if(minute>=10){
							m=minute+"";
						}else{
							m="0"+minute;
						}
						String time = ho+":"+m;
						// This overwrites the date-only text with time1 plus the time, which
						// relies on the date callback having set time1 first.
						tv.setText(time1+" "+time);
					}
				}, 0, 0, true);

		dialog.show();
	}
	/******************************** 提交预约 *****************************************/

	private void postReserveTask() {
		// The fields are sent as they are displayed: reTime is tv_time's combined text and the
		// count is read back from tv_count.
		showProgress(false);

		requesParam = new HashMap<String, String>();
		requesParam.put("shopId", lsb.id);
		requesParam.put("realName", et_title.getText().toString());
		requesParam.put("phone", et_phone.getText().toString());
		requesParam.put("reNumber  ", tv_count.getText().toString());
		requesParam.put("reTime", tv_time.getText().toString());
		requesParam.put("remark", et_remark.getText().toString());
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/reservation.do", 
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// A "Socket closed" failure produces no toast; every other failure shows
						// the network-error message.
						if(e!=null && e.getMessage()!=null && e.getMessage().equals("Socket closed")){
						}else{
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						
						dealPostReserveTask(response);
					}
				},requesParam,TAG);
	}
	
	/**
	 * status, showMessage and data are read with opt methods, so a missing key gives 0 or an empty
	 * string rather than throwing. Only JSON that cannot be parsed reaches the catch.
	 */
	private void dealPostReserveTask(final String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			String data = obj.optString("data");
			if (code == 1) {
				intent = new Intent(context, MyBookSuccessActivity.class);
				intent.putExtra("id", data);
				startActivity(intent);
				finish();
			}else{
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	@Override
	protected void onDestroy() {
		// This cancels requests registered under TAG before the activity is torn down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

/*
 * Collects a reservation for the shop handed over by the shop detail screen and posts it to the
 * server. The time field is filled by chaining a date picker into a time picker, with the date
 * held in time1 between the two dialogs. A party-size counter starts at 1 and never drops below
 * it. On submit, checkInput checks each field in order and postReserveTask sends the form; a reply
 * with status 1 closes the screen.
 */
package com.sylavik.wanan.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import com.sylavik.wanan.bean.LifeShopBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.MatchUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.WindowUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeShopReserveActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = LifeShopReserveActivity.class.getSimpleName();
	private TextView tv_name, tv_time, tv_count, btn_submit;
	private EditText et_title, et_phone, et_remark;
	private ImageView btn_desc, btn_add;
	private LifeShopBean lsb;
	private String time1;
	/**
	 * Party size; the minus button stops at 1.
	 */
	private int count = 1;
	/**
	 * Set once a date is picked so that its onDateSet chains to the time picker only once; cleared
	 * each time the time field is tapped.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_reserve);
		httpManager = OkHttpClientManager.getInstance(context);
		// Requires extras holding a LifeShopBean under "lsb", as the shop detail screen passes.
		lsb = (LifeShopBean) getIntent().getExtras().getSerializable("lsb");
		initView();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "预约");
		setOnClick(R.id.btn_left, this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setOnClickListener(this);

		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		et_title = (EditText) findViewById(R.id.et_title);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_remark = (EditText) findViewById(R.id.et_remark);

		btn_desc = (ImageView) findViewById(R.id.btn_desc);
		btn_desc.setOnClickListener(this);
		btn_add = (ImageView) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);

		tv_name.setText(lsb.shopName);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_submit:
			if (checkInput()) {
				postReserveTask();
			}
			break;
		case R.id.tv_time:
			flag = false;
			showDateDialog(tv_time);
			break;
		case R.id.btn_add:
			count++;
			tv_count.setText(count + "");
			break;
		case R.id.btn_desc:
			if (count > 1) {
				count--;
				tv_count.setText(count + "");
			}
			break;

		default:
			break;
		}
	}

	/* 校验信息 */
	private boolean checkInput() {
		// Fields are checked in order and only the first failure is toasted; true is returned only
		// when all pass.
		if (TextUtils.isEmpty(et_title.getText())) {
			ToastShow.getInstance(context).show("请输入姓名");
		} else if (TextUtils.isEmpty(et_phone.getText().toString())) {
			ToastShow.getInstance(context).show("请输入手机号");
		} else if (!MatchUtil.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$",
				et_phone.getText().toString())) {
			ToastShow.getInstance(context).show("手机号格式错误");
		} else if (TextUtils.isEmpty(tv_time.getText().toString())) {
			ToastShow.getInstance(context).show("请选择预约时间");
		} else {
			return true;
		}
		return false;
	}

	/* 显示日期选择dialog */
	private void showDateDialog(final TextView tv) {
		// 让软键盘隐藏
		WindowUtil.hideSoftInputFromWindow(getCurrentFocus(), context);
		// 获取当前的年月日
		Calendar c = Calendar.getInstance();
		// Opens on today's date; DatePicker months are 0-based, so one is added and single digits
		// padded, e.g. month 2 becomes "03".
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						String _year = year + "", _month, _date;
						if ((month + 1) < 10)
							_month = "0" + (month + 1);
						else
							_month = (month + 1) + "";

						if (dayOfMonth < 10)
							_date = "0" + dayOfMonth;
						else
							_date = dayOfMonth + "";
						tv.setText(_year + "-" + _month + "-" + _date);
						// On the first pick after a tap, the date is kept in time1 and the time
						// picker opens to append the time.
						if (!flag) {
							time1 = _year + "-" + _month + "-" + _date;
							flag = true;
							showTimeDialog(tv);
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void showTimeDialog(final TextView tv) {
		// 让软键盘隐藏
		WindowUtil.hideSoftInputFromWindow(getCurrentFocus(), context);
		// Opens at 00:00 in 24-hour mode; the result is padded, e.g. 9 and 7 give "09:07", then
		// appended to time1 with a space.
		TimePickerDialog dialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String hour, m;
						if (hourOfDay >= 10)
							hour = hourOfDay + "";
						else
							hour = "0" + hourOfDay;

						if (minute >= 10)
							m = minute + "";
						else
							m = "0" + minute;
						String time = hour + ":" + m;
						tv.setText(time1 + " " + time);
					}
				}, 0, 0, true);
		dialog.show();
	}

	/* 提交预约 */
	private void postReserveTask() {
		showProgress(false);
		requesParam = new HashMap<String, String>();
		// tv_count and tv_time are sent as displayed text, so the time is the "date time" string
		// built by the pickers.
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
						// A "Socket closed" message is ignored after hiding progress; other errors
						// show the network-error toast.
						if (e != null && e.getMessage() != null
								&& e.getMessage().equals("Socket closed"))
							return;
						ToastShow.getInstance(context).show(R.string.net_error);
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealPostReserveTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealPostReserveTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 shows the server message and closes the screen; any other status shows the
			// message and leaves the form for another try.
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				finish();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
}

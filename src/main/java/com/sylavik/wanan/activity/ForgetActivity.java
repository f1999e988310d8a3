/*
 * Resets a password through a code sent to the user's phone. The code button checks only the phone
 * number, then requests a code. When that succeeds it starts a one-second Timer and disables the
 * button during a 60-second countdown. A Timer thread decrements jg_time and posts messages to a
 * main-thread Handler, which updates the button and re-enables it at zero. Submit checks every
 * field in order, then sends the phone number, the MD5 of the new password and the code. Success
 * asks the user to log in and closes the screen.
 */
package com.sylavik.wanan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.MD5Util;
import com.sylavik.wanan.util.MatchUtil;
import com.sylavik.wanan.util.ToastShow;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码页面
 * 
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Used as the log tag and as the tag onDestroy cancels.
	 */
	private final String TAG = "RegActivity";
	private EditText et_phone,et_code,et_password,et_password2;
	private TextView btn_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "重置密码");
		setOnClick(R.id.btn_submit, this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
		btn_code = (TextView) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password2);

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
				reRegTask();
			}
			break;
		case R.id.btn_code:
			if (checkInput1()) {
				getCodeTask();
			}
			break;
		default:
			break;
		}
	}

	private boolean checkInput1() {
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			ToastShow.getInstance(context).show("请输入手机号");
			return false;
		} else if (!MatchUtil.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$",et_phone.getText().toString())) {
			ToastShow.getInstance(context).show("手机号格式错误");
			return false;
		}
		return true;
	}
	/**
	 * 输入验证
	 * @return boolean
	 */
	private boolean checkInput() {
		// Checks run in order and stop at the first failure with its own toast: phone, phone
		// format, code, password, length, confirmation.
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			ToastShow.getInstance(context).show("请输入手机号");
			return false;
		} else if (!MatchUtil.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$",et_phone.getText().toString())) {
			ToastShow.getInstance(context).show("手机号格式错误");
			return false;
		}else if (TextUtils.isEmpty(et_code.getText().toString())) {
			ToastShow.getInstance(context).show("请输入验证码");
			return false;
		}else if (TextUtils.isEmpty(et_password.getText().toString())) {
			ToastShow.getInstance(context).show("请输入密码");
			return false;
		} else if (et_password.getText().toString().length() < 6) {
			ToastShow.getInstance(context).show("请输入6-15位密码");
			return false;
		} else if (!et_password2.getText().toString().equals(et_password.getText().toString())) {
			ToastShow.getInstance(context).show("两次输入密码不一致");
			return false;
		}

		return true;
	}
	/**
	 * 获取验证码
	 */
	private void getCodeTask() {
		showProgress();
		final String url = "http://203.0.113.1/wisdomWanan/app/user/sendRegCode.do";
		requesParam = new HashMap<String, String>();
		
		requesParam.put("username", et_phone.getText().toString());
		requesParam.put("regType", "0");
		requesParam.put("optType", "30");
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				hideProgress();
				LogUtil.e(TAG, e.getMessage());
				ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetCodeTask(response);
			}

		},requesParam);
	}
	
	/**
	 * Seconds left before a new code may be requested. The timer thread lowers it and the Handler
	 * sets it back to 60 when the countdown ends.
	 */
	private int jg_time = 60;
	private static final int DAOJISHI_TIME_SUCCESS = 3001;
	private static final int DAOJISHI_TIME_FINISH = 3002;
	private TimerTask task;
	private Timer timer;

	private void dealGetCodeTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				task = new MyTask();
				timer = new Timer();
				// With no delay and a 1000 ms period, the first run drops 60 to 59 at once. The
				// 61st run finds 0 and ends the countdown, about 60 seconds later.
				timer.schedule(task, 0, 1000);
				btn_code.setText(jg_time + "s后可重新获取");
				// Disabling the button keeps a second code request, and a second timer, from
				// starting while the countdown runs.
				btn_code.setEnabled(false);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	private int usertype = 2;
	/**
	 * 提交重置密码
	 */
	private void reRegTask() {
		showProgress();
		final String url = "http://203.0.113.1/wisdomWanan/app/user/retrievePassword.do";
		requesParam = new HashMap<String, String>();
		requesParam.put("username", et_phone.getText().toString());
		// Only the MD5 hash of the new password leaves the device. The confirmation field is used
		// only for the local check.
		requesParam.put("password", MD5Util.md5(et_password.getText().toString()));
		requesParam.put("regCode", et_code.getText().toString());
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				hideProgress();
				LogUtil.e(TAG, e.getMessage());
				ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealReRegTask(response);
			}

		}, requesParam);
	}
	protected void dealReRegTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show("重置成功,请登录");
				finish();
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
		httpManager.cancel(TAG);
		super.onDestroy();
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch btn_code, which the
	 * Timer thread must not do.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DAOJISHI_TIME_SUCCESS:
				btn_code.setText(jg_time + "s后可重新获取");
				break;
			case DAOJISHI_TIME_FINISH:
				btn_code.setText("重新获取验证码");
				btn_code.setEnabled(true);
				// Resetting to 60 lets the next successful code request start a full countdown
				// again.
				jg_time = 60;
				break;
			}
			super.handleMessage(msg);
		}
	};

	class MyTask extends TimerTask {
		public void run() {
			// At zero the task cancels itself so it stops firing, and the Handler finishes the
			// countdown on the main thread.
			if (jg_time == 0) {
				task.cancel();
				handle.sendEmptyMessage(DAOJISHI_TIME_FINISH);
			} else {
				// Each tick lowers the count and asks the Handler to redraw the button with the
				// new number of seconds.
				jg_time--;
				handle.sendEmptyMessage(DAOJISHI_TIME_SUCCESS);
			}

		}
	}

}

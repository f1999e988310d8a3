/*
 * Registers a new account with a phone number, an SMS verification code and a password. The code
 * button checks only the phone number and requests a code. On a status 1 reply, dealGetCodeTask
 * starts a Timer whose MyTask decrements jg_time each second on a background thread and posts
 * messages to handle. The handler updates the button on the main thread and finally re-enables it.
 * The submit button validates every field, regTask posts the registration, and dealRegTask closes
 * the screen on success.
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
import com.sylavik.wanan.util.MatchUtil;
import com.sylavik.wanan.util.ToastShow;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone;
	private EditText et_password;
	private TextView btn_code;
	private EditText et_code;
	private final String TAG = "RegActivity";
	private TimerTask task;
	private Timer timer;
	private static final int DAOJISHI_TIME_SUCCESS = 3001;
	private static final int DAOJISHI_TIME_FINISH = 3002;
	/**
	 * Seconds left before another code can be requested; the timer thread writes it, and the
	 * handler resets it to 60 when the countdown ends.
	 */
	private int jg_time = 60;
	/**
	 * Sent as userType on registration; nothing on this screen changes it.
	 */
	private int usertype=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
	}

	@Override
	protected void initView() {
		setOnClick(R.id.btn_submit, this);
		setOnClick(R.id.btn_role, this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		btn_code = (TextView) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (checkInput()) {
				regTask();
			}
			break;
		case R.id.btn_code:
			if(checkInput1()){
				getCodeTask();
			}
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * Phone-only check for the code button; checkInput starts with the same two phone rules.
	 */
	private boolean checkInput1() {
		boolean flag = false;
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			ToastShow.getInstance(context).show("请输入手机号");
		} else if (!MatchUtil.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$", et_phone.getText()
				.toString())) {
			ToastShow.getInstance(context).show("手机号格式错误");
		} else {
			flag = true;
		}
		return flag;
	}
	/**
	 * Checks stop at the first failing field and toast its message, so the order of phone, code,
	 * password presence and password length decides which error the user sees.
	 */
	private boolean checkInput() {
		boolean flag = false;
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			ToastShow.getInstance(context).show("请输入手机号");
		} else if (!MatchUtil.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$", et_phone.getText()
				.toString())) {
			ToastShow.getInstance(context).show("手机号格式错误");
		} else if (TextUtils.isEmpty(et_code.getText().toString())) {
			ToastShow.getInstance(context).show("请输入验证码");
		} else if (TextUtils.isEmpty(et_password.getText().toString())) {
			ToastShow.getInstance(context).show("请输入密码");
		} else if (et_password.getText().toString().length() < 6) {
			ToastShow.getInstance(context).show("请输入6-16位密码");
		} else {
			flag = true;
		}
		return flag;
	}

	private void getCodeTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("username", et_phone.getText().toString());
		// regType "0" is also sent by regTask, while optType "20" is sent only with the code
		// request.
		requesParam.put("regType", "0");
		requesParam.put("optType", "20");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/user/sendRegCode.do",
				new OkHttpClientManager.ResultCallback<String>() {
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
				}, requesParam);
	}

	private void dealGetCodeTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				task = new MyTask();
				timer = new Timer();
				// A delay of 0 runs the first tick at once, so the 60 set on the button below is
				// replaced by 59 almost immediately.
				timer.schedule(task, 0, 1000);
				btn_code.setText(jg_time + "s后可重新获取");
				// Stays disabled until the FINISH message arrives, so no second code request can
				// start during the countdown.
				btn_code.setEnabled(false);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	private void regTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("username", et_phone.getText().toString());
		requesParam.put("password", et_password.getText().toString());
		requesParam.put("regCode", et_code.getText().toString());
		requesParam.put("regType", "0");
		requesParam.put("userType", usertype+"");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/user/userRegister.do",
				new OkHttpClientManager.ResultCallback<String>() {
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
						dealRegTask(response);
					}
				}, requesParam);
	}

	protected void dealRegTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				// Success only toasts and closes the screen; the phone number and password are not
				// passed back.
				ToastShow.getInstance(context).show("注册成功,请登录");
				finish();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	// Updates the resend button from the countdown ticks
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built with the default constructor while the activity is constructed
			// on the main thread, so these messages run there and can touch btn_code, which the
			// timer thread does not do directly.
			switch (msg.what) {
			case DAOJISHI_TIME_SUCCESS:
				btn_code.setText(jg_time + "s后可重新获取");
				break;
			case DAOJISHI_TIME_FINISH:
				btn_code.setText("重新获取验证码");
				btn_code.setEnabled(true);
				// Resetting to 60 lets the next successful code request start a full countdown.
				jg_time = 60;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	// Counts the resend delay down once a second
	class MyTask extends TimerTask {
		@Override
		public void run() {
			// The check comes before the decrement: ticks 1 to 60 take jg_time from 60 down to 0,
			// and tick 61 cancels the task and sends FINISH.
			if (jg_time == 0) {
				// task is the MyTask instance stored by dealGetCodeTask, so cancelling it stops
				// further ticks.
				task.cancel();
				handle.sendEmptyMessage(DAOJISHI_TIME_FINISH);
			} else {
				jg_time--;
				handle.sendEmptyMessage(DAOJISHI_TIME_SUCCESS);
			}
		}
	}

	@Override
	protected void onDestroy() {
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

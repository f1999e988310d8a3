/*
 * Hosts a combined login and registration screen: two menu tabs switch which form panel is
 * visible, and each submit button first runs a validator that toasts the first failing rule before
 * posting the form asynchronously through the shared OkHttp manager. dealLoginTask reads the login
 * reply, saves the user id, phone, password and ticket in preferences, puts the ticket into the
 * manager's cookie store and closes the screen. dealRegTask reads the registration reply, copies
 * the phone into the login form and shows the login panel. getCode pulls only the showMessage text
 * out of its raw reply with a regex.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.MD5Util;
import com.sylavik.wanan.util.MatchUtil;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.util.UISizeFix;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegActivity extends BaseActivity implements
		View.OnClickListener{

	private TextView btn_forget,btn_menu1,btn_menu2;
	
	private EditText et_phone,et_password;
	/**
	 * Registration panel inputs; getCode reads the phone field, and dealRegTask clears all four
	 * after a successful sign-up.
	 */
	private EditText et_reg_phone,et_reg_code,et_reg_password,et_reg_password2;
	/**
	 * The two form panels; the menu handlers and dealRegTask always show one and hide the other.
	 */
	private LinearLayout lin_reg,lin_login;
	
	/**
	 * Tab indicator strip whose background drawable is swapped to match the selected menu tab.
	 */
	private LinearLayout arrow;
	
	/**
	 * Agreement checkbox; checkInputReg refuses registration until it is checked.
	 */
	private CheckBox radio_agree;
	
	
	/**
	 * Used both as the log tag and as the key handed to httpManager.cancel in onDestroy.
	 */
	private final String TAG = "LoginRegActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginreg);
		
		// The manager has to be set before any click reaches loginTask, regTask or getCode,
		// because all three post through it.
		httpManager = OkHttpClientManager.getInstance(context);
		
		initView();
	}
	
	@Override
	protected void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_forget).setOnClickListener(this);
		
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_reg_submit).setOnClickListener(this);
		
		findViewById(R.id.btn_forget).setOnClickListener(this);
		
		findViewById(R.id.btn_code).setOnClickListener(this);
		
		setOnClick(R.id.btn_role, this);
		
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_password = (EditText)findViewById(R.id.et_password);
		
		et_reg_phone = (EditText)findViewById(R.id.et_reg_phone);
		et_reg_code = (EditText)findViewById(R.id.et_reg_code);
		et_reg_password = (EditText)findViewById(R.id.et_reg_password);
		et_reg_password2 = (EditText)findViewById(R.id.et_reg_password2);
		
		btn_menu1 = (TextView)findViewById(R.id.btn_menu1);
		btn_menu2 = (TextView)findViewById(R.id.btn_menu2);
		
		btn_menu1.setOnClickListener(this);
		btn_menu2.setOnClickListener(this);
		
		lin_login = (LinearLayout)findViewById(R.id.lin_login);
		lin_reg = (LinearLayout)findViewById(R.id.lin_reg);
		
		arrow = (LinearLayout)findViewById(R.id.arrow);
		
		radio_agree = (CheckBox)findViewById(R.id.radio_agree);
		
		UISizeFix.setParams(arrow, 750, 16);
	}

	@Override
	protected void initData() {
	}
	
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id; only views given this listener in initView can reach it.
		switch (v.getId()) {
		case R.id.btn_submit:
			// Login is sent only when checkInput passes; otherwise the validator has already shown
			// its toast.
			if(checkInput())
				loginTask();
			break;
			
		case R.id.btn_menu1:
			// Login tab: shows the login panel, hides registration, points the arrow drawable at
			// the first tab and turns its label white while greying the other.
			lin_login.setVisibility(View.VISIBLE);
			lin_reg.setVisibility(View.GONE);
			arrow.setBackgroundResource(R.drawable.login_arrow);
			btn_menu1.setTextColor(context.getResources().getColor(R.color.white));
			btn_menu2.setTextColor(context.getResources().getColor(R.color.grey1));
			break;
			
		case R.id.btn_menu2:
			lin_login.setVisibility(View.GONE);
			lin_reg.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.login_arrow2);
			btn_menu2.setTextColor(context.getResources().getColor(R.color.white));
			btn_menu1.setTextColor(context.getResources().getColor(R.color.grey1));
			break;
			
		case R.id.btn_code:
			getCode();
			break;
			
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right2:
			intent = new Intent(context, RegActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_forget:
			intent = new Intent(context, ForgetActivity.class);
			startActivity(intent);
			break;
			
		// Opens the user agreement in a web view by passing an AdsBean with the page address and
		// title as the "adb" extra.
		case R.id.btn_role:
			intent = new Intent(context, SingleWebviewActivity.class);
			AdsBean adb = new AdsBean();
			adb.url = "http://203.0.113.1/wisdomWanan/app/user/user_protocol.do";
			adb.title = "用户使用手册";
			intent.putExtra("adb", adb);
			startActivity(intent);
			break;
		case R.id.btn_reg_submit:
			if(checkInputReg())
				regTask();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Checks in order and toasts only the first failure: empty phone, a phone that is not 11
	 * digits with an allowed prefix, empty password, then a password shorter than 6. For example,
	 * "1381234567" has 10 digits and fails the pattern, while "13812345678" with the password
	 * "abc12" passes the pattern and fails the length check.
	 */
	private boolean checkInput() {
		if(TextUtils.isEmpty(et_phone.getText().toString())){
			ToastShow.getInstance(context)
				.show("请输入手机号");
		}else if(!MatchUtil.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$", et_phone.getText().toString())){
			ToastShow.getInstance(context)
				.show("手机号格式错误");
		}else if(TextUtils.isEmpty(et_password.getText().toString())){
			ToastShow.getInstance(context)
				.show("请输入密码");
		}else if(et_password.getText().toString().length() < 6){
			ToastShow.getInstance(context)
				.show("请输入6-15位密码");
		}else{
			return true;
		}
		// Every failing branch falls through to here; true is returned only from the final else.
		return false;
	}
	
	/**
	 * Uses the same order as checkInput, with three extra steps: the agreement box is checked
	 * first, a non-empty code is required after the phone, and the confirmation must equal the
	 * password exactly under String.equals, so case and spaces count.
	 */
	private boolean checkInputReg() {
		if(!radio_agree.isChecked()){
			ToastShow.getInstance(context)
				.show("请同意用户使用手册");
		}else if(TextUtils.isEmpty(et_reg_phone.getText().toString())){
			ToastShow.getInstance(context)
				.show("请输入手机号");
		}else if(!MatchUtil.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$", et_reg_phone.getText().toString())){
			ToastShow.getInstance(context)
				.show("手机号格式错误");
		}else if(TextUtils.isEmpty(et_reg_code.getText().toString())){
			ToastShow.getInstance(context)
				.show("请输入验证码");
		}else if(TextUtils.isEmpty(et_reg_password.getText().toString())){
			ToastShow.getInstance(context)
				.show("请输入密码");
		}else if(et_reg_password.getText().toString().length() < 6){
			ToastShow.getInstance(context)
				.show("请输入6-15位密码");
		}else if(!et_reg_password2.getText().toString().equals(et_reg_password.getText().toString())){
			ToastShow.getInstance(context)
				.show("两次输入密码不一致");
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * Posts the phone and a digest of the password; the progress indicator shown here is hidden
	 * again in both callbacks.
	 */
	private void loginTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("username", et_phone.getText().toString());
		// The request carries the value MD5Util.md5 computes from the typed text, not the text
		// itself.
		requesParam.put("password", MD5Util.md5(et_password.getText().toString()));
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/user/login.do",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						hideProgress();
						LogUtil.e(TAG, e.getMessage());
						ToastShow.getInstance(context)
								.show(R.string.net_error);
					}

					@Override
					public void onResponse(String response) {
						// the login response carries the session ticket, so it is not logged
						hideProgress();

						dealLoginTask(response);

					}

				}, requesParam);
	}

	/**
	 * A status of 1 means success. Any other value, including 0, which optInt returns when status
	 * is missing, toasts showMessage. A reply that is not valid JSON toasts the json_error string
	 * instead.
	 */
	protected void dealLoginTask(String response) {
		JSONObject obj;
		try {
			obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show("登陆成功");
				
				// A success reply is expected to include a data object that holds userid and
				// ticket.
				JSONObject data = obj.optJSONObject("data");
				PreferenceUtil.writeStr(context, "uid", data.optString("userid"));
				PreferenceUtil.writeStr(context, "user_name", et_phone.getText().toString());
				PreferenceUtil.writeStr(context, "password", et_password.getText().toString());
				PreferenceUtil.writeStr(context, "ticket", data.optString("ticket"));
				
				// This is the same cookie store that MainHolderActivity fills from the saved
				// "ticket" preference on start and empties on logout.
				OkHttpClientManager.mPersistentCookieStore.add(null,new HttpCookie("ticket", data.optString("ticket")));
				
				finish();
				
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	/**
	 * Posts the registration form with the typed password, the verification code and regType "0".
	 */
	private void regTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("username", et_reg_phone.getText().toString());
		requesParam.put("password", et_reg_password.getText().toString());
		requesParam.put("regCode", et_reg_code.getText().toString());
		requesParam.put("regType", "0");
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/user/userRegister.do", new OkHttpClientManager.ResultCallback<String>() {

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

	/**
	 * Uses the same status and showMessage convention as dealLoginTask. On success it fills the
	 * login phone field, clears the registration fields and swaps the panels; the tab labels and
	 * the arrow are left as they were.
	 */
	protected void dealRegTask(String response) {
		JSONObject obj;
		try {
			obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			
			if(code == 1){
				ToastShow.getInstance(context).show("注册成功,请登录");
				
				// This copy must run before et_reg_phone is cleared below, or the login field
				// would receive an empty string.
				et_phone.setText(et_reg_phone.getText().toString());
				et_reg_code.setText("");
				et_reg_password.setText("");
				et_reg_password2.setText("");
				et_reg_phone.setText("");
				
				lin_reg.setVisibility(View.GONE);
				lin_login.setVisibility(View.VISIBLE);
				
			}else{
				ToastShow.getInstance(context).show(message);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();		
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	
	/**
	 * Requests a verification code for the phone typed in the registration form, with optType "20"
	 * and regType "0"; the phone is sent without being validated.
	 */
	private void getCode() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("username", et_reg_phone.getText().toString());
		requesParam.put("optType", "20");
		requesParam.put("regType", "0");
		
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/user/sendRegCode.do", new OkHttpClientManager.ResultCallback<String>() {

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
				// Reads showMessage straight from the raw text: it takes the shortest run after
				// showMessage":" that is followed by ",. For {"showMessage":"sent","status":1}
				// this yields sent, and the toast appears whatever the status is. If showMessage
				// is the last key or absent, nothing matches and the generic failure toast is
				// shown.
				String pattern = "(?<=showMessage\":\").+?(?=\",)";

				// 创建 Pattern 对象
				Pattern r = Pattern.compile(pattern);
				
				Matcher m = r.matcher(response);
				if (m.find()) {
					ToastShow.getInstance(context).show(m.group(0));
				} else {
					ToastShow.getInstance(context).show("验证码发送异常，请重试");
				}
			}
		}, requesParam);
	}
	
	
	@Override
	protected void onDestroy() {
		// Asks the manager to cancel work registered under TAG before the activity is torn down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

}

/*
 * Lets the user type feedback and send it. Submit first checks that the text is not empty, then
 * posts it together with the platform name, the app version name and the Android SDK level. A
 * status of 1 toasts the server message and closes the screen. Any other status toasts the message
 * and stays open. Requests carry TAG and are cancelled in onDestroy.
 */
package com.sylavik.wanan.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.DeviceUtil;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Serves as the log tag and as the request tag cancelled in onDestroy.
	 */
	private final String TAG = FeedbackActivity.class.getSimpleName();
	
	private EditText et_content;
	private	TextView btn_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "意见反馈");
		setOnClick(R.id.btn_left, this);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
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
		case R.id.btn_submit:// 提交意见反馈
			if (checkInput()) {
				doFeedbackActivity();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 输入检验
	 * 
	 * @return
	 */
	private boolean checkInput() {
		// Only emptiness is checked, so text made only of spaces still passes and is sent.
		if (TextUtils.isEmpty(et_content.getText().toString())) {
			ToastShow.getInstance(context).show("请输入反馈内容");
			return false;
		}
		return true;
	}

	private void doFeedbackActivity() {
		showProgress();
		final String url = "http://203.0.113.1/wisdomWanan/app/appcenter/commitFeedback.do";
		requesParam = new HashMap<String, String>();
		
		requesParam.put("content",et_content.getText().toString());  
		requesParam.put("phoneType","android"); 
		// DeviceUtil supplies the version name, so the server can tell which app build sent the
		// feedback.
		requesParam.put("appVersion",DeviceUtil.getAppVersionName(context)); 
		// The SDK level is sent as text, e.g. API level 23 becomes "23".
		requesParam.put("phoneSysVersion",Build.VERSION.SDK_INT+""); 
		
		httpManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				e.printStackTrace();
				hideProgress();
				// Errors whose message is exactly "Socket closed" are not shown. Every other
				// failure gets the network-error toast.
				if (e == null || e.getMessage() == null || !e.getMessage().equals("Socket closed")) {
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
			// A missing or non-numeric status reads as 0 and is treated as failure, so only status
			// 1 closes the screen.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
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
	
	@Override
	protected void onDestroy() {
		// Cancels requests sent under TAG, so dealCollectTask is not run against a closed
		// activity.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

}

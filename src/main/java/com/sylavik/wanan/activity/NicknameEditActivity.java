/*
 * Lets the user change their nickname: the edit box is prefilled from the stored "nick_name"
 * preference, and the title bar's right button checks that the box is not empty and posts its text
 * as the "nickname" form field. The JSON reply decides whether the new name is written back to
 * preferences and the screen closes, or only the server message is shown. The request is tagged
 * with TAG so that onDestroy can cancel one still in flight.
 */
package com.sylavik.wanan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.util.ToastShow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameEditActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * TAG is both the log tag and the request tag given to postAsyn, so cancel(TAG) in onDestroy
	 * reaches exactly the requests this screen started.
	 */
	private final String TAG = NicknameEditActivity.class.getSimpleName();
	private EditText et_nickname;
	private TextView btn_right2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_edit);

		// The manager has to be set here, before any click can reach doUploadUserInfoTask or
		// onDestroy calls cancel on it.
		httpManager = OkHttpClientManager.getInstance(context);

		initView();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "修改昵称");
		setOnClick(R.id.btn_left, this);
		btn_right2 = (TextView) findViewById(R.id.btn_right2);
		btn_right2.setOnClickListener(this);
		btn_right2.setText("完成");
		btn_right2.setVisibility(View.VISIBLE);

		et_nickname = (EditText) findViewById(R.id.et_nickname);
		// Prefills with the stored name so the user edits rather than retypes;
		// dealUploadUserInfoTask overwrites the same key on success.
		et_nickname.setText(PreferenceUtil.readStr(context, "nick_name"));
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right2: {
			if (checkInput()) {
				doUploadUserInfoTask();
			}
			break;
		}
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查用户输入
	 */
	private boolean checkInput() {
		// TextUtils.isEmpty only checks length, so a nickname of just spaces such as "  " passes
		// and is sent.
		if (TextUtils.isEmpty(et_nickname.getText().toString())) {
			ToastShow.getInstance(context).show("请输入昵称");
			return false;
		}
		return true;

	}

	/**
	 * 保存用户信息，POST
	 */
	private void doUploadUserInfoTask() {
		// Both callback branches hide this progress indicator, so it never stays up after the
		// request ends.
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("nickname", et_nickname.getText().toString());

		OkHttpClientManager.ResultCallback<String> callback = new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e != null && e.getMessage() != null
						&& e.getMessage().equals("Socket closed")) {
					// 请求被取消时不提示
				} else {
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				// The raw body goes to dealUploadUserInfoTask, which does the JSON parsing and
				// decides between success and failure.
				dealUploadUserInfoTask(response);
			}
		};
		httpManager
				.postAsyn("http://203.0.113.1/wisdomWanan/app/user/editUserInfo.do",
						callback, requesParam, TAG);
	}

	/**
	 * response是JSON格式的String
	 * 
	 * @param response
	 */
	private void dealUploadUserInfoTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// optInt gives 0 when "status" is missing or not a number, so such a reply takes the
			// failure branch; optString gives "" when "showMessage" is missing.
			int status = obj.optInt("status");
			String msg = obj.optString("showMessage");
			if (status == 1) {
				ToastShow.getInstance(context).show(msg);
				// The name saved is read from the box again when the reply arrives, not taken from
				// the request map.
				PreferenceUtil.writeStr(context, "nick_name", et_nickname.getText().toString());
				finish();
			} else {
				ToastShow.getInstance(context).show(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy stops later callbacks for this screen's requests.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

}

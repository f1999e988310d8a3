/*
 * Collects a refund reason for one order and posts it to the server. It picks the group-order or
 * the regular-order endpoint from the launch extras. onCreate reads the order identifier "mdf",
 * the list position and the "isGroup" flag. The submit button validates the text, doRefundTask
 * sends it asynchronously and dealDoConfirmOrderTask parses the reply. On success the screen
 * broadcasts "refresh_order_refrund" with the position, returns RESULT_OK and closes, and
 * onDestroy cancels requests tagged with TAG.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_content;
	private String TAG = RefundActivity.class.getSimpleName();
	private String mdf;
	private int position;
	private TextView btn_right2;
	private boolean isGroup=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		mdf = getIntent().getStringExtra("mdf");
		httpManager = OkHttpClientManager.getInstance(context);
		// Defaults to -1 when the caller passed no position; the value is only echoed back in the
		// success broadcast.
		position = getIntent().getIntExtra("position", -1);
		isGroup=getIntent().getBooleanExtra("isGroup",false);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "申请退款");
		setOnClick(R.id.btn_left, this);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_right2 = (TextView) findViewById(R.id.btn_right2);
		btn_right2.setText("提交");
		btn_right2.setOnClickListener(this);
		btn_right2.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {

	}

	private boolean checkInput() {
		boolean flag = false;
		// TextUtils.isEmpty treats null and zero-length text as empty, so a reason made only of
		// spaces still passes.
		if (TextUtils.isEmpty(et_content.getText())) {
			ToastShow.getInstance(context).show("请输入退款理由");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right2:
			if (checkInput()) {
				doRefundTask();
			}
			break;
		default:
			break;
		}
	}

	private void doRefundTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("mainOrderMdf", mdf);
		requesParam.put("reason", et_content.getText().toString());
		String biz="app/order/applyRefund.do";
		// Group orders use the oto endpoint; both endpoints receive the same mainOrderMdf and
		// reason fields.
		if(isGroup){
			biz="app/oto/applyRefund.do";
		}
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/"+biz,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// A failure whose message is exactly "Socket closed" suppresses the
						// network-error toast; any other message, or none, shows it.
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealDoConfirmOrderTask(response, position);
					}
				}, requesParam, TAG);
	}

	protected void dealDoConfirmOrderTask(String response, int position) {
		try {
			JSONObject obj = new JSONObject(response);
			// optInt yields 0 when status is missing or not numeric, so only an explicit 1 counts
			// as success.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				intent = new Intent("refresh_order_refrund");
				intent.putExtra("position", position);
				sendBroadcast(intent);
				setResult(RESULT_OK);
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
		// Cancels requests posted under TAG before the activity is torn down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

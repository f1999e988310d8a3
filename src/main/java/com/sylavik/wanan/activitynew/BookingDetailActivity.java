/*
 * Shows one reservation passed as the "bean" extra and offers actions that depend on its status
 * code. initView fills the fields and, from the status, chooses which buttons show, storing 10 or
 * 20 as btn_submit's tag. onClick reads that tag to either post a completion or open
 * BookingCommentSubmitActivity. A successful completion retags the button to 20, so the same
 * button then opens the comment screen. Result code 1001 is set after a successful cancel and
 * passed on from the comment screen.
 */
package com.sylavik.wanan.activitynew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.bean.ReserveBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = BookingDetailActivity.class.getSimpleName();
	private TextView tv_name, tv_count, tv_time, btn_submit, btn_cancel,
			et_title, et_phone, et_remark;
	private ReserveBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		httpManager = OkHttpClientManager.getInstance(context);
		// Unlike the comment screen, this reads the extra through getExtras(), which requires the
		// launching intent to carry a bundle.
		bean = (ReserveBean) getIntent().getExtras().getSerializable("bean");
		initView();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "预约详情");
		setOnClick(R.id.btn_left, this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setOnClickListener(this);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		setOnClick(R.id.ll_shop, this);
		et_title = (TextView) findViewById(R.id.et_title);
		et_phone = (TextView) findViewById(R.id.et_phone);
		et_remark = (TextView) findViewById(R.id.et_remark);
		tv_name.setText(bean.shopName);
		tv_count.setText(bean.reNumber);
		tv_time.setText(bean.reTime);
		et_title.setText(bean.realName);
		et_phone.setText(bean.phone);
		et_remark.setText(bean.remark);
		// Integer.parseInt throws NumberFormatException for a non-numeric status. Codes 0, 30 and
		// 40 hide both buttons, and 10 shows both. Code 20 shows only the relabelled submit
		// button. Any other code leaves the layout's default visibility.
		switch (Integer.parseInt(bean.status)) {
		case 0:
			btn_submit.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			break;
		case 10:
			btn_cancel.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setTag(10);
			break;
		case 20:
			btn_cancel.setVisibility(View.GONE);
			btn_submit.setText("现在评价");
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setTag(20);
			break;
		case 30:
			btn_cancel.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
			break;
		case 40:
			btn_cancel.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.onBackPressed();
			break;
		case R.id.btn_submit:
			// The tag written in initView or dealPostCompleteTask selects the action: 10 completes
			// the reservation and 20 opens the review form.
			switch ((Integer) v.getTag()) {
			case 10:
				showProgress();
				try {
					postCompleteTask();
				} catch (JSONException e) {
					ToastShow.getInstance(context)
							.show(R.string.json_error);
				}
				break;
			case 20:
				intent = new Intent(context,
						BookingCommentSubmitActivity.class);
				intent.putExtra("bean", bean);
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(intent, 1001);
				break;

			default:
				break;
			}
			break;
		case R.id.btn_cancel:
			showProgress();
			try {
				postCancelTask();
			} catch (JSONException e) {
				ToastShow.getInstance(context).show(R.string.json_error);
			}
			break;
		case R.id.ll_shop:
			intent = new Intent(context, CompanyDetailActivity.class);
			intent.putExtra("id", bean.shopId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The comment screen returns 1001 after a successful post; forwarding it and finishing
		// lets the screen that opened this one see the change too.
		if (resultCode == 1001) {
			setResult(1001);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends only the reservation id. The request is tagged with TAG like the others.
	 */
	private void postCancelTask() throws JSONException {
		showProgress(false);
		requesParam = new HashMap<String, String>();
		String biz = "app/oto/closeReservation.do";
		requesParam.put("id", bean.id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null||!e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(
							R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealPostCancelTask(response);
			}
		}, requesParam, TAG);
	}

	private void dealPostCancelTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// On success both buttons are hidden in place instead of reloading the reservation,
			// and result 1001 marks the list as changed for the caller.
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				setResult(1001);
				setResult(1001);
				btn_cancel.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	private void postCompleteTask() throws JSONException {
		showProgress(false);
		requesParam = new HashMap<String, String>();
		String biz = "app/oto/completeReservation.do";
		requesParam.put("id", bean.id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + biz, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				if (e == null || e.getMessage() == null||!e.getMessage().equals("Socket closed")) {
					ToastShow.getInstance(context).show(
							R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealPostCompleteTask(response);
			}
		}, requesParam, TAG);
	}

	private void dealPostCompleteTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// After completion the screen switches to the status-20 layout locally: cancel is
			// hidden, and submit is relabelled and retagged 20, so the next tap opens the review
			// form.
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				btn_cancel.setVisibility(View.GONE);
				btn_submit.setText("现在评价");
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setTag(20);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
}

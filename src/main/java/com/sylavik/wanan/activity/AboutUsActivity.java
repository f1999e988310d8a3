package com.sylavik.wanan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.DeviceUtil;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们：版本号、二维码、电话、微信、微博、版权信息
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "AboutUsActivity";

	private TextView tv_version, tv_phone, tv_wx, tv_wb, tv_copyright;
	private ImageView img_ewm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// The manager must be assigned before initData, which posts the request through it.
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "关于我们");
		setOnClick(R.id.btn_left, this);
		tv_version = (TextView) findViewById(R.id.tv_version);
		img_ewm = (ImageView) findViewById(R.id.img_ewm);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_wx = (TextView) findViewById(R.id.tv_wx);
		tv_wb = (TextView) findViewById(R.id.tv_wb);
		tv_copyright = (TextView) findViewById(R.id.tv_copyright);
	}

	@Override
	protected void initData() {
		tv_version.setText("版本号：V" + DeviceUtil.getAppVersionName(context));
		showProgress();
		getAboutUsTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取平台基本信息
	 */
	private void getAboutUsTask() {
		// This endpoint needs no parameters, so a fresh empty map is sent.
		requesParam = new HashMap<String, String>();
		httpManager.postAsyn(Constant.ROOT_URL + Constant.BIZ.GET_ABOUT_US,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// Only an error whose message is exactly "Socket closed" stays silent. Any
						// other error, including one with no message, shows the network-error
						// toast.
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetAboutUsTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealGetAboutUsTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 means success. A missing status reads as 0 through optInt and falls to the
			// else branch, which toasts showMessage (an empty string if absent).
			if (code == 1) {
				// data is parsed as a nested object. If it is absent, optString gives "", the
				// constructor throws, and the catch shows the json_error toast.
				JSONObject data = new JSONObject(obj.optString("data"));
				tv_phone.setText(data.optString("phone"));
				tv_wx.setText(data.optString("weixin"));
				tv_wb.setText(data.optString("weibo"));
				tv_copyright.setText(data.optString("copyright"));
				// The loading icon is shown while the QR image loads and stays if the load fails.
				Glide.with(context).load(data.optString("qrcode")).placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading).into(img_ewm);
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
		// Cancels the requests posted under TAG before the activity is torn down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

/*
 * Shows one news item. onCreate reads the item id from the intent, and initView wires the title
 * bar, the text views and a WebView. initData then posts the detail request, and dealGetDetailTask
 * parses its reply into bib, the header texts, the star icon and the HTML body. The star button
 * posts a collect toggle that dealCollectTask handles, and the comment label opens
 * HotInfoCommentActivity with bib. Neither button does anything until a successful detail reply
 * has set bib. Every request is posted under TAG, so onDestroy can cancel them together.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.BaseInfoBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情：标题、时间、作者、正文，收藏/取消收藏，进入评论
 */
public class HotInfoDetailActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "HotInfoDetailActivity";

	private TextView tv_detail_title, tv_time, tv_name, tv_comment;
	private ImageButton btn_right;
	private WebView webview;
	/**
	 * Prepended to the server's HTML fragment so the WebView decodes it as UTF-8 and lays it out
	 * at screen width with user zoom turned off.
	 */
	private String htmlHead = "<meta http-equiv=\"Content-Type\" content=\"textml; charset=UTF-8\">"
			+ "<meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=100%, initial-scale=1.0, user-scalable=no\">"
			+ "<meta content=\"telephone=no\" name=\"format-detection\">"
			+ "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge,chrome=1\">";

	/**
	 * Stays null until a detail reply with status 1 is parsed, and onClick checks it so that
	 * collecting and commenting wait for loaded data.
	 */
	private BaseInfoBean bib;
	/**
	 * Taken from the "id" extra, then sent as "id" in the detail request and as "linkId" in the
	 * collect request.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotinfo_detail);
		// Must be set before initData, because getDetailTask posts through httpManager. initView
		// runs before initData because the reply writes into the views that initView looks up.
		httpManager = OkHttpClientManager.getInstance(context);
		id = getIntent().getStringExtra("id");
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "资讯详情");
		setOnClick(R.id.btn_left, this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		// The outline star stays in place until the detail reply reports the item as collected.
		btn_right.setImageResource(R.drawable.classify29);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);

		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_comment.setOnClickListener(this);

		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each tapped link inside this same WebView. Returning true tells the
				// WebView that the app has handled the URL itself.
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(false); // 不执行 JavaScript 脚本
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(false);// 正文不需要访问本地文件
		webSettings.setBuiltInZoomControls(false);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
	}

	@Override
	protected void initData() {
		// Each callback in getDetailTask hides this progress indicator, whether the request
		// succeeds or fails.
		showProgress();
		getDetailTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:// 收藏/取消收藏
			// Collecting needs both the loaded detail and a logged-in user; otherwise the tap is
			// ignored.
			if (bib != null && isLogin()) {
				doCollectTask();
			}
			break;
		case R.id.tv_comment:// 评论
			if (bib != null) {
				intent = new Intent(context, HotInfoCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bib", bib);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取资讯详情
	 */
	private void getDetailTask() {
		// A fresh map is built for each request, so the collect parameters never carry over into
		// the detail request.
		requesParam = new HashMap<String, String>();
		requesParam.put("id", id);
		httpManager.postAsyn(Constant.ROOT_URL + Constant.BIZ.GET_HOTINFO_DETAIL,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// The toast is skipped only when the message is exactly "Socket closed". A
						// null exception, a null message or any other text shows the network-error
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
						dealGetDetailTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealGetDetailTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// optInt returns 0 when "status" is missing, so such a reply counts as a failure and
			// toasts showMessage, which is "" if that key is absent too.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type type = new TypeToken<BaseInfoBean>() {
				}.getType();
				bib = gson.fromJson(data, type);
				// 正文(content)和收藏状态(isCollect)不在 BaseInfoBean 中
				JSONObject dataObj = new JSONObject(data);

				tv_detail_title.setText(bib.title);
				tv_time.setText(bib.create_time);
				tv_name.setText(bib.creator);
				// For example, a commentNumber of 12 is shown as "评论(12)".
				tv_comment.setText("评论(" + bib.commentNumber + ")");
				// Only the string "1" gives the filled star. Any other value, including a missing
				// key (optString returns ""), gives the outline star.
				if (dataObj.optString("isCollect").equals("1")) {
					btn_right.setImageResource(R.drawable.classify82_2);
				} else {
					btn_right.setImageResource(R.drawable.classify29);
				}
				// The base URL is null, so the body is loaded with no page address of its own.
				webview.loadDataWithBaseURL(null, htmlHead + dataObj.optString("content"),
						"text/html", "UTF-8", null);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * 收藏/取消收藏
	 */
	private void doCollectTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		// The same id is sent for both collecting and uncollecting. The server decides which one
		// happens, and its reply message says which.
		requesParam.put("linkId", id);
		requesParam.put("collectType", "10");// 10资讯
		httpManager.postAsyn(Constant.ROOT_URL + Constant.BIZ.DO_COLLECT,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed")) {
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
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				// The icon is chosen by the message text. "收藏成功" means the item is now collected;
				// any other success text restores the outline star. A reply whose status is not 1
				// only toasts and leaves the icon as it was.
				if (message.equals("收藏成功")) {
					btn_right.setImageResource(R.drawable.classify82_2);
				} else {
					btn_right.setImageResource(R.drawable.classify29);
				}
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
		// Cancels every request posted with TAG before the activity is torn down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

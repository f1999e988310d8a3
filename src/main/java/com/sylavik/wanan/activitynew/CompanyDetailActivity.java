/*
 * Shows one shop's detail screen. onCreate reads an id and a flag from the launching intent,
 * builds the views, and then initData posts the id to one of three server paths chosen by the
 * flag. The JSON reply is parsed into gcb, which fills the title, texts, star row, HTML
 * description, head image and comment list, and decides whether the booking bar shows. The
 * address, phone and comment clicks read gcb, so they do nothing until a reply with status 1 has
 * stored a non-null object. onDestroy cancels any request still posted under TAG.
 */
package com.sylavik.wanan.activitynew;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.adapter.CommodityCommentAdapter;
import com.sylavik.wanan.bean.CommodityCommentBean;
import com.sylavik.wanan.bean.NewGroupCommodityBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 商家详情
public class CompanyDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the request tag, so onDestroy can cancel the request by the
	 * same key.
	 */
	private static final String TAG = CompanyDetailActivity.class.getSimpleName();

	private ImageButton btn_right;
	private TextView tv_name;
	private TextView tv_score;
	private TextView tv_address;
	private TextView tv_phone;
	private TextView tv_comment_count;
	/**
	 * Each star gets the classify16 or classify17 drawable, depending on the whole-number part of
	 * the score.
	 */
	private ImageView img_star1, img_star2, img_star3, img_star4, img_star5;
	private ImageView img_head;
	private WebView webview_detail;
	private LinearLayout lin_more;
	private LinearLayout lin_cmment_hit;
	private LinearLayout lin_comment;

	private BaseListView listview;
	private CommodityCommentAdapter adapter;
	/**
	 * This list is shared with the adapter. It is cleared and refilled in place, so the adapter
	 * keeps the same list instance.
	 */
	private List<CommodityCommentBean> ccblist = new ArrayList<CommodityCommentBean>();
	/**
	 * Put in front of the server's description HTML before it is loaded. It sets UTF-8, a viewport
	 * with user scaling off, and turns off telephone format detection.
	 */
	private String htmlHead = "<meta http-equiv=\"Content-Type\" content=\"textml; charset=UTF-8\">"
			+ "<meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=100%, initial-scale=1.0, user-scalable=no\">"
			+ "<meta content=\"telephone=no\" name=\"format-detection\">"
			+ "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge,chrome=1\">";

	/**
	 * Stays null until a reply with status 1 parses to an object.
	 */
	private NewGroupCommodityBean gcb;
	private String id;
	/**
	 * 0, or a missing extra, means the default shop detail path. 1 and 2 pick the other two query
	 * paths.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read before any request, because getCommodityTask needs id and flag.
		id = getIntent().getStringExtra("id");
		flag = getIntent().getIntExtra("flag", 0);
		setContentView(R.layout.activity_company_detail);
		// This must be set before initData, which sends the request through it.
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.rl_submit, this);
		setOnClick(R.id.btn_phone, this);
		setOnClick(R.id.btn_address, this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		img_star1 = (ImageView) findViewById(R.id.img_star1);
		img_star2 = (ImageView) findViewById(R.id.img_star2);
		img_star3 = (ImageView) findViewById(R.id.img_star3);
		img_star4 = (ImageView) findViewById(R.id.img_star4);
		img_star5 = (ImageView) findViewById(R.id.img_star5);

		img_head = (ImageView) findViewById(R.id.img_head);
		lin_cmment_hit = (LinearLayout) findViewById(R.id.lin_cmment_hit);
		lin_comment = (LinearLayout) findViewById(R.id.lin_comment);
		lin_more = (LinearLayout) findViewById(R.id.lin_more);
		lin_comment.setOnClickListener(this);
		lin_more.setOnClickListener(this);
		webview_detail = (WebView) findViewById(R.id.webview_detail);
		// Links clicked inside the description load in this same WebView. Returning true marks the
		// load as handled here.
		webview_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});
		WebSettings webSettings = webview_detail.getSettings();
		// JavaScript is off and file access is on. Description text is drawn smaller than the
		// default.
		webSettings.setJavaScriptEnabled(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		listview = (BaseListView) findViewById(R.id.listview);

		// The booking bar and comment block stay hidden until a reply with isCheck true shows
		// them.
		findViewById(R.id.rl_submit).setVisibility(View.GONE);
		findViewById(R.id.ll_conmment).setVisibility(View.GONE);
		
	}

	@Override
	protected void initData() {
		adapter = new CommodityCommentAdapter(context, ccblist);
		listview.setAdapter(adapter);
		// showProgress runs here and again at the start of getCommodityTask. Each callback calls
		// hideProgress once.
		showProgress();
		getCommodityTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_address:
			// The address goes into an intent URI for one map app's package. If that app is
			// missing, startActivity throws ActivityNotFoundException, which shows the install
			// prompt. A malformed URI is only logged.
			if (gcb != null && !TextUtils.isEmpty(gcb.address)) {
				try {
					String uri = "intent://map/geocoder?address=" + Uri.encode(gcb.address) +"&src=智慧万安#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
					intent = Intent.parseUri(uri, 0);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "请安装百度地图", Toast.LENGTH_SHORT).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_phone:
			if (gcb != null && !TextUtils.isEmpty(gcb.phone)) {
				// ACTION_CALL starts the call directly instead of opening the dialer. On Android
				// this needs the CALL_PHONE permission.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + gcb.phone));
				startActivity(intent);
			}
			break;
		case R.id.lin_comment:
		case R.id.lin_more:
			// 详情未加载完成时不跳转
			if (gcb != null) {
				// Passes the id from the parsed reply, not the id extra this screen was opened
				// with.
				intent = new Intent(context, CompanyCommentActivity.class);
				intent.putExtra("id", gcb.id);
				startActivity(intent);
			}
			break;
		case R.id.rl_submit://预定
			// Opens the booking screen only when isLogin returns true, and passes the parsed
			// detail under the key lsb.
			if (isLogin()) {
				intent = new Intent(context, ReserveActivity.class);
				intent.putExtra("lsb", gcb);
				startActivity(intent);
			}
			break;
		case R.id.btn_left:
			CompanyDetailActivity.this.onBackPressed();
			break;
		}
	}

	private void getCommodityTask() {
		showProgress();
		// The request body holds only the id from the launching intent.
		requesParam = new HashMap<String, String>();
		requesParam.put("id", id);
		// 商家详情链接复用
		String url = "app/oto/otoShopDetail.do";
		// For example, flag 2 posts to the hot-spots query. Any flag other than 1 or 2 falls back
		// to the shop detail path.
		if(flag == 1){//代办
			url = "app/agency/queryAgencyById.do";
		} else if(flag == 2){
			url = "app/hotSpots/queryHotSpotsById.do";
		}
		// Passing TAG as the last argument is what lets onDestroy cancel this request.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/" + url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// Errors whose message is exactly "Socket closed" show no toast. Any other
						// error shows the network error, including a null exception or a null
						// message.
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("Socket closed")) {
							ToastShow.getInstance(context).show(
									R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetCommodityTask(response);
					}
				}, requesParam, TAG);
	}

	protected void dealGetCommodityTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// A missing status reads as 0, so the reply takes the else branch and toasts
			// showMessage.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {// 成功
				String data = obj.optString("data");
				Gson gson = new Gson();
				// The TypeToken names a plain class, so Gson parses the data string as a single
				// object.
				Type listtype = new TypeToken<NewGroupCommodityBean>() {}.getType();
				gcb = gson.fromJson(data, listtype);
				// If the data payload parses to null, the screen stays unfilled. The progress
				// indicator was already hidden by the caller.
				if (gcb == null) return;
				setText(R.id.tv_title, gcb.shopName);
				tv_name.setText(gcb.shopName);
				// A null score is written back as "0". It then shows as 0 points and all five
				// stars use the classify17 drawable.
				if (gcb.score == null) {
					gcb.score = "0";
				}
				tv_score.setText(gcb.score + "分");
				tv_address.setText(gcb.address);
				tv_phone.setText("电　　话：" + gcb.phone);
				tv_comment_count.setText("(" + gcb.commentCount + "条)");
				// Example: a score of "3.8" becomes 3, so the first three stars use classify16 and
				// the last two use classify17. A score of 0, a negative number, one above 5, or
				// unparseable text all take the default case.
				switch (parseScore(gcb.score)) {
				case 1:
					img_star1.setImageResource(R.drawable.classify16);
					img_star2.setImageResource(R.drawable.classify17);
					img_star3.setImageResource(R.drawable.classify17);
					img_star4.setImageResource(R.drawable.classify17);
					img_star5.setImageResource(R.drawable.classify17);
					break;
				case 2:
					img_star1.setImageResource(R.drawable.classify16);
					img_star2.setImageResource(R.drawable.classify16);
					img_star3.setImageResource(R.drawable.classify17);
					img_star4.setImageResource(R.drawable.classify17);
					img_star5.setImageResource(R.drawable.classify17);
					break;
				case 3:
					img_star1.setImageResource(R.drawable.classify16);
					img_star2.setImageResource(R.drawable.classify16);
					img_star3.setImageResource(R.drawable.classify16);
					img_star4.setImageResource(R.drawable.classify17);
					img_star5.setImageResource(R.drawable.classify17);
					break;
				case 4:
					img_star1.setImageResource(R.drawable.classify16);
					img_star2.setImageResource(R.drawable.classify16);
					img_star3.setImageResource(R.drawable.classify16);
					img_star4.setImageResource(R.drawable.classify16);
					img_star5.setImageResource(R.drawable.classify17);
					break;
				case 5:
					img_star1.setImageResource(R.drawable.classify16);
					img_star2.setImageResource(R.drawable.classify16);
					img_star3.setImageResource(R.drawable.classify16);
					img_star4.setImageResource(R.drawable.classify16);
					img_star5.setImageResource(R.drawable.classify16);
					break;
				default:
					img_star1.setImageResource(R.drawable.classify17);
					img_star2.setImageResource(R.drawable.classify17);
					img_star3.setImageResource(R.drawable.classify17);
					img_star4.setImageResource(R.drawable.classify17);
					img_star5.setImageResource(R.drawable.classify17);
					break;
				}
				// With a null base URL, relative links and images in the description have no base
				// to resolve against.
				webview_detail.loadDataWithBaseURL(null, htmlHead + gcb.description, "text/html", "UTF-8", null);
				Glide.with(context).load(gcb.resUrl)
									.placeholder(R.drawable.icon_loading)
									.error(R.drawable.icon_loading)
									.into(img_head);
				// The list is replaced in place and the adapter is notified afterwards, so the
				// view never reads a stale count.
				ccblist.clear();
				ccblist.addAll(gcb.comment);
				// With no comments, the hint row shows and the more link is hidden. Otherwise the
				// reverse.
				if (ccblist.size() == 0) {
					lin_cmment_hit.setVisibility(View.VISIBLE);
					lin_more.setVisibility(View.GONE);
				} else {
					lin_cmment_hit.setVisibility(View.GONE);
					lin_more.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				// isCheck switches the booking bar and the comment block together.
				if (gcb.isCheck) {
					findViewById(R.id.rl_submit).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_conmment).setVisibility(View.VISIBLE);	
				}else{
					findViewById(R.id.rl_submit).setVisibility(View.GONE);
					findViewById(R.id.ll_conmment).setVisibility(View.GONE);
				}
			} else {
				// When status is not 1, the server's showMessage text is shown as the toast.
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Thrown when the reply is not a JSON object or its status cannot be read. The user
			// sees the JSON error text.
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	private static int parseScore(String score) {
		try {
			// The cast truncates toward zero, so "4.9" gives 4 and "-0.5" gives 0. Text that is
			// not a number returns 0. Null never reaches here, because the caller first replaces
			// it with "0".
			return (int) Double.parseDouble(score);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still posted under TAG when the screen is destroyed.
		httpManager.cancel(TAG);
	}
}

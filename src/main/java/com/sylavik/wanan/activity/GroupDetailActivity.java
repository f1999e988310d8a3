/*
 * Shows the detail page of one group-buy item whose id arrives as the "id" intent extra. onCreate
 * binds the views, and initData attaches the comment adapter and starts an async POST. The reply
 * is parsed into gcb, which fills the text fields, star images, two WebViews, the head image and
 * the shared comment list. Every click branch except back checks gcb first, so comment, buy, call
 * and collect do nothing until a detail response has succeeded. Both requests carry TAG as their
 * tag so that onDestroy can cancel them together.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.graphics.Paint;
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.CommodityCommentAdapter;
import com.sylavik.wanan.bean.CommodityCommentBean;
import com.sylavik.wanan.bean.GroupCommodityBean;
import com.sylavik.wanan.bean.ShopCarCommodityBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.DoubleUtil;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Serves both as the log tag and as the request tag passed to postAsyn and cancel, so any new
	 * request must reuse it to be cancelled in onDestroy.
	 */
	private static final String TAG = GroupDetailActivity.class.getSimpleName();
	/**
	 * Collect toggle; its icon shows classify82_2 or classify29, first from gcb.flag and later
	 * from the collect reply's message.
	 */
	private ImageButton btn_right;
	/**
	 * 主体详情
	 */
	private WebView webview_detail;
	/**
	 * 规则说明
	 */
	private WebView webview_role;
	private CommodityCommentAdapter adapter;
	/**
	 * Goods id sent as "goodsId"; it stays null if the launching intent has no "id" extra.
	 */
	private String id;
	private ImageView img_head;
	private ImageView img_star1;
	private ImageView img_star2;
	private ImageView img_star3;
	private ImageView img_star4;
	private ImageView img_star5;
	private TextView tv_price;
	private TextView tv_oldprice;
	private TextView tv_name;
	private TextView tv_address;
	private TextView tv_phone;
	private TextView tv_comment_count;
	private TextView tv_score;
	private TextView tv_label;
	/**
	 * Backing list handed to the adapter once; it is refilled in place, never replaced, so the
	 * adapter keeps seeing the same instance.
	 */
	private List<CommodityCommentBean> ccblist = new ArrayList<CommodityCommentBean>();
	private BaseListView listview;
	private LinearLayout lin_cmment_hit;
	/**
	 * Null until a detail response with status 1 parses to a bean; click handlers read their ids,
	 * prices and phone from it.
	 */
	private GroupCommodityBean gcb;
	private LinearLayout lin_comment;
	/**
	 * Prepended to detailDesc and notice so each HTML fragment renders as UTF-8 with a
	 * device-width, non-zoomable viewport and with phone-number detection turned off.
	 */
	private String htmlHead = "<meta http-equiv=\"Content-Type\" "
			+ "content=\"textml; charset=UTF-8\"><meta "
			+ "charset=\"utf-8\"><meta name=\"viewport\" "
			+ "content=\"width=100%, initial-scale=1.0, "
			+ "user-scalable=no\"><meta "
			+ "content=\"telephone=no\" name=\"format-detection\"><meta "
			+ "http-equiv=\"X-UA-Compatible\" "
			+ "content=\"IE=Edge,chrome=1\">";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		setContentView(R.layout.activity_group_detail);
		// Must be assigned before initData, because getCommodityTask posts through it straight
		// away.
		httpManager = OkHttpClientManager.getInstance(context);
		// initView has to run first, since initData binds the adapter to listview.
		initView();
		initData();
	}

	@Override
	protected void initView()
	{
		setText(R.id.tv_title, "团购详情");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_submit, this);
		setOnClick(R.id.btn_phone, this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setImageResource(R.drawable.classify29);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_oldprice = (TextView) findViewById(R.id.tv_oldprice);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_name = (TextView) findViewById(R.id.tv_name);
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
		lin_comment.setOnClickListener(this);

		webview_detail = (WebView) findViewById(R.id.webview_detail);
		// Keeps link navigation inside this WebView; returning true tells the WebView that the
		// client has handled the URL.
		webview_detail.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});

		WebSettings webSettings = webview_detail.getSettings();
		// Wide viewport lets the viewport meta in htmlHead take effect; script, file access and
		// password saving are switched off.
		webSettings.setJavaScriptEnabled(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		webview_role = (WebView) findViewById(R.id.webview_role);
		webview_role.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});
		// Same configuration as the detail view, applied to the rules view.
		WebSettings webSettings2 = webview_role.getSettings();
		webSettings2.setJavaScriptEnabled(false);
		webSettings2.setUseWideViewPort(true);
		webSettings2.setSavePassword(false);
		webSettings2.setAllowFileAccess(false);
		webSettings2.setBuiltInZoomControls(false);
		webSettings2.setAppCacheEnabled(false);
		webSettings2.setTextSize(WebSettings.TextSize.SMALLER);

		webview_role = (WebView) findViewById(R.id.webview_role);
		listview = (BaseListView) findViewById(R.id.listview);
	}

	@Override
	protected void initData()
	{
		// The adapter is attached before the request, so the response only has to refill ccblist
		// and notify.
		adapter = new CommodityCommentAdapter(context, ccblist);
		listview.setAdapter(adapter);
		showProgress();
		getCommodityTask();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 点击评价跳转评价列表
		case R.id.lin_comment:
			if (gcb == null)
			{
				break;
			}
			// Passes the item's mdf, not its id, to the comment list screen.
			intent = new Intent(context, GroupCommentActivity.class);
			intent.putExtra("mdf", gcb.mdf);
			startActivity(intent);
			break;
		// 返回键
		case R.id.btn_left:
			onBackPressed();
			break;
		// 标记收藏
		case R.id.btn_right:
			// 判断是否登录
			if (gcb != null && isLogin())
			{
				collectTask();
			}
			break;
		// 立即购买
		case R.id.btn_submit:
			if (gcb == null)
			{
				break;
			}
			// Builds a single cart line from the item: quantity 1, with main and sub mdf both set
			// to gcb.mdf and the price parsed from its string, e.g. "29.90" gives 29.9.
			ShopCarCommodityBean sccb = new ShopCarCommodityBean();
			sccb.companyId = gcb.companyId;
			sccb.companyName = gcb.shopName;
			sccb.goodsId = gcb.id;
			sccb.mainGoodsMdf = gcb.mdf;
			sccb.subGoodsMdf = gcb.mdf;
			sccb.img = gcb.imgUrl;
			sccb.quantity = 1;
			sccb.goodsName = gcb.goodsName;
			sccb.goodsprice = Double.parseDouble(gcb.price);
			List<ShopCarCommodityBean> sccblist = new ArrayList<ShopCarCommodityBean>();
			sccblist.add(sccb);
			// The pay screen is started without extras, so this one-item list travels only through
			// the static holder in Constant.
			Constant.setSccblist(sccblist);
			intent = new Intent(context, PayGroupActivity.class);
			startActivity(intent);
			break;
		// 点击联系商家拨打电话
		case R.id.btn_phone:
			if (gcb != null && !TextUtils.isEmpty(gcb.phone))
			{
				// ACTION_CALL dials the number directly instead of only opening the dialer.
				intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + gcb.phone));
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 获取商品详细信息
	 */
	private void getCommodityTask()
	{
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("goodsId", id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/getGoodsDetail.do",
				new OkHttpClientManager.ResultCallback<String>()
		{

			@Override
			public void onError(Request request, Exception e)
			{
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// The network-error toast is skipped only when the message is exactly "Socket
				// closed"; any other message, including a null one, shows net_error.
				if (e == null
						|| e.getMessage() == null
						|| !e.getMessage().equals("Socket closed"))
				{
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response)
			{
				LogUtil.e(TAG, response);
				hideProgress();
				dealGetCommodityTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * A status of 1 means success; optInt yields 0 when "status" is absent, so such replies fall
	 * to the else branch and toast showMessage. JSONException can come only from parsing the outer
	 * object.
	 */
	protected void dealGetCommodityTask(String response)
	{
		try
		{
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1)
			{
				String data = obj.optString("data");
				Gson gson = new Gson();
				// "data" holds one object, not a list; if it parses to null the method returns
				// early and every view keeps its previous content.
				Type listtype = new TypeToken<GroupCommodityBean>()
				{
				}.getType();
				gcb = gson.fromJson(data, listtype);
				if (gcb == null) return;
				// A flag of "1" marks the item as already collected and picks the collected icon.
				if (gcb.flag.equals("1"))
				{
					btn_right.setImageResource(R.drawable.classify82_2);
				} else
				{
					btn_right.setImageResource(R.drawable.classify29);
				}
				tv_name.setText(gcb.shopName);
				tv_label.setText(gcb.intro);
				// The current price goes through DoubleUtil.formatPrice, while the old price is
				// shown raw and struck through.
				tv_price.setText("￥" + DoubleUtil.formatPrice(gcb.price));
				tv_oldprice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				tv_oldprice.getPaint().setAntiAlias(true);
				tv_oldprice.setText("￥" + gcb.shopPrice);
				tv_score.setText(gcb.score + "分");
				tv_address.setText(gcb.shopAddress);
				tv_phone.setText("联系电话：" + gcb.phone);
				tv_comment_count.setText("(" + gcb.commentCount + ")");
				// Stars fill from the left with classify16 and the rest get classify17; e.g. a
				// score of "3.8" truncates to 3, giving three filled and two empty. Any value
				// outside 1..5, including 0 from an unparseable score, shows all five empty.
				switch (parseScore(gcb.score))
				{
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

				// A null base URL means the fragment has no origin, so relative links in it do not
				// resolve against the server.
				webview_detail.loadDataWithBaseURL(null, htmlHead
						+ gcb.detailDesc,
						"text/html",
						"UTF-8",
						null);
				webview_role.loadDataWithBaseURL(null, htmlHead + gcb.notice,
						"text/html",
						"UTF-8", null);

				// icon_loading is shown both while resUrl loads and when the load fails.
				Glide.with(context).load(gcb.resUrl).placeholder(
						R.drawable.icon_loading).error(R.drawable.icon_loading)
						.into(img_head);
				// Clear plus addAll keeps the adapter's list instance. The hint row is visible
				// only when the reply has no good comments.
				ccblist.clear();
				ccblist.addAll(gcb.goodComments);
				if (ccblist.size() == 0)
				{
					lin_cmment_hit.setVisibility(View.VISIBLE);
				} else
				{
					lin_cmment_hit.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			} else
			{
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * Turns a score string into a whole star count, e.g. "4.9" becomes 4 and "-0.5" becomes 0
	 * through truncation toward zero. Null or non-numeric input returns 0, which falls to the
	 * all-empty default.
	 */
	private static int parseScore(String score)
	{
		if (score == null)
		{
			return 0;
		}
		try
		{
			return (int) Double.parseDouble(score);
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * 收藏、取消收藏
	 */
	private void collectTask()
	{
		// One endpoint both collects and uncollects; collectType "80" is sent as a fixed value
		// with the item's id as linkId.
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("linkId", gcb.id);
		requesParam.put("collectType", "80");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/collection/collect.do",
				new OkHttpClientManager.ResultCallback<String>()
		{

			@Override
			public void onError(Request request, Exception e)
			{
				LogUtil.e(TAG, e.getMessage());
				e.printStackTrace();

				hideProgress();
				if (e == null
						|| e.getMessage() == null
						|| !e.getMessage().equals("Socket closed"))
				{
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response)
			{
				LogUtil.e(TAG, response);
				hideProgress();
				dealCollectTask(response);
			}
		}, requesParam, TAG);
	}

	/**
	 * 处理收藏、取消收藏的结果
	 */
	private void dealCollectTask(String content)
	{
		try
		{
			JSONObject obj = new JSONObject(content);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1)
			{
				ToastShow.getInstance(context).show(message);
				// Only this exact success text sets the collected icon; any other status-1
				// message, such as the one for removal, restores classify29.
				if (message.equals("收藏成功"))
				{
					btn_right.setImageResource(R.drawable.classify82_2);
				} else
				{
					btn_right.setImageResource(R.drawable.classify29);
				}
			} else
			{
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels every request still pending under TAG, whether a detail fetch or a collect call.
		httpManager.cancel(TAG);
	}
}

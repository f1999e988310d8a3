/*
 * Shows one shop's details fetched from the server by the id passed in the launching intent, and
 * offers reservation, calling, map lookup and commenting from there. onCreate wires the views,
 * then initData starts the detail request, whose reply goes to dealGetLifeShopDetailTask. That
 * method parses the shop into lsb and fills the name, star rating, contact fields, HTML
 * description, comment list and image carousel. The click handlers only act once lsb has been set
 * by a successful reply, so taps before then do nothing. The carousel and its dot indicators share
 * imgAddList and dotList, which the page-change listener keeps in step.
 */
package com.sylavik.wanan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.adapter.LifeShopCommentAdapter;
import com.sylavik.wanan.bean.LifeShopBean;
import com.sylavik.wanan.bean.LifeShopCommentBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeShopDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = LifeShopDetailActivity.class.getSimpleName();
	private TextView tv_shopname, tv_score, tv_name, tv_address, tv_time,
			tv_comment_count, btn_submit, btn_right;
	private ImageView img_star1, img_star2, img_star3, img_star4, img_star5,
			btn_phone, btn_address;
	private WebView webview;
	private ListView listview;
	private AutoScrollViewPager auto_pager;
	private ImagePagerAdapter imageAdapter;
	private LifeShopCommentAdapter adapter;
	private LinearLayout lin_dot, lin_cmment_hit, lin_comment;
	private RelativeLayout rel_img;
	/**
	 * Parsed shop from the detail reply; stays null until a reply with status 1 arrives, and every
	 * click handler checks it first.
	 */
	private LifeShopBean lsb;
	private String id;
	/**
	 * Comment rows for the list view; the adapter is built with this same list object, so it is
	 * refilled in place rather than replaced.
	 */
	private List<LifeShopCommentBean> ccblist = new ArrayList<LifeShopCommentBean>();
	/**
	 * Image URLs split from lsb.resUrl, one per carousel page; its size is used as the modulus
	 * that maps pager positions back to images.
	 */
	private List<String> imgAddList = new ArrayList<String>();
	/**
	 * One indicator dot per image, in the same order as imgAddList.
	 */
	private List<ImageView> dotList = new ArrayList<ImageView>();
	/**
	 * Meta tags put in front of the shop description so the WebView renders it as UTF-8 at screen
	 * width without user zoom.
	 */
	private String htmlHead = "<meta http-equiv=\"Content-Type\" content=\"textml; charset=UTF-8\">"
			+ "<meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=100%, initial-scale=1.0, user-scalable=no\">"
			+ "<meta content=\"telephone=no\" name=\"format-detection\">"
			+ "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge,chrome=1\">";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_shop_detail);
		// Shop id sent as the "id" request parameter; the detail request depends on it.
		id = getIntent().getStringExtra("id");
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "商户详情");
		setOnClick(R.id.btn_left, this);

		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		// Sizes the carousel to full screen width with a 2:1 aspect, e.g. a 1080-pixel screen
		// gives a 1080 by 540 pager.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager
				.getLayoutParams();
		p.width = Save_Value_Static.mScreenWidth;
		p.height = Save_Value_Static.mScreenWidth / 2;
		auto_pager.setLayoutParams(p);

		lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
		rel_img = (RelativeLayout) findViewById(R.id.rel_img);

		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);

		img_star1 = (ImageView) findViewById(R.id.img_star1);
		img_star2 = (ImageView) findViewById(R.id.img_star2);
		img_star3 = (ImageView) findViewById(R.id.img_star3);
		img_star4 = (ImageView) findViewById(R.id.img_star4);
		img_star5 = (ImageView) findViewById(R.id.img_star5);

		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_phone = (ImageView) findViewById(R.id.btn_phone);
		btn_address = (ImageView) findViewById(R.id.btn_address);
		btn_submit.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		btn_address.setOnClickListener(this);

		btn_right = (TextView) findViewById(R.id.btn_right2);
		btn_right.setOnClickListener(this);
		btn_right.setText("评论");
		btn_right.setVisibility(View.VISIBLE);

		lin_cmment_hit = (LinearLayout) findViewById(R.id.lin_cmment_hit);
		lin_comment = (LinearLayout) findViewById(R.id.lin_comment);
		lin_comment.setOnClickListener(this);

		webview = (WebView) findViewById(R.id.webview_detail);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initData() {
		// The adapter must exist before the request starts, since the response handler calls
		// notifyDataSetChanged on it.
		adapter = new LifeShopCommentAdapter(context, ccblist);
		listview.setAdapter(adapter);
		showProgress();
		getLifeShopDetailTask();
	}

	/**
	 * Must run only after imgAddList is filled; the caller invokes it only when at least one image
	 * URL was parsed.
	 */
	private void initViewPager() {
		new ImageView(context);
		imageAdapter = new ImagePagerAdapter(context, imgAddList,
				R.drawable.icon_loading, new PagerClickCallback() {

					@Override
					public void onClick(int position) {
						if (lsb != null && !TextUtils.isEmpty(lsb.resUrl)) {
							Intent intent = new Intent(context,
									MyImagePreviewActivity.class);
							// With the infinite loop on, positions can run past the list size, so
							// the modulus maps them back, e.g. position 7 with 3 images opens
							// image 1.
							intent.putExtra("position", position
									% imgAddList.size());
							intent.putExtra("img", lsb.resUrl);
							startActivity(intent);
						}
					}
				}).setInfiniteLoop(true);
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Start Auto Scroll, 5 seconds as interval
		auto_pager.setInterval(5000);
		auto_pager.startAutoScroll();
		auto_pager.setAutoScrollDurationFactor(5);
		auto_pager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_submit:
			if (lsb != null) {
				// Passes the whole parsed shop as a Serializable under "lsb", which the
				// reservation screen reads back from its extras.
				intent = new Intent(context, LifeShopReserveActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("lsb", lsb);
				intent.putExtras(b);
				startActivity(intent);
			}
			break;

		case R.id.btn_phone:
			if (lsb != null && !TextUtils.isEmpty(lsb.phone)) {
				// ACTION_CALL places the call directly using the tel: URI rather than opening the
				// dialer.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ lsb.phone));
				startActivity(intent);
			}
			break;
		case R.id.btn_address:
			if (lsb != null && !TextUtils.isEmpty(lsb.address)) {
				try {
					// The address is URI-encoded so spaces and non-ASCII text survive inside the
					// intent URI query.
					String uri = "intent://map/geocoder?address=" + Uri.encode(lsb.address) +"&src=智慧万安#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
					intent = Intent.parseUri(uri, 0);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "请安装百度地图", Toast.LENGTH_SHORT).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_right2:
			if (lsb != null) {
				intent = new Intent(context, OrderCommentSubmitActivity.class);
				intent.putExtra("isShop", true);
				intent.putExtra("goodsMdf", lsb.mdf);
				startActivity(intent);
			}
			break;
		case R.id.lin_comment:
			if (lsb != null) {
				intent = new Intent(context, LifeShopCommentActivity.class);
				intent.putExtra("mdf", lsb.mdf);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/* 获取商家详情 */
	private void getLifeShopDetailTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("id", id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/oto/otoShopDetail.do",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// An error whose message is exactly "Socket closed" ends silently after
						// hiding the progress; any other error shows the network-error toast.
						if (e != null && e.getMessage() != null
								&& e.getMessage().equals("Socket closed"))
							return;
						ToastShow.getInstance(context).show(R.string.net_error);
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetLifeShopDetailTask(response);
					}
				}, requesParam, TAG);
	}

	/**
	 * Only status 1 fills the screen; any other status just shows showMessage as a toast, and
	 * unparsable JSON shows the json_error toast.
	 */
	protected void dealGetLifeShopDetailTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<LifeShopBean>() {
				}.getType();

				// The "data" field holds the shop as a JSON string; if Gson yields null the screen
				// is left unchanged.
				lsb = gson.fromJson(data, listtype);
				if (lsb == null) return;
				tv_shopname.setText(lsb.shopName);

				// An empty score becomes "0", so the label reads "0分" and every star gets the
				// second drawable.
				if (TextUtils.isEmpty(lsb.score)) {
					lsb.score = "0";
				}
				// Score is truncated to a whole star count, e.g. "4.6" gives 4: stars one to four
				// get classify16 and star five classify17; counts outside 1 to 5 fall to the
				// default.
				switch (parseScore(lsb.score)) {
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

				tv_score.setText(lsb.score + "分");
				tv_name.setText("联系人：" + lsb.contentMan);
				tv_address.setText("地    址：" + lsb.address);
				tv_time.setText(lsb.busStartTime + "-" + lsb.busEndTime);
				tv_comment_count.setText("(" + lsb.commentCount + ")");

				webview.loadDataWithBaseURL(null, htmlHead + lsb.description,
						"text/html", "UTF-8", null);

				ccblist.clear();
				// After the list is refilled, the no-comment hint shows only when the list is
				// empty.
				ccblist.addAll(lsb.comment);

				if (ccblist.size() == 0)
					lin_cmment_hit.setVisibility(View.VISIBLE);
				else
					lin_cmment_hit.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();

				// resUrl is a comma-separated list, e.g. "a.jpg,b.jpg" gives two pages and two
				// dots; a null resUrl gives none.
				String[] imgs = lsb.resUrl == null ? new String[0] : lsb.resUrl.split(",");
				for (int i = 0; i < imgs.length; i++) {
					imgAddList.add(i, imgs[i]);
					ImageView img = new ImageView(context);
					img.setPadding(5, 0, 5, 0);
					img.setImageResource(R.drawable.tb1);
					lin_dot.addView(img);
					dotList.add(img);
				}
				if (imgAddList.size() == 1) {
					// 只有一张的时候不可以滑动
					auto_pager.setNoScroll(true);
				}
				// The first dot starts highlighted; with a single image auto-scroll is stopped and
				// the dots hidden, and with no images the whole image area is hidden.
				if(dotList.size()>0){
					dotList.get(0).setImageResource(R.drawable.tb2);
					rel_img.setVisibility(View.VISIBLE);
					if(dotList.size()>1){
						auto_pager.startAutoScroll();
					}else{
						auto_pager.stopAutoScroll();
						lin_dot.setVisibility(View.GONE);
					}
				}else{
					rel_img.setVisibility(View.GONE);
				}

				if (imgAddList.size() > 0) {
					initViewPager();
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	/**
	 * Non-numeric text returns 0, which selects the all-empty default star row.
	 */
	private static int parseScore(String score) {
		try {
			return (int) Double.parseDouble(score);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		// 取消整个Activity 的网络连接
		httpManager.cancel(TAG);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// A comma in resUrl means more than one image, the only case in which scrolling was
		// started.
		if (lsb!=null&&lsb.resUrl != null && lsb.resUrl.contains(",")) {
			auto_pager.stopAutoScroll();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (imgAddList.size()>1) {
			// Restarts scrolling only when there are at least two images.
			auto_pager.startAutoScroll(1000);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights only the dot for the selected image, e.g. position 5 with 3 images
			// highlights dot 2 and clears the others.
			for (int i = 0; i < dotList.size(); i++) {
				if (position % imgAddList.size() == i) {
					dotList.get(i).setImageResource(R.drawable.tb2);
				} else {
					dotList.get(i).setImageResource(R.drawable.tb1);
				}
			}
		}
	}
}

/*
 * Shows a single shop, identified by the intent's "id" extra, as three tabs inside layout_main,
 * with a top-right button that toggles the shop in the user's collection. onCreate reads the id
 * and wires the views, then getCommpanyTask posts it and dealGetCommpanyTask parses the reply into
 * a CompanyBean. That bean sets the collect icon and builds the home fragment, which is stored in
 * slot 0. Tab changes reuse cached fragments and create the goods and news ones on first
 * selection, so the home tab has nothing to show until the shop data arrives. doCollectTask posts
 * the toggle, and dealCollectTask updates the icon and the cached bean.
 */
package com.sylavik.wanan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.CompanyBean;
import com.sylavik.wanan.fragment.BaseFragment;
import com.sylavik.wanan.fragment.ShopFragment1;
import com.sylavik.wanan.fragment.ShopFragment2;
import com.sylavik.wanan.fragment.ShopFragment4;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.ToastShow;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopHolderActivity extends BaseFramgentActivity implements
		View.OnClickListener {
	/**
	 * TAG also tags both requests so onDestroy can cancel them.
	 */
	private final String TAG = ShopHolderActivity.class.getSimpleName();
	private ImageButton btn_right;
	/**
	 * Shop id from the intent, sent as shopId for the shop data and as linkId for collecting.
	 */
	private String id;

	/**
	 * Parsed shop data; it stays null until the shop request succeeds.
	 */
	private CompanyBean cb;
	/**
	 * The tabs btn1, btn2 and btn4: the shop's home (slot 0, once the shop has loaded), its goods (1) and its
	 * news (3).
	 */
	private BaseFragment[] fragmentArray = new BaseFragment[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpManager = OkHttpClientManager.getInstance(context);
		setContentView(R.layout.activity_shop_main);
		id = getIntent().getStringExtra("id");
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("店铺详情");
		btn_right.setImageResource(R.drawable.classify29);
		((RadioGroup) findViewById(R.id.radio_menu)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps btn2 to slot 1, btn4 to slot 3 and any other id to 0, so slot 2 is never
				// used; checking btn4, for example, gives 3 and creates ShopFragment4 only the
				// first time.
				int i = checkedId == R.id.btn2 ? 1 : checkedId == R.id.btn4 ? 3 : 0;
				if (fragmentArray[i] == null && i != 0) {
					fragmentArray[i] = i == 1 ? new ShopFragment2(id) : new ShopFragment4(id);
				}
				// Slot 0 stays null until the shop data has been parsed, so picking the home tab
				// early changes nothing.
				if (fragmentArray[i] != null) {
					fm = getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.layout_main, fragmentArray[i], fragmentArray[i].getTag());
					ft.commit();
				}
			}
		});
	}

	@Override
	protected void initData() {
		// The collect icon and the home fragment both depend on this request; the other tabs only
		// need the id.
		getCommpanyTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			// Tapping before the shop data arrives can still send the request; dealCollectTask
			// then updates only the icon.
			doCollectTask();
			break;
		default:
			break;
		}
	}

	/**
	 * 获得商铺首页数据
	 */
	private void getCommpanyTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("shopId", id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/company/companyIndex.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (null != e && null != e.getMessage()
								&& e.getMessage().equals("Socket closed")) {
						} else {
							ToastShow.getInstance(context).show(
									R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetCommpanyTask(response);
					}

				}, requesParam, TAG);
	}

	/**
	 * 处理商铺首页数据
	 */
	protected void dealGetCommpanyTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<CompanyBean>() {
				}.getType();
				// A null result from Gson returns early, so no icon change happens and no home
				// fragment is built.
				cb = gson.fromJson(data, listtype);
				if (cb == null) return;
				// A null or "0" isCollect shows the plain icon and "1" the collected one; any
				// other value keeps the icon set in initView.
				if (cb.isCollect == null || cb.isCollect.equals("0")) {
					btn_right.setImageResource(R.drawable.classify29);
				} else {
					if (cb.isCollect.equals("1")) {
						btn_right.setImageResource(R.drawable.classify82_2);
					}
				}
				// The new home fragment replaces whatever fragment layout_main holds when the
				// reply arrives.
				ShopFragment1 fragment = new ShopFragment1(id, cb);
				fragmentArray[0] = fragment;
				fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				ft.replace(R.id.layout_main, fragmentArray[0],
						fragmentArray[0].getTag());
				ft.commit();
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
		httpManager.cancel(TAG);
		super.onDestroy();
	}

	/**
	 * 收藏与取消收藏
	 */
	private void doCollectTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("linkId", id);
		// collectType is sent as a fixed value alongside the shop id.
		requesParam.put("collectType", "60");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/collection/collect.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						e.printStackTrace();
						hideProgress();
						if (null != e && null != e.getMessage()
								&& e.getMessage().equals("Socket closed")) {
						} else {
							ToastShow.getInstance(context).show(
									R.string.net_error);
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

	/**
	 * 处理 收藏与取消收藏
	 */
	private void dealCollectTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				// The new state is read from the message text: only the exact success message
				// counts as collected, and any other status-1 message is taken as uncollected.
				if (message.equals("收藏成功")) {
					btn_right.setImageResource(R.drawable.classify82_2);
					// cb can still be null if this reply comes before the shop data, so only the
					// icon changes then.
					if (cb != null) {
						cb.isCollect = "1";
					}
				} else {
					btn_right.setImageResource(R.drawable.classify29);
					if (cb != null) {
						cb.isCollect = "0";
					}
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

}

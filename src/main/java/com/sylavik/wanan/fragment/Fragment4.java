/*
 * Shows the signed-in user's profile page, with their name, a round avatar and a grid of menu
 * entries that each open a screen. In initData, and on each later refresh, user info is requested
 * from the server and parsed with Gson into a UserInfoBean. The result is displayed, and the
 * avatar URL, nickname and score are cached in preferences. onResume redraws the name from those
 * cached values and leaves the screen when no uid is stored. Requests are tagged with TAG and
 * cancelled in onDestroy.
 */
package com.sylavik.wanan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.MyCollectActivity;
import com.sylavik.wanan.activity.MyCommentActivity;
import com.sylavik.wanan.activity.MyOrderActivity;
import com.sylavik.wanan.activity.ScoreShopScoreRecordActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.activity.UserInfoEditActivity;
import com.sylavik.wanan.activitynew.NewMyReserveListActivity;
import com.sylavik.wanan.activitynew.PersonalMoreActivity;
import com.sylavik.wanan.adapter.MenuF4Adapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.UserInfoBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.BaseGridView;
import com.sylavik.wanan.weight.GlideRoundTransform;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment4 extends BaseFragment implements View.OnClickListener {

	private String TAG = Fragment4.class.getSimpleName();

	private ImageButton btn_right;
	private TextView tv_name;
	private BaseGridView gridview_menu;
	private ImageView img_head;
	private LinearLayout btn_mark;
	private MenuF4Adapter menuAdapter;

	private UserInfoBean uib;
	/**
	 * Set only after initData's own first fetch, so refresh does nothing until then and never
	 * triggers a second early request.
	 */
	private boolean isInit = false;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment3, null);

		httpManager = OkHttpClientManager.getInstance(context);

		view.findViewById(R.id.btn_left).setVisibility(View.GONE);
		btn_right = (ImageButton) view.findViewById(R.id.btn_right1);
		btn_right.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_title1)).setText("我的");
		img_head = (ImageView) view.findViewById(R.id.img_head);
		img_head.setOnClickListener(this);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		btn_mark = (LinearLayout) view.findViewById(R.id.btn_mark);
		btn_mark.setOnClickListener(this);
		gridview_menu = (BaseGridView) view.findViewById(R.id.gridview_menu);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		menuAdapter = new MenuF4Adapter(context);
		gridview_menu.setAdapter(menuAdapter);

		gridview_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The grid position picks the screen to open, so this order must match the items
				// in MenuF4Adapter; positions beyond 5 do nothing.
				switch (position) {
					case 0:
						intent = new Intent(context, MyOrderActivity.class);
						startActivity(intent);
						break;
					case 1:
						intent = new Intent(context, MyCollectActivity.class);
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(context, NewMyReserveListActivity.class);
						startActivity(intent);
						break;
					case 3:
						intent = new Intent(context, ScoreShopScoreRecordActivity.class);
						startActivity(intent);
						break;
					case 4:
						intent = new Intent(context, MyCommentActivity.class);
						// The comments screen gets an explicit empty classifyId rather than no
						// extra.
						intent.putExtra("classifyId", "");
						startActivity(intent);
						break;
					case 5:
						intent = new Intent(context, PersonalMoreActivity.class);
						startActivity(intent);
						break;

					default:
						break;
				}
			}
		});
		getUserInfoTask();
		isInit = true;
	}

	@Override
	public void refresh(Bundle savedInstanceState) {
		if (isInit) {
			getUserInfoTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the name area or the avatar both open profile editing.
			case R.id.btn_mark:
				intent = new Intent(context, UserInfoEditActivity.class);
				startActivity(intent);
				break;
			case R.id.img_head:
				intent = new Intent(context, UserInfoEditActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_right1:
				// The message list opens as a web page: an AdsBean carries its URL and title to
				// SingleWebviewActivity as one extra.
				AdsBean adb = new AdsBean();
				intent = new Intent(context, SingleWebviewActivity.class);
				adb.url = "http://203.0.113.1/wisdomWanan/app/msg/msgList.do";
				adb.title = "站内消息";
				intent.putExtra("adb", adb);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	private void getUserInfoTask() {
		showProgress();
		// No parameters are sent; a fresh empty map still replaces the shared requesParam.
		requesParam = new HashMap<String, String>();

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/user/getUserInfo.do",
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
						dealGetUserInfoTask(response);
					}
				}, requesParam, TAG);
	}

	/**
	 * Returns true for null, empty or whitespace-only text, so "  " counts as empty, unlike
	 * TextUtils.isEmpty, which does not trim.
	 */
	private Boolean isEmpty(String str) {
		if (str == null) {
			return true;
		} else {
			if (str.trim().isEmpty()) {
				return true;
			} else {
				return false;
			}
		}
	}

	private void dealGetUserInfoTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");

			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<UserInfoBean>() {
				}.getType();
				uib = gson.fromJson(data, listtype);
				// A null parse result leaves the current name and avatar in place and writes no
				// preferences.
				if (uib == null) return;
				// The display name falls back from nickname to name to username; the first two are
				// skipped when blank, and username is shown as it is.
				if (!isEmpty(uib.nickname)) {
					tv_name.setText(uib.nickname);
				} else {
					if (!isEmpty(uib.name)) {
						tv_name.setText(uib.name);
					} else {
						tv_name.setText(uib.username);
					}
				}

				// Glide shows the default icon while loading and when head_img fails, and rounds
				// the image with GlideRoundTransform.
				Glide.with(context)
						.load(uib.head_img)
						.placeholder(R.drawable.default_user_icon)
						.error(R.drawable.default_user_icon)
						.transform(new GlideRoundTransform(context))
						.into(img_head);

				// Cached so onResume can show the name without the network; nick_name is stored
				// even when blank, which makes onResume fall back to user_name.
				PreferenceUtil.writeStr(context,
						"head_img_url", uib.head_img);
				PreferenceUtil.writeStr(context, "nick_name",
						uib.nickname);
				PreferenceUtil.writeInt(context, "user_score",
						uib.score);
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no stored uid, the screen is left through the hosting activity's back handling
		// instead of showing the profile.
		String uid = PreferenceUtil.readStr(context, "uid");
		if (TextUtils.isEmpty(uid)) {
			getActivity().onBackPressed();
		} else {
			try {
				// A blank cached nickname falls back to user_name; the catch also falls back to
				// user_name if reading or trimming the nickname throws.
				if (!PreferenceUtil.readStr(context, "nick_name")
						.trim().isEmpty()) {
					tv_name.setText(PreferenceUtil.readStr(context,
							"nick_name"));
				} else {
					tv_name.setText(PreferenceUtil.readStr(context,
							"user_name"));
				}
			} catch (Exception e) {
				tv_name.setText(PreferenceUtil.readStr(context,
						"user_name"));
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the requests posted with TAG before the base class tears down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

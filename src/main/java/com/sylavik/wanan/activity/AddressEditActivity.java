/*
 * Edits one receipt address, or creates one when the launch extras hold no "rab" bean. initView
 * fills the form from the bean. The area button starts a chain: getAreaTask fetches one level of
 * areas, dealGetAreaTask parses it, and ShowAddressDialog lets the user pick, which fetches the
 * next level until the third. The chosen area id lives in btn_address's tag; checkInput requires
 * it and doUploadAddressTask sends it as areaId. After a successful save or delete, a
 * "refresh_address" broadcast tells the list screen to reload, and this screen finishes.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.AddressBean;
import com.sylavik.wanan.bean.ReceiptAddressBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.MatchUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.wheel.ChannelPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址信息编辑
 */
public class AddressEditActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Passed as the tag of every postAsyn call, so onDestroy can ask the manager to cancel this
	 * screen's requests by the same value.
	 */
	private final String TAG = AddressEditActivity.class.getSimpleName();
	private EditText et_name;// 名字
	private TextView btn_right2;// 删除按钮
	private EditText et_phone;// 电话
	private TextView btn_address;// 地址
	private EditText et_address;// 详细地址
	private CheckBox check_defaut;// 是否是默认地址
	private LinearLayout lin_defaut;// 是否是默认地址
	private TextView btn_submit;// 提交数据
	/**
	 * Null in create mode: the list screen's add button passes an empty Bundle, so getExtras() is
	 * non-null but holds no "rab".
	 */
	private ReceiptAddressBean rab;// 地址
	private LinearLayout contianer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		httpManager = OkHttpClientManager.getInstance(context);
		rab = (ReceiptAddressBean) getIntent().getExtras().getSerializable(
				"rab");
		// initView reads rab to choose between create and edit mode, so the extra must be fetched
		// before it.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);

		btn_address = (TextView) findViewById(R.id.btn_address);
		btn_address.setOnClickListener(this);

		check_defaut = (CheckBox) findViewById(R.id.check_defaut);

		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		lin_defaut = (LinearLayout) findViewById(R.id.lin_defaut);
		contianer = (LinearLayout) findViewById(R.id.contianer);

		btn_right2 = (TextView) findViewById(R.id.btn_right2);
		if (rab == null) {
			setText(R.id.tv_title, "新建地址");
		} else {
			setText(R.id.tv_title, "编辑地址");
			// An address already marked default (isdefault 1) hides the toggle but keeps the box
			// checked, so every save of it sends isDefault "1".
			if (rab.isdefault == 1) {
				lin_defaut.setVisibility(View.GONE);
				check_defaut.setChecked(true);
			}
			et_name.setText(rab.name);
			et_phone.setText(rab.cellphone);
			et_address.setText(rab.address);
			btn_address.setText(rab.areaValue);
			// The tag carries the area id that gets submitted; the button text only shows the area
			// names.
			btn_address.setTag(rab.area);
			// Delete is wired only in edit mode, which is what lets doDeleteAddressTask read
			// rab.id.
			btn_right2.setOnClickListener(this);
			btn_right2.setText("删除");
			btn_right2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_address:
			// Level 0 with id "1" requests the first level of the area tree; each pick then
			// continues from the chosen id.
			getAreaTask(0, "1");
			break;
		case R.id.btn_submit:
			if (checkInput()) {
				doUploadAddressTask();
			}
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right2:
			doDeleteAddressTask();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the fields in order and toasts only the first problem; it returns true only when
	 * every check passes.
	 */
	private boolean checkInput() {
		boolean flag = false;
		if (TextUtils.isEmpty(et_name.getText())) {
			ToastShow.getInstance(context).show("请输入姓名");
		} else if (TextUtils.isEmpty(et_phone.getText().toString())) {
			ToastShow.getInstance(context).show("请输入手机号");
		} else if (!MatchUtil
				.regStr("^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$",
						et_phone.getText().toString())) {
			// Reached when the number fails the pattern: 11 digits starting with an allowed prefix
			// such as 13x, 147, 15x except 154, 18x or certain 17x. For example, 13812345678
			// passes and 14612345678 fails.
			ToastShow.getInstance(context).show("手机号格式错误");
		} else if (btn_address.getTag() == null
				|| TextUtils.isEmpty(btn_address.getTag().toString())) {
			// An empty tag means no area has been picked; a new address has no tag until the
			// picker sets one.
			ToastShow.getInstance(context).show("请选择省市区");
		} else if (TextUtils.isEmpty(et_address.getText())) {
			ToastShow.getInstance(context).show("请输入详细地址");
		} else {
			flag = true;
		}
		return flag;

	}

	/**
	 * 获取区域
	 * 
	 * @param level
	 * @param id
	 */
	private void getAreaTask(final int level, final String id) {
		showProgress();
		// Replaces the shared map so that parameters from an earlier request are not sent again.
		requesParam = new HashMap<String, String>();
		requesParam.put("flag", level + "");
		requesParam.put("id", id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/area/getArea.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						// Errors whose message is exactly "Socket closed" produce no toast; any
						// other failure shows the network-error toast.
						if (e != null && e.getMessage() != null
								&& e.getMessage().equals("Socket closed")) {

						} else {
							ToastShow.getInstance(context).show(R.string.net_error);
						}

					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealGetAreaTask(response, level);
					}
				}, requesParam, TAG);
	}
	
	private void dealGetAreaTask(String response, final int level) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 is success; any other status shows the server's showMessage text.
			if (code == 1) {
				String data = obj.optString("data");
				final List<AddressBean> list = new ArrayList<AddressBean>();
				Gson gson = new Gson();
				Type listtype = new TypeToken<ArrayList<AddressBean>>() {
				}.getType();
				// Gson returns null for an empty string, which optString gives when "data" is
				// missing, hence the null check before copying.
				Collection<? extends AddressBean> parsed = gson.fromJson(
						data, listtype);
				if (parsed != null) {
					list.addAll(parsed);
				}
				// An empty level opens no picker, so the chain stops there and the button keeps
				// the names chosen so far.
				if (list.size() > 0) {
					ShowAddressDialog(list, level, btn_address, "选择现居住地");
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}

	}

	// 逐级选择，选中后继续加载下一级区域，直到第三级
	private void ShowAddressDialog(final List<AddressBean> list,
			final int level, final TextView tv, String str) {
		// Picker labels are the area names in list order, so the index handed back in onresult
		// maps straight into list.
		final String[] strs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			strs[i] = list.get(i).aname;
		}
		ChannelPopupWindow title = new ChannelPopupWindow(context, str, strs, 0,
				new ChannelPopupWindow.MyOnClickListener() {
					@Override
					public void onresult(int result, String content) {
						// Level 0 replaces the text and deeper levels append. For example, picking
						// A, then B, then C shows "A", then "A,B", then "A,B,C".
						if (level == 0) {
							tv.setText(list.get(result).aname);
						} else {
							tv.setText(tv.getText() + "," + list.get(result).aname);
						}
						// The tag is overwritten at every level, so after the third pick it holds
						// the deepest area's id.
						tv.setTag(list.get(result).id);
						// Levels run 0, 1 and 2; a pick at level 2 ends the chain.
						if (level < 2) {
							getAreaTask(level + 1, list.get(result).id);
						}
					}

				});
		title.setAnimationStyle(R.style.popupwindow_anim_style);
		title.showAtLocation(contianer, Gravity.BOTTOM, 0, 0);
	}

	// 保存地址
	private void doUploadAddressTask() {

		showProgress();
		requesParam = new HashMap<String, String>();
		// Only edit mode sends an id; a new address is posted without one.
		if (rab != null) {
			requesParam.put("id", rab.id);
		}
		requesParam.put("name", et_name.getText().toString());
		requesParam.put("cellphone", et_phone.getText().toString());
		// checkInput has already rejected a null or empty tag before this runs.
		requesParam.put("areaId", btn_address.getTag().toString());
		requesParam.put("address", et_address.getText().toString());
		// The form has no postcode field, so a fixed value is always sent.
		requesParam.put("postcode", "000000");
		requesParam.put("isDefault", (check_defaut.isChecked()) ? "1" : "0");
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/address/saveAddress.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e != null && e.getMessage() != null
								&& e.getMessage().equals("Socket closed")) {

						} else {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealUploadAddressTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealUploadAddressTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				// The list screen listens for this action and reloads; finishing returns the user
				// to it.
				intent = new Intent("refresh_address");
				sendBroadcast(intent);
				finish();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	private void doDeleteAddressTask() {
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("addressId", rab.id);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/address/removeAddressById.do",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.e(TAG, e.getMessage());
						hideProgress();
						if (e != null && e.getMessage() != null
								&& e.getMessage().equals("Socket closed")) {

						} else {
							ToastShow.getInstance(context).show(R.string.net_error);
						}
					}

					@Override
					public void onResponse(String response) {
						LogUtil.e(TAG, response);
						hideProgress();
						dealDeleteAddressTask(response);
					}
				}, requesParam, TAG);
	}

	private void dealDeleteAddressTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if (code == 1) {
				ToastShow.getInstance(context).show(message);
				intent = new Intent("refresh_address");
				sendBroadcast(intent);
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
		// Asks the manager to cancel the requests posted under this screen's TAG before the
		// activity is torn down.
		httpManager.cancel(TAG);
		super.onDestroy();
	}

}

/*
 * Base for fragment-hosting screens. onCreate stores the activity as context and keeps the soft
 * keyboard hidden on entry. Subclasses supply initView and initData, which this class never calls,
 * so each subclass must invoke them itself. One lazily created progress dialog is shared by
 * showProgress and hideProgress, and small helpers cover click wiring, setting text, login state
 * and whether the app's process is in the foreground.
 */
package com.sylavik.wanan.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.view.CustomDialog;

import java.util.List;
import java.util.Map;

public abstract class BaseFramgentActivity extends FragmentActivity {

	protected Context context;
	protected FragmentManager fm;
	protected FragmentTransaction ft;
	protected OkHttpClientManager httpManager;
	protected Intent intent;
	protected Map<String, String> requesParam;
	private CustomDialog dialog;

	protected abstract void initView();

	protected abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Returns true only when a running process whose name equals this package reports foreground
	 * importance; a null process list yields false.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean isForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return isForeground;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
				break;
			}
		}
		return isForeground;
	}

	protected void setOnClick(int res, View.OnClickListener mclick) {
		findViewById(res).setOnClickListener(mclick);
	}

	/**
	 * The view found by res must be a TextView, otherwise the cast throws.
	 */
	protected void setText(int res, String str) {
		((TextView) findViewById(res)).setText(str);
	}

	/**
	 * Login is judged only by a non-empty stored "uid" preference; a missing or empty value means
	 * logged out.
	 */
	protected boolean isLogin() {
		if (TextUtils.isEmpty(PreferenceUtil.readStr(context, "uid"))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reuses one dialog across calls, so repeated calls never stack dialogs; this variant cannot
	 * be dismissed by touching outside it.
	 */
	public void showProgress() {
		if (dialog == null) {
			dialog = new CustomDialog(context);
		}
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * tag goes to setCancelable, so true lets the back key dismiss the dialog and false blocks it.
	 */
	public void showProgress(boolean tag) {
		if (dialog == null) {
			dialog = new CustomDialog(context);
		}
		dialog.show();
		dialog.setCancelable(tag);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Does nothing when no dialog was ever created or it is already hidden.
	 */
	public void hideProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

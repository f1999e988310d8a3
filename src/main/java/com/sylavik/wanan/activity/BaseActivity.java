/*
 * Shared base for the app's screens. It sets context, hides the soft keyboard on entry, and holds
 * the HTTP manager, request-parameter map and Intent slots that subclasses fill for each request.
 * The shown subclasses call initView and initData from their own onCreate after super.onCreate,
 * which is what makes context usable. One lazily created progress dialog backs showProgress and
 * hideProgress, and isLogin gates features on a stored uid.
 */
package com.sylavik.wanan.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.CustomDialog;

import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends Activity {
	protected Context context;
	private CustomDialog dialog;
	protected OkHttpClientManager httpManager;
	/**
	 * Held per activity, not per request: subclasses reassign or reuse it, and it stays null until
	 * the first assignment.
	 */
	protected  Map<String, String> requesParam;
	protected Intent intent; 
	protected abstract void initView();
	protected abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, so subclasses must call super.onCreate before touching context.
		context = this;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
	 * 判断应用是否在前端
	 * 
	 * @return
	 */
	public boolean isAppOnForeground() {
		// Looks for a running process named after this package with foreground importance; a null
		// process list yields false.
		boolean result = false;
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return result;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}


	protected void setOnClick(int id, View.OnClickListener listener) {
		findViewById(id).setOnClickListener(listener);
	}

	protected void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * 显示进度条
	 */

	public void showProgress() {
		// The single dialog is reused across calls, so repeated showProgress calls never stack
		// dialogs.
		if (dialog == null) {
			dialog = new CustomDialog(context);
		}
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void showProgress(boolean flag) {
		if (dialog == null) {
			dialog = new CustomDialog(context);
		}
		dialog.show();
		dialog.setCancelable(flag);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	/**
	 * 关闭进度条
	 */
	public void hideProgress() {
		// Does nothing when no dialog was ever shown, so callbacks can call it unconditionally.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}
	
	  public void initWebView(WebView wv) {  
	    }
	  
	  //登录判断
	  public boolean isLogin(){
			String uid = PreferenceUtil.readStr(context, "uid");	
			// A missing or empty "uid" counts as logged out: the user is sent to LoginRegActivity
			// and the caller gets false.
			if(TextUtils.isEmpty(uid)){
				ToastShow.getInstance(context).show("请先登录");
				intent = new Intent(context,LoginRegActivity.class);
				startActivity(intent);
				return false;
			}else{
				return true;
			}
	  }
	  
	 
}

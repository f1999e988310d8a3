/*
 * Base class for fragments that build their view once and then reuse it. Subclasses supply the
 * view and the first data load, and they share one lazily created progress dialog.
 */
package com.sylavik.wanan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.view.CustomDialog;

import java.util.Map;

/**
 * 首页各标签页和店铺页的基类：第一次onCreateView里先取context，再调用initView和initData；
 * fragment被replace回来时返回同一个view（从旧的父view上取下），数据由refresh刷新。
 * refresh可能在fragment还没有attach时被调用，所以showProgress/hideProgress在没有context时什么也不做。
 */
public abstract class BaseFragment extends Fragment {

	protected Context context;
	protected View view;
	protected Intent intent;
	protected Map<String, String> requesParam;
	protected OkHttpClientManager httpManager;
	private CustomDialog dialog;

	public abstract View initView(LayoutInflater inflater);

	public abstract void initData(Bundle savedInstanceState);

	/**
	 * 切换到该页或收到刷新广播时调用
	 */
	public abstract void refresh(Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// view stays non-null once built, so initView and initData run only on the first call.
		// Later calls only detach the cached view from its old parent, because a view cannot be
		// added to a second parent.
		if (view == null) {
			context = getActivity();
			view = initView(inflater);
			// initData runs after initView, so subclasses can use the views they just created.
			initData(savedInstanceState);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * 返回键处理，返回true表示已处理
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * 显示进度条
	 */
	public void showProgress() {
		// context is set only in the first onCreateView, so a call made before that creates no
		// dialog.
		if (context == null) {
			return;
		}
		// One dialog is created on first use and reused, so repeated showProgress calls never
		// stack dialogs.
		if (dialog == null) {
			dialog = new CustomDialog(context);
		}
		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 关闭进度条
	 */
	public void hideProgress() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

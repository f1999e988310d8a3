/*
 * Screen and keyboard helpers: converting dp to pixels and showing or hiding the soft keyboard for
 * a view.
 */
package com.sylavik.wanan.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class WindowUtil {

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 3 dp is
		// 4.5+0.5, which gives 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 隐藏软键盘，view一般是getCurrentFocus()，为null时不处理
	 */
	public static void hideSoftInputFromWindow(View view, Context context) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 让view获得焦点并弹出软键盘
	 */
	public static void showSoftInputFromWindow(View view, Context context) {
		// The view is made focusable and given focus first, so that the keyboard has a focused
		// view to attach to.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}

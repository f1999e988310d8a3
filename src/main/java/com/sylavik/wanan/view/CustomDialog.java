/*
 * A dialog built from the fulldialog style and the dialog_full layout.
 */
package com.sylavik.wanan.view;

import android.app.Dialog;
import android.content.Context;

import com.sylavik.wanan.R;

/**
 * 加载中对话框：透明背景上的一个转圈进度条
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.fulldialog);
		setContentView(R.layout.dialog_full);
	}
}

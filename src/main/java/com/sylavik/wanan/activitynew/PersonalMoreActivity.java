/*
 * Settings screen with three rows: feedback, clearing the app cache, and about. initView wires the
 * rows to onClick and shows the current cache size from MyDataCleanManager in txt_memory_used. The
 * clear row empties the cache, shows a toast, and reads the size again so the label reflects the
 * result. Any exception while reading the size is caught and reported with a toast instead of
 * updating the label.
 */
package com.sylavik.wanan.activitynew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.AboutUsActivity;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.activity.FeedbackActivity;
import com.sylavik.wanan.application.AppApplication;
import com.sylavik.wanan.util.MyDataCleanManager;

/**
 * 设置中心
 */
public class PersonalMoreActivity extends BaseActivity implements
		View.OnClickListener {
	LinearLayout btn_report, btn_clear, btn_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_report:
			intent = new Intent(context, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_clear:
			// The cache is cleared through the application instance, and the size is then re-read
			// from that same instance.
			MyDataCleanManager.clearAllCache(AppApplication.getIns());
			Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show();
			// Reading the size may throw; the catch keeps the screen running and shows a failure
			// toast instead.
			try {
				TextView txt_memory_used = (TextView) findViewById(R.id.txt_memory_used);
				txt_memory_used.setText(MyDataCleanManager
						.getTotalCacheSize(AppApplication.getIns()));
			} catch (Exception e) {
				Toast.makeText(context, "获取缓存大小失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_about:
			intent = new Intent(context, AboutUsActivity.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	protected void initView() {
		btn_report = (LinearLayout) findViewById(R.id.btn_report);
		btn_clear = (LinearLayout) findViewById(R.id.btn_clear);
		btn_about = (LinearLayout) findViewById(R.id.btn_about);
		btn_report.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		try {
			TextView txt_memory_used = (TextView) findViewById(R.id.txt_memory_used);
			txt_memory_used.setText(MyDataCleanManager
					.getTotalCacheSize(AppApplication.getIns()));
		} catch (Exception e) {
			Toast.makeText(context, "获取缓存大小失败", Toast.LENGTH_SHORT).show();
		}
		setText(R.id.tv_title, "更多");
	}

	@Override
	protected void initData() {
	}

}

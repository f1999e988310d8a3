/*
 * Shows a booking confirmation with the id passed in the intent, and offers a link that opens the
 * reservation list and closes this screen.
 */
package com.sylavik.wanan.activitynew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;

public class MyBookSuccessActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the id extra in initView; if the extra is absent, the label shows the prefix
	 * followed by null.
	 */
	String bookingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_success);
		httpManager = OkHttpClientManager.getInstance(context);
		initView();
		initData();
	}

	
	// 布局
	@Override
	@SuppressLint("ResourceAsColor")
	protected void initView() {
		setText(R.id.tv_title, "预约成功");
		setOnClick(R.id.btn_left, this);
		bookingId = getIntent().getStringExtra("id");
		
		TextView  txt_id = (TextView) findViewById(R.id.txt_id);
		txt_id.setText("预约号："+bookingId);
		setOnClick(R.id.txt_book,this);
	}

	@Override
	protected void initData() {
		
		
	}

	@Override
	public void onClick(View v) {
		AdsBean bean = new AdsBean();
		switch (v.getId()) {
		case R.id.txt_book:
			intent = new Intent(context, NewMyReserveListActivity.class);
			startActivity(intent);
			// Finishing here removes the confirmation from the back stack, so going back from the
			// reservation list does not return to it.
			finish();
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		}	
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}

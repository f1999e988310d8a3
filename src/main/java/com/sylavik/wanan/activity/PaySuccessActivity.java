/*
 * Shows the amount just paid and decides where the user goes next. It can go back, open the order
 * list with "defaut_position" 2 when the "type" extra equals TYPE_SECONED, or return RESULT_OK to
 * the caller for any other type.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylavik.wanan.R;
import com.sylavik.wanan.util.DoubleUtil;

public class PaySuccessActivity extends BaseActivity  implements View.OnClickListener{
	public static final String TYPE_FIRST="1";
	public static final String TYPE_SECONED="2";
	private String totalprice;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		totalprice=getIntent().getStringExtra("totalprice");
		type=getIntent().getStringExtra("type");
		initView();
	}

	@Override
	protected void initView() {
		setText(R.id.tv_title, "支付成功");
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_myorder, this);
		setOnClick(R.id.btn_over, this);
		// totalprice comes unchanged from the "totalprice" extra and is formatted by DoubleUtil
		// before the currency sign is added in front.
		setText(R.id.tv_price, "￥"+DoubleUtil.formatPrice(totalprice));
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
		case R.id.btn_over:
			onBackPressed();
			break;
		case R.id.btn_myorder:
			if(type.equals(TYPE_SECONED)){
				intent=new Intent(context,MyOrderActivity.class);
				intent.putExtra("defaut_position", 2);
				startActivity(intent);
				finish();
			}else{
				// This path closes with RESULT_OK instead of opening the order list, so the
				// launching screen receives the result.
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
}

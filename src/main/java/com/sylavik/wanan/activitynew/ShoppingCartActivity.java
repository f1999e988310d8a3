/*
 * Hosts the shopping-cart fragment (Fragment3) in R.id.container and passes showBack=true in its
 * arguments.
 */
package com.sylavik.wanan.activitynew;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseFramgentActivity;
import com.sylavik.wanan.fragment.Fragment3;

/**
 * 购物车
 * */
public class ShoppingCartActivity extends BaseFramgentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);
		initView();
	}

	@Override
	protected void initView() {
		FragmentManager fragmentManager=getSupportFragmentManager();
		// If a fragment is already in the container, as after the activity is recreated, adding is
		// skipped so a second copy is not stacked on top.
		if (fragmentManager.findFragmentById(R.id.container) != null) {
			return;
		}
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		Fragment3 fragment3=new Fragment3();
			Bundle bundle=new Bundle();
			bundle.putBoolean("showBack", true);
			fragment3.setArguments(bundle);
			transaction.add(R.id.container, fragment3);
			transaction.commit();
			fragment3.isVisible();
			
	}

	@Override
	protected void initData() {

	}
}

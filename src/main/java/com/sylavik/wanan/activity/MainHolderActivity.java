/*
 * Hosts four tab fragments in one FrameLayout and switches them through a RadioGroup; tabs two to
 * four send the user to LoginRegActivity when not logged in. On start it restores the saved ticket
 * cookie, registers a broadcast receiver whose actions refresh fragments or log out, and starts a
 * Baidu location client whose fixes are copied into the shared city and coordinate fields in
 * Constant. mCheckId remembers the tab actually shown, so a refused tab can be reverted, and
 * onBackPressed lets fragments handle back before it returns to the first tab.
 */
package com.sylavik.wanan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sylavik.wanan.R;
import com.sylavik.wanan.fragment.BaseFragment;
import com.sylavik.wanan.fragment.Fragment1;
import com.sylavik.wanan.fragment.Fragment2;
import com.sylavik.wanan.fragment.Fragment3;
import com.sylavik.wanan.fragment.Fragment4;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.PreferenceUtil;

import java.net.HttpCookie;

public class MainHolderActivity extends BaseFramgentActivity implements
		View.OnClickListener {

	private final String TAG = MainHolderActivity.class.getSimpleName();
	private FrameLayout layout_main;
	
	/**
	 * Filled once by initFragment and reused by every tab switch; index i belongs to radio button
	 * btn(i+1).
	 */
	private BaseFragment[] fragmentArray = new BaseFragment[4];
	private RadioGroup radio_menu;
	
	/**
	 * Id of the tab currently on screen; a refused login-only tab is reverted to it.
	 */
	private int mCheckId = R.id.btn1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		httpManager = OkHttpClientManager.getInstance(context);
		// Puts the ticket saved at login back into the manager's cookie store for this session.
		if(!TextUtils.isEmpty(PreferenceUtil.readStr(context, "ticket"))) {
			OkHttpClientManager.mPersistentCookieStore.add(null, new HttpCookie("ticket", PreferenceUtil.readStr(context, "ticket")));
		}
		
		initView();
		regsterReciver();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		mLocationClient.start();
	}
	
	@Override
	protected void initView() {

		layout_main = (FrameLayout)findViewById(R.id.layout_main);
		radio_menu = (RadioGroup)findViewById(R.id.radio_menu);
		radio_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn1:
					// The replace is skipped when the fragment is already on screen, so selecting
					// the same tab again does not rebuild it.
					if(!fragmentArray[0].isVisible()) {
						ft = fm.beginTransaction();
						ft.replace(R.id.layout_main, fragmentArray[0], fragmentArray[0].getTag());
						ft.commit();
						mCheckId = R.id.btn1;
					}
					break;

				case R.id.btn2:
					// Without a login, this opens the login screen and clicks the previously shown
					// tab, which moves the radio check back. That nested change finds its fragment
					// already visible and does nothing.
					if(!isLogin()) {
						intent = new Intent(context, LoginRegActivity.class);
						startActivity(intent);
						((RadioButton)findViewById(mCheckId)).performClick();
					}else{
						if(!fragmentArray[1].isVisible()) {
							ft = fm.beginTransaction();
							ft.replace(R.id.layout_main, fragmentArray[1], fragmentArray[1].getTag());
							ft.commit();
							mCheckId = R.id.btn2;
							// A login-only tab is refreshed with a null bundle each time it
							// becomes visible.
							fragmentArray[1].refresh(null);
						}
					}
					break;
					
				case R.id.btn3:
					if(!isLogin()) {
						intent = new Intent(context, LoginRegActivity.class);
						startActivity(intent);
						((RadioButton)findViewById(mCheckId)).performClick();
					}else{
						if(!fragmentArray[2].isVisible()) {
							ft = fm.beginTransaction();
							ft.replace(R.id.layout_main, fragmentArray[2], fragmentArray[2].getTag());
							ft.commit();
							mCheckId = R.id.btn3;
							fragmentArray[2].refresh(null);
						}
					}
					break;
					
				case R.id.btn4:
					if(!isLogin()) {
						intent = new Intent(context, LoginRegActivity.class);
						startActivity(intent);
						((RadioButton)findViewById(mCheckId)).performClick();
					}else{
						if(!fragmentArray[3].isVisible()) {
							ft = fm.beginTransaction();
							ft.replace(R.id.layout_main, fragmentArray[3], fragmentArray[3].getTag());
							ft.commit();
							mCheckId = R.id.btn4;
							fragmentArray[3].refresh(null);
						}
					}
					break;

				default:
					break;
				}
			}
		});
		
		
		// The array must be filled before the first commit below; fm is assigned only here because
		// the listener uses it only after a tab is clicked.
		initFragment();
		
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.replace(R.id.layout_main, fragmentArray[0], fragmentArray[0].getTag());
		ft.commit();	
	}
	
	private void initFragment() {
		Fragment1 f1 = new Fragment1();
		Fragment2 f2 = new Fragment2();
		Fragment3 f3 = new Fragment3();
		Fragment4 f4 = new Fragment4();
		
		fragmentArray[0] = f1;
		fragmentArray[1] = f2;
		fragmentArray[2] = f3;
		fragmentArray[3] = f4;
	}
	
	@Override
	protected void initData() {

	}

	/**
	 * Registers for four app-defined actions; onDestroy unregisters the receiver.
	 */
	private void regsterReciver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_f3");
		filter.addAction("exit_user");
		filter.addAction("refresh_userinfo");
		filter.addAction("order_submit_success");
		
		context.registerReceiver(receiver, filter);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * Clears every preference and cookie, then starts a fresh MainHolderActivity and finishes this
	 * one, so the tabs are rebuilt logged out.
	 */
	public void logout() {
		PreferenceUtil.clear(context);
		OkHttpClientManager.mPersistentCookieStore.removeAll();
		intent = new Intent(context, MainHolderActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// These are separate if statements rather than else-if, but each action string can
			// match only one of them.
			if (intent.getAction().equals("refresh_f3")) {
				if(fragmentArray[2] != null) {
					fragmentArray[2].refresh(null);
				}
			}if (intent.getAction().equals("exit_user")) {
				logout();
			}if (intent.getAction().equals("refresh_userinfo")) {
				if(fragmentArray[3] != null) {
					fragmentArray[3].refresh(null);
				}
			}if (intent.getAction().equals("order_submit_success")) {
				if(fragmentArray[2] != null) {
					// order_submit_success reaches the third fragment as a bundle whose "type"
					// names the action, unlike refresh_f3, which passes null.
					Bundle b = new Bundle();
					b.putString("type", "order_submit_success");
					fragmentArray[2].refresh(b);
				}
			}
		}
	};
	
	
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener(); 
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtil.e(TAG, "定位城市：" + location.getCity() 
					+ "\n定位经纬度:latitude = " + location.getLatitude() 
					+ "    longtitude = " + location.getLongitude());
			// While no city is stored, a fix sets the fields and refreshes the first tab so it can
			// use the location. Later fixes only overwrite the fields below. If getCity() returns
			// empty, the condition stays true, and the next fix refreshes again.
			if(TextUtils.isEmpty(Constant.locationCity)){
				Constant.locationCity = location.getCity();
				Constant.gpsY = location.getLatitude() + "";
				Constant.gpsX = location.getLongitude()+ "";
				
				fragmentArray[0].refresh(null);
			}
			
			Constant.gpsY = location.getLatitude() + "";
			Constant.gpsX = location.getLongitude()+ "";
			Constant.locationCity = location.getCity();
			
		}

	}
	
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();  
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");//返回坐标类型
		// 5*60*1000 = 300000 ms, so a fix is requested every five minutes.
		int span= 5*60*1000;
		option.setScanSpan(span);
		/**
		 * 是否需要地址，一般必须勾上 
		 */
		option.setIsNeedAddress(true);
		option.setOpenGps(false);
		option.setLocationNotify(false);
		option.setIsNeedLocationDescribe(false);//设置是否需要地址描述
		option.setIsNeedLocationPoiList(false);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);//收集crash信息
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}
	
	@Override
	public void onBackPressed() {
		// The third and first fragments get the first chance to handle back while visible.
		// Otherwise, on tabs two to four, back returns to tab one, and only on tab one does back
		// reach the activity.
		if(fragmentArray[2].isVisible() && fragmentArray[2].onBackPressed()){
			return;
		}else if(fragmentArray[0].isVisible() && fragmentArray[0].onBackPressed()){
			return;
		}else{
			if(fragmentArray[1].isVisible() || fragmentArray[2].isVisible() || fragmentArray[3].isVisible()){
				((RadioButton)findViewById(R.id.btn1)).performClick();// check() would report the change twice and replace the fragment twice
				return;
			}
		}
		super.onBackPressed();
	}
}

/*
 * Shows the detail of one tourism line, picked by the "id" intent extra: it posts that id in the
 * background, then turns the JSON reply into a line bean, an image carousel with indicator dots
 * and an always-expanded schedule list. Control runs onCreate, initView, initData,
 * getLineDetailTask, then dealgetLineDetailTask, which fills imgAddList and dotList before
 * initViewPager builds the pager adapter from them. The page listener and the pause and resume
 * handlers share those lists to highlight the current dot and to stop or restart auto-scroll. Each
 * request is tagged with TAG so onDestroy can cancel it.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.adapter.ScheduleLineAdapter;
import com.sylavik.wanan.bean.ScheduleLineBean;
import com.sylavik.wanan.bean.TourismLineBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseExListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourismLineDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Used both as the log tag and as the request tag that onDestroy cancels by.
	 */
	private final String TAG = TourismLineDetailActivity.class.getSimpleName();

	private String id;
	private BaseExListView listview;
	private TextView tv_name;
	private AutoScrollViewPager auto_pager;//自动滚动 viewpager
	private ImagePagerAdapter imageAdapter;
	private LinearLayout lin_dot;//装小点点的容器
	private RelativeLayout rel_img;//存放并显示图片的轮播图
	
	private ScheduleLineAdapter adapter;
	
	private TourismLineBean tlb;
	
	private List<String> imgAddList = new ArrayList<String>();//装图片地址的容器
	private List<ImageView> dotList = new ArrayList<ImageView>();//装小点点的容器
	private List<ScheduleLineBean> slbList = new ArrayList<ScheduleLineBean>();//行程容器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism_line_detail);
		// Sent as the only request parameter in getLineDetailTask.
		id = getIntent().getStringExtra("id");
		
		httpManager = OkHttpClientManager.getInstance(context);
		
		initView();
		initData();
	}
	@Override
	protected void initView() {
		setText(R.id.tv_title, "热门线路");
		setOnClick(R.id.btn_left, this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		listview = (BaseExListView) findViewById(R.id.listview);
		listview.setGroupIndicator(null);
		// Returning true consumes every group click, so groups cannot be collapsed; all of them
		// are expanded once the data arrives.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		// The carousel is screen-wide with half that height, e.g. a 1080 px wide screen gives 1080
		// x 540.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager.getLayoutParams();
		p.width = Save_Value_Static.mScreenWidth;
		p.height = Save_Value_Static.mScreenWidth/2;
		auto_pager.setLayoutParams(p);
		lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
		rel_img = (RelativeLayout) findViewById(R.id.rel_img);
	}
	@Override
	protected void initData() {
		showProgress();
		getLineDetailTask();
	}
	
	private void initViewPager(){
		ImageView img = new ImageView(context); 
		imageAdapter = new ImagePagerAdapter(context, 
				imgAddList, R.drawable.icon_loading, new PagerClickCallback() {
					
					@Override
					public void onClick(int position) {
						if (tlb == null 
								|| TextUtils.isEmpty(tlb.commFiles)) {
							return;
						}
						Intent intent = new Intent(context, MyImagePreviewActivity.class);
						// The modulo maps a pager position back to an image index, e.g. position 7
						// with 3 images gives 2.
						intent.putExtra("position", position % imgAddList.size());
						// The whole comma-separated string is passed so the preview can page
						// through every image.
						intent.putExtra("img", tlb.commFiles);
						startActivity(intent);
					}
				}).setInfiniteLoop(true);
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		//设置切换时间间隔
		auto_pager.setInterval(5000);
		//开始轮播
		if(imgAddList.size()>1){
			auto_pager.startAutoScroll();
		}
		auto_pager.setAutoScrollDurationFactor(5);
		//设置初始图片位置
        auto_pager.setCurrentItem(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	/**
	 * 获取热门线路详情
	 */
	private void getLineDetailTask(){
		
		requesParam = new HashMap<String, String>();
		requesParam.put("id", id);
		
		// Both callbacks hide the progress shown in initData, whether the request fails or
		// succeeds.
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/route/queryRouteById.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// An error whose message is "Socket closed" shows no toast; any other error shows
				// the network error text.
				if(e!=null&&e.getMessage()!=null&&e.getMessage().equals("Socket closed")){
				}else{
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealgetLineDetailTask(response);
			}
		}, requesParam, TAG);
	}
	/**
	 * 解析热门线路详情
	 * @param response
	 */
	private void dealgetLineDetailTask(String response){
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			// Status 1 means success; any other status toasts the server's showMessage text.
			if (code == 1) {
				JSONObject data = obj.optJSONObject("data");
				if (data == null) return;
				//线路信息
				Gson gson = new Gson(); 
				Type listtype = new TypeToken<TourismLineBean>(){}.getType(); 
				tlb = gson.fromJson(data.toString(),listtype);
				
				if (!TextUtils.isEmpty(tlb.commFiles)) {

					// commFiles holds image addresses separated by commas, e.g. "a.jpg,b.jpg" adds
					// two images and two dots.
					String[] imgs = tlb.commFiles.split(",");
					for(int i=0;i<imgs.length;i++ ){
						imgAddList.add(i, imgs[i]);
						ImageView img = new ImageView(context);
					    img.setPadding(5,0,5,0);
					    img.setImageResource(R.drawable.tb1); 
					    lin_dot.addView(img);
					    dotList.add(img);	
					}
					// With a single image, paging is disabled.
					if (imgAddList.size() == 1) {
						auto_pager.setNoScroll(true);
					}
					if(imgAddList.size()>0){
						// The first dot starts highlighted (tb2) and the rest plain (tb1); with
						// only one dot the dot row is hidden and scrolling stops.
						dotList.get(0).setImageResource(R.drawable.tb2); 
						rel_img.setVisibility(View.VISIBLE);
						if(dotList.size()>1){
							//开始轮播
							auto_pager.startAutoScroll();
						}else{
							//停止轮播
							auto_pager.stopAutoScroll();
							lin_dot.setVisibility(View.GONE);
						}
					}
				}else {
					rel_img.setVisibility(View.GONE);
					auto_pager.setNoScroll(true);
				}
				
				// Must run after the image list is filled, because the adapter and the page
				// listener read imgAddList.
				initViewPager();
				//行程信息
				JSONObject travelRoute = data.optJSONObject("travelRoute");
				
				tv_name.setText(travelRoute.optString("title"));
				
				JSONArray scheduleModels = data.optJSONArray("scheduleModels");
				// Cleared so that a second parse does not append duplicate schedule days.
				slbList.clear();
				for(int i = 0; i < scheduleModels.length(); i++){
					ScheduleLineBean slb = new ScheduleLineBean();
					
					// Each element holds a "schedule" object with the day's text fields and a
					// sibling "spots" array that Gson parses into Spot beans.
					JSONObject sbObj = scheduleModels.optJSONObject(i).optJSONObject("schedule");
					
					slb.content = sbObj.optString("content");
					slb.id = sbObj.optString("id");
					slb.scheduleTitle = sbObj.optString("scheduleTitle");
					
					Gson spotGson = new Gson(); 
					Type spotListType = new TypeToken<ArrayList<ScheduleLineBean.Spot>>(){}.getType(); 
					List<ScheduleLineBean.Spot> parsed = spotGson.fromJson(scheduleModels.optJSONObject(i).optString("spots"),spotListType);
					// Gson returns null for an empty string, so a missing spots array leaves the
					// spot list empty.
					if (parsed != null) {
						slb.spots.addAll(parsed);
					}
					
					slbList.add(slb);
				}
				adapter = new ScheduleLineAdapter(context, slbList);
				listview.setAdapter(adapter);
				// Expands every day, since the group click handler blocks any manual expanding or
				// collapsing.
				for(int i=0; i < adapter.getGroupCount(); i++){
					listview.expandGroup(i);
				}
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	/**
	 * Keeps the indicator dots in step with the carousel page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			for(int i=0;i<dotList.size();i++ ){
            	// Only the dot at position modulo the image count gets the highlight; every other
            	// dot is reset, e.g. position 5 with 3 images highlights dot 2.
            	if(position%imgAddList.size()==i){
            		dotList.get(i).setImageResource(R.drawable.tb2);
            	}else{
            		dotList.get(i).setImageResource(R.drawable.tb1);
            	}
            }
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}
	@Override
	public void onPause() {
		// A comma in commFiles means more than one image, which is the only case where auto-scroll
		// was started.
		if(tlb!=null&&tlb.commFiles!=null&&tlb.commFiles.contains(",")){
			auto_pager.stopAutoScroll();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(imgAddList.size()>1){
			// Restarts auto-scroll only with more than one image, matching the check in onPause.
			auto_pager.startAutoScroll(1000);
		}
	}
	@Override
	protected void onDestroy() {
		// Cancels the pending detail request, so its callback does not update views of a destroyed
		// screen.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

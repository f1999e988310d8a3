/*
 * Shows the details of one scenic spot whose id arrives in the launching intent. onCreate reads
 * the id, binds the views and sizes the image pager, then initData posts a request tagged with
 * TAG. The response fills the text views, splits the comma-separated image string into imgAddList
 * plus one indicator dot per image, and only then calls initViewPager to attach the looping
 * adapter. The page listener keeps the highlighted dot in step with the pager, onPause and
 * onResume stop and restart auto-scroll, and onDestroy cancels any request still tagged with TAG.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.bean.ViewSpotBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：景点详情界面
 */
public class ViewSpotDetailActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = ViewSpotDetailActivity.class.getSimpleName();
	
	private AutoScrollViewPager auto_pager;
	private ImagePagerAdapter imageAdapter;
	/**
	 * Image addresses in the order they appear in commFiles; the adapter is set to loop, so pager
	 * positions can exceed this size and are reduced modulo its length.
	 */
	private List<String> imgAddList = new ArrayList<String>();
	/**
	 * One indicator dot per image, kept in the same order as imgAddList so dot i stands for image
	 * i.
	 */
	private List<ImageView> dotList = new ArrayList<ImageView>();
	
	private String id;
	private TextView tv_name, tv_label, tv_price, tv_time, tv_address, tv_remark;
	private LinearLayout lin_dot;
	private RelativeLayout rel_img;
	
	private ViewSpotBean vsb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewspot_detail);
		
		// Sent unchanged as the request's id parameter; it is null when the extra is absent.
		id = this.getIntent().getStringExtra("id");
		httpManager = OkHttpClientManager.getInstance(context);
		
		initView();
		initData();
	}
	
	@Override
	protected void initView() {
		setText(R.id.tv_title, "热门景点");		
		setOnClick(R.id.btn_left, this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		
		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		//设置图片滚动的比例
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager.getLayoutParams();
		// Full screen width with half of it as height keeps a 2:1 ratio, e.g. 1080 wide gives 540
		// high.
		p.width = Save_Value_Static.mScreenWidth;
		p.height = Save_Value_Static.mScreenWidth/2;
		auto_pager.setLayoutParams(p);
		
		lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
		rel_img = (RelativeLayout) findViewById(R.id.rel_img);
	}
	
	@Override
	protected void initData() {
		// Both request callbacks hide this progress indicator again.
		showProgress();
		getViewSpotTask();
	}
	
	/**
	 * Called from dealGetViewSpotTask only after the response has filled imgAddList, because the
	 * adapter is built over that list.
	 */
	private void initViewPager() {
		ImageView img = new ImageView(context);
		imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading, 
				new PagerClickCallback() {
					@Override
					public void onClick(int position) {
						if(vsb != null && !TextUtils.isEmpty(vsb.commFiles)) {
							// 对图片数量取余，得到实际的图片索引
							Intent intent = new Intent(context, MyImagePreviewActivity.class);
							// A non-empty commFiles splits into at least one entry, so the divisor
							// is never zero here; with 3 images, looped position 7 gives 7 % 3 =
							// 1.
							intent.putExtra("position", position % imgAddList.size());
							// The preview screen receives the whole comma-separated string, not
							// the split list.
							intent.putExtra("img", vsb.commFiles);
							
							startActivity(intent);
						}
					}
				}).setInfiniteLoop(true);
 
		auto_pager.setAdapter(imageAdapter);
		auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		auto_pager.setInterval(5000);
		// Auto-scroll starts only when there are at least two images to move between.
		if(imgAddList.size()>1){
			auto_pager.startAutoScroll();
		}
		auto_pager.setAutoScrollDurationFactor(5);
		auto_pager.setCurrentItem(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.onBackPressed();
			break;

		}
	}
	
	 /**
     * 景点详情获取
     */
    private void getViewSpotTask() {    	
    	requesParam = new HashMap<String, String>();
    	requesParam.put("id", id);

		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/hotSpots/queryHotSpotsById.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();

				// An error whose message is exactly "Socket closed" produces no toast; every other
				// error shows the network-error message.
				if(e != null && e.getMessage() != null && e.getMessage().equals("Socket closed")) return;
	  			ToastShow.getInstance(context).show(R.string.net_error);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();

				dealGetViewSpotTask(response);
			}
		}, requesParam, TAG);
    }

	/** 处理访问结果 */
	private void dealGetViewSpotTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// optInt yields 0 when status is missing, so such a reply takes the else branch and
			// shows showMessage, which is empty if that key is absent as well.
			int code = obj.optInt("status");
			String message = obj.optString("showMessage");
			if(code == 1) {
				JSONObject data = obj.optJSONObject("data");
				// With no data object the method returns early, leaving the text fields empty and
				// the pager without an adapter.
				if (data == null) return;
				Gson gson = new Gson();

			    Type listtype = new TypeToken<ViewSpotBean>(){}.getType();
			    vsb = gson.fromJson(data.toString(), listtype);
				tv_name.setText(vsb.title);
				tv_label.setText(vsb.littleTitle);
				tv_price.setText(vsb.price + "元起");
				tv_time.setText(vsb.openTime + "-" + vsb.closeTime);
				tv_address.setText(vsb.address);
				tv_remark.setText(vsb.content);

				if(!TextUtils.isEmpty(vsb.commFiles)) {
					String[] imgs = vsb.commFiles.split(",");
					for (int i = 0; i < imgs.length; i++) {
							// Inserting at index i into the still-empty list amounts to appending
							// the entries in order.
							imgAddList.add(i, imgs[i]);
							ImageView img = new ImageView(context);
							img.setPadding(5, 0, 5, 0);
							img.setImageResource(R.drawable.tb1);
							lin_dot.addView(img);
							dotList.add(img);
					}

					// A single image disables swiping.
					if(imgAddList.size() == 1) {
						auto_pager.setNoScroll(true);
					}
					if (imgAddList.size() > 0) {
						// The first dot starts highlighted because the pager opens on item 0.
						dotList.get(0).setImageResource(
								R.drawable.tb2);
						rel_img.setVisibility(View.VISIBLE);
						
						//控制自动轮播
						if(dotList.size() > 1) {
							auto_pager.startAutoScroll();
						}else {
							auto_pager.stopAutoScroll();
							lin_dot.setVisibility(View.GONE);
						}
					}
				} else {
					// Without any images the whole image area is hidden.
					rel_img.setVisibility(View.GONE);
					auto_pager.setNoScroll(true);
				}
				
				// Runs on both branches, so the adapter is attached even when imgAddList is empty.
				initViewPager();
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				// Highlights only the dot for the real image, e.g. with 3 images, position 4
				// highlights dot 1.
				if ((position % imgAddList.size()) == i) {
					dotList.get(i).setImageResource(R.drawable.tb2);
				} else {
					dotList.get(i).setImageResource(R.drawable.tb1);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		// A comma means at least two images, which matches the condition under which auto-scroll
		// was started.
		if(vsb != null && vsb.commFiles != null && vsb.commFiles.contains(",")) {
			auto_pager.stopAutoScroll();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before the response arrives the list is still empty, so nothing starts on the first
		// resume.
		if(imgAddList.size() > 1) {
    		auto_pager.startAutoScroll(1000);
    	}
	}
	
    @Override
  	protected void onDestroy() {
    	// Cancels the detail request, whose tag is TAG.
    	httpManager.cancel(TAG);
  		super.onDestroy();
  	}
	
}

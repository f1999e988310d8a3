/*
 * Shows one points-exchange item. onCreate reads the "mdf" extra and posts it as goodsMdf to the
 * detail endpoint. dealScoreCommodityTask parses the JSON reply into scb, fills the name, the
 * struck-through price, the credit and the HTML detail, then builds an image carousel. imgAddList
 * and dotList grow in step, one dot per image, and the page listener lights the dot at the page
 * position modulo the image count. The submit button opens ExchangeActivity with scb only once scb
 * is loaded and the stored user_score covers its credit.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.ScoreCommodifyBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.DoubleUtil;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreShopDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Also used as the request tag, so onDestroy can cancel the pending call by it.
	 */
	private final String TAG = ScoreShopDetailActivity.class.getSimpleName();

	/**
	 * Goods identifier taken from the launching intent and sent as goodsMdf; it is null if the
	 * extra is absent.
	 */
	private String mdf;
	private TextView tv_name, tv_price, tv_score;
	private WebView webview;
	/**
	 * Prepended to the item's HTML detail so the page loads with these charset and viewport meta
	 * tags.
	 */
	private String htmlHead = "<meta http-equiv=\"Content-Type\" content=\"textml; charset=UTF-8\"><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=100%, initial-scale=1.0, user-scalable=no\"><meta content=\"telephone=no\" name=\"format-detection\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge,chrome=1\">";
	
	private ImagePagerAdapter imageAdapter;
	/**
	 * Image URLs split from scb.res_url; the adapter, the preview click and the dot highlighting
	 * all index into it modulo its size.
	 */
	private List<String> imgAddList = new ArrayList<String>();
	/**
	 * One indicator per entry of imgAddList, in the same order.
	 */
	private List<ImageView> dotList = new ArrayList<ImageView>();	//dots
	private List<AdsBean> adslist = new ArrayList<AdsBean>();
	
	private AutoScrollViewPager auto_pager;
	private LinearLayout lin_dot;
	/**
	 * Null until a successful response is parsed; the click handlers check it before use.
	 */
	private ScoreCommodifyBean scb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_shop_detal);
		mdf = getIntent().getStringExtra("mdf");
		httpManager = OkHttpClientManager.getInstance(context);
		// initView must run before initData, because the response handler writes into the views
		// looked up there.
		initView();
		initData();
	}
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setOnClick(R.id.btn_submit, this);
		setText(R.id.tv_title, "兑换商品详情");
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_price.getPaint().setAntiAlias(true);// 抗锯齿
		tv_score = (TextView) findViewById(R.id.tv_score);
		
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 view.loadUrl(url);
				 return true;
			 }
		});
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(false); // 不执行 JavaScript 脚本
		webSettings.setUseWideViewPort(true);//此处属性的应用能很好的调整到适合webview的大小  
		webSettings.setSavePassword(false); //不保存密码  
		webSettings.setAllowFileAccess(false); //不允许访问文件数据  
		webSettings.setBuiltInZoomControls(false);//是否显示缩放按钮，默认false        
		webSettings.setAppCacheEnabled(false);  
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		
		auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		// Sizes the pager to the full screen width and half that height, e.g. 1080 px wide gives
		// 540 px tall; the cast requires a RelativeLayout parent.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager.getLayoutParams();
		p.width = Save_Value_Static.mScreenWidth;
		p.height = Save_Value_Static.mScreenWidth/2;
		auto_pager.setLayoutParams(p);
		lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
		
	}
	protected void initData() {
		getScoreCommodityTask();
	}
	
	/**
	 * Runs only after dealScoreCommodityTask has filled imgAddList, since the adapter is built
	 * over that list.
	 */
	private void initViewPager() {  
        @SuppressWarnings("unused")
		ImageView imageView = new ImageView(context);  
		imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading, new PagerClickCallback() {
				@Override
				public void onClick(int position) {
					if(scb!=null&&!TextUtils.isEmpty(scb.res_url)){
						Intent intent = new Intent(context, MyImagePreviewActivity.class);
						// With the infinite loop the page position can run past the list, so
						// modulo maps it back, e.g. position 7 with 3 images gives 1. The whole
						// res_url string is passed on, not the single URL.
						intent.putExtra("position", position % imgAddList.size());
						intent.putExtra("img", scb.res_url);
						startActivity(intent);
					}
				}
			}).setInfiniteLoop(true);
        
        auto_pager.setAdapter(imageAdapter);
        auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Waits 5000 ms between automatic pages; the factor of 5.0 slows the scroll animation.
        auto_pager.setInterval(5000);
        auto_pager.setAutoScrollDurationFactor(5.0);
        auto_pager.setCurrentItem(0);
    }    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
        @Override  
        public void onPageSelected(int position) {  
            for (int i = 0; i < dotList.size(); i++) {  
                // The selected page's dot gets tb2 and every other dot tb1.
                if ((position % imgAddList.size()) == i) {  
                	dotList.get(i).setImageResource(R.drawable.tb2);  
                } else {  
                	dotList.get(i).setImageResource(R.drawable.tb1);  
                }  
            }  
        }  
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
        }  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
    }  
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if(isLogin()){
				// Credit is compared with user_score stored in preferences. If scb is still null,
				// the same not-enough-points toast is shown.
				if(scb!=null&&scb.credit<=PreferenceUtil.readInt(context, "user_score")){
					intent = new Intent(context, ExchangeActivity.class);
					intent.putExtra("scb", scb);
					startActivity(intent);
				}else{
					ToastShow.getInstance(context).show("积分不足无法兑换");
				}
			}
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void getScoreCommodityTask(){
		showProgress();
		requesParam = new HashMap<String, String>();
		requesParam.put("goodsMdf", mdf);
		httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/mallScoreExchange/scoreGoodsDetail.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, e.getMessage());
				hideProgress();
				// An error whose message is "Socket closed" is silent; any other error shows the
				// network error toast.
				if(e!=null&&e.getMessage()!=null&&e.getMessage().equals("Socket closed")){
					
				}else{
					ToastShow.getInstance(context).show(R.string.net_error);
				}
			}
			@Override
			public void onResponse(String response) {
				LogUtil.e(TAG, response);
				hideProgress();
				dealScoreCommodityTask(response);
			}
		}, requesParam, TAG);
	}
	protected 	void dealScoreCommodityTask(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// Status 1 means success. optInt gives 0 when status is missing, so a missing status
			// is handled as a failure and showMessage is toasted.
			int code = obj.optInt("status");
			String message =  obj.optString("showMessage");
			if (code == 1) {
				String data = obj.optString("data");
				Gson gson = new Gson();
				Type listtype = new TypeToken<ScoreCommodifyBean>() {}.getType();
				scb = gson.fromJson(data, listtype);
				// An empty data string makes Gson return null, so the method stops without
				// touching any view.
				if (scb == null) return;
				
				tv_name.setText(scb.goodsName);
				tv_price.setText("￥"+DoubleUtil.formatPrice(scb.price));
				tv_score.setText(scb.credit+"");
				webview.loadDataWithBaseURL(null, htmlHead+scb.detail, "text/html",  "UTF-8", null);
				
				String[] imgs = null;
				// res_url holds comma-separated URLs, e.g. "a.jpg,b.jpg" gives two images and two
				// dots. An empty value gives one empty entry, so the pager still has one page.
				if(!TextUtils.isEmpty(scb.res_url)){
					imgs = scb.res_url.split(",");
				}else{
					imgs = new String[]{""};
				}
				for (int i = 0; i < imgs.length; i++) {
					// Inserting at index i on an empty list is the same as appending.
					imgAddList.add(i,imgs[i]);
					ImageView img = new ImageView(context);
					img.setPadding(5, 0, 5, 0);
					img.setImageResource(R.drawable.tb1);
					lin_dot.addView(img);
					dotList.add(img);
				}
				// Covers a split that yields no elements, e.g. res_url "," splits to an empty
				// array; a blank page and a dot are added so the size is never zero.
				if(imgAddList.size()==0){
					imgAddList.add("");
					ImageView img = new ImageView(context);
					img.setPadding(5, 0, 5, 0);
					img.setImageResource(R.drawable.tb1);
					lin_dot.addView(img);
					dotList.add(img);
				}
				// With a single image, swiping is disabled.
				if(imgAddList.size()==1){
					auto_pager.setNoScroll(true);
				}
				// The first dot starts highlighted. With only one dot, auto-scroll stops and the
				// dot row is hidden.
				if(dotList.size()>0){
					dotList.get(0).setImageResource(R.drawable.tb2);
					if(dotList.size()>1){
						auto_pager.startAutoScroll();
					}else{
						auto_pager.stopAutoScroll();
						lin_dot.setVisibility(View.GONE);
					}
				}
				// The adapter is attached last, after both lists are complete.
				initViewPager();
				
			} else {
				ToastShow.getInstance(context).show(message);
			}
		} catch (JSONException e) {
			// Malformed JSON in the outer reply shows the json_error toast.
			e.printStackTrace();
			ToastShow.getInstance(context).show(R.string.json_error);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the request tagged TAG before teardown, so its callback does not update views of
		// a destroyed screen.
		httpManager.cancel(TAG);
		super.onDestroy();
	}
}

/*
 * Builds the food category screen: a banner carousel of ads on top and a grid of category items
 * below, both filled by two asynchronous POST requests started from initData. The ad response
 * fills adslist and imgAddList in step, adds one dot ImageView per ad to lin_dot, then builds the
 * pager adapter. MyOnPageChangeListener later reads dotList and imgAddList to highlight the dot
 * for the selected page. The category response is parsed into bean and handed to a new grid
 * adapter.
 */
package com.sylavik.wanan.activitynew;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.BaseActivity;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.adapternew.FoodTopItemAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吃——上档次 Activity
 */
public class FoodTopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the log tag and as the request tag passed to postAsyn.
     */
    private final String TAG = "FoodTopActivity";
    private AutoScrollViewPager auto_pager;
    private ImagePagerAdapter imageAdapter;
    /**
     * Banner image URLs, one per ad, in the same order as adslist, so a page index names the same
     * ad in both lists.
     */
    private List<String> imgAddList = new ArrayList<String>();
    private LinearLayout lin_dot;
    /**
     * Indicator dots, one per banner image; dot i is highlighted when page i is shown.
     */
    private List<ImageView> dotList = new ArrayList<ImageView>();
    /**
     * Ads behind the banner; the pager click callback indexes into this list.
     */
    private List<AdsBean> adslist = new ArrayList<AdsBean>();
    private BaseGridView gv_item;
    /**
     * Category items from the last successful response; stays null until one is parsed.
     */
    List<NewMenuBean> bean;
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_top);
        // httpManager must be set before initData runs, since both requests go through it.
        httpManager = OkHttpClientManager.getInstance(context);
        // initView must run before initData, because the response handlers use auto_pager, lin_dot
        // and gv_item.
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView() {
        setText(R.id.tv_title, "吃");

        setOnClick(R.id.btn_left, this);
        gv_item = (BaseGridView) findViewById(R.id.gv_item);

        auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
        // Sizes the banner to the full screen width and half as tall, e.g. 1080 px wide gives 540
        // px; the cast requires the pager's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) auto_pager.getLayoutParams();
        p.width = Save_Value_Static.mScreenWidth;
        p.height = Save_Value_Static.mScreenWidth / 2;
        auto_pager.setLayoutParams(p);
        lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // 请求数据
        getListTask();
        // Both requests run asynchronously and independently, so their responses can arrive in
        // either order; only getListTask shows the progress spinner.
        getAdsListTask();
    }

    /**
     * 初始化轮播广告
     */
    private void initViewPager() {
        ImageView imageview = new ImageView(context);
        imageAdapter = new ImagePagerAdapter(context, imgAddList,
                R.drawable.icon_loading, new PagerClickCallback() {
            @Override
            public void onClick(int pos) {
                // pos indexes adslist, which holds the ads in the same order as the images in
                // imgAddList.
                adslist.get(pos)
                        .intentToDetail(context);
            }
        }).setInfiniteLoop(true);
        auto_pager.setAdapter(imageAdapter);
        //滑动监听
        auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        //自动播放间隔时间
        auto_pager.setInterval(5000L);
        //开始自动播放
        auto_pager.startAutoScroll();
        //自动播放力度
        auto_pager.setAutoScrollDurationFactor(5);
        //自动播放首页
        auto_pager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        AdsBean adsBean = new AdsBean();

        switch (v.getId()) {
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

    /**
     * 获取广告列表
     */
    private void getAdsListTask() {
        // The inherited requesParam field is replaced before each request, so the ad parameters
        // never mix with the category parameters.
        requesParam = new HashMap<String, String>();
        //吃 - 上档次
        requesParam.put("flag", "chi.top");
        requesParam.put("isGroup", "0");
        httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/ad/getAds.do",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                        // 服务器连接异常
                        if (e != null && e.getMessage() != null
                                && e.getMessage().equals("Socket closed"))
                            return;
                        // Every failure shows the network error toast, except a "Socket closed"
                        // message, which returns silently.
                        ToastShow.getInstance(context).show(R.string.net_error);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e(TAG, response);
                        // Parse errors in the body are handled inside dealGetAdsListTask, not
                        // here.
                        dealGetAdsListTask(response);
                    }
                }, requesParam, TAG);
    }

    /**
     * 处理广告内容
     *
     * @param response
     */
    protected void dealGetAdsListTask(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // Status 1 means success; any other value, including a missing status, which optInt
            // reads as 0, shows the server's showMessage instead.
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            if (code == 1) {
                String data = obj.optString("data");

                List<AdsBean> list = new ArrayList<AdsBean>();
                Gson gson = new Gson();
                Type listtype = new TypeToken<ArrayList<AdsBean>>() {
                }.getType();
                // Gson returns null for an empty data string, which is why the null check comes
                // before addAll.
                List<AdsBean> parsed = gson.fromJson(data, listtype);
                if (parsed != null)
                    list.addAll(parsed);

                // 防止服务器返回空
                if (list.size() == 0)
                    list.add(new AdsBean());

                // Because an empty result is padded with one blank AdsBean, list always holds at
                // least one entry here, so there is always a first dot and a first page.
                if (list.size() > 0) {
                    // Stores the whole raw response, not only its data part, in a static field of
                    // Constant.
                    Constant.ads_for_hotinfo = response;
                    adslist.clear();
                    adslist.addAll(list);
                    for (int i = 0; i < list.size(); i++) {
                        // Adding at index i on both lists keeps image i, dot i and adslist entry i
                        // aligned.
                        imgAddList.add(i, list.get(i).img);

                        ImageView img = new ImageView(context);
                        img.setPadding(5, 0, 5, 0);
                        img.setImageResource(R.drawable.tb1);
                        lin_dot.addView(img);
                        dotList.add(img);
                    }
                    //防止取到的数据是空数据，导致滑动切换不正常
                    if (imgAddList.size() == 1) {
                        // With a single image, swiping is switched off so the pager does not slide
                        // onto the same page again.
                        auto_pager.setNoScroll(true);
                    }
                    // 初始化显示第一个
                    dotList.get(0).setImageResource(R.drawable.tb2);
                    // Dot 0 is highlighted by hand to match the first page shown, before any page
                    // change has been reported.
                    initViewPager();

                    // With several ads the dots are shown and auto scroll is restarted; with only
                    // one, the banner stays visible while the dots are hidden and scrolling stops.
                    if (list.size() > 1) {
                        auto_pager.setVisibility(View.VISIBLE);
                        lin_dot.setVisibility(View.VISIBLE);
                        auto_pager.startAutoScroll(1000);
                    } else {
                        auto_pager.setVisibility(View.VISIBLE);
                        lin_dot.setVisibility(View.GONE);
                        auto_pager.stopAutoScroll();
                    }
                } else {
                    auto_pager.setVisibility(View.GONE);
                    lin_dot.setVisibility(View.GONE);
                    auto_pager.setNoScroll(true);
                    auto_pager.stopAutoScroll();
                }
            } else
                ToastShow.getInstance(context).show(message);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
        }
    }

    private void getListTask() {
        // The spinner is hidden in both callbacks before anything else is handled, so it is
        // cleared after an error as well as after a response.
        showProgress();

        requesParam = new HashMap<String, String>();
        requesParam.put("flag", "company.chi");

        httpManager.postAsyn("http://203.0.113.1/wisdomWanan/app/company/getCompanyClassFlagList.do",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.e(TAG, e.getMessage());

                        hideProgress();

                        // 服务器连接异常
                        if (e != null && e.getMessage() != null
                                && e.getMessage().equals("Socket closed"))
                            return;
                        ToastShow.getInstance(context).show(R.string.net_error);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e(TAG, response);

                        hideProgress();

                        dealGetListTask(response);
                    }
                }, requesParam, TAG);
    }

    /**
     * 处理分类列表
     *
     * @param response
     */
    protected void dealGetListTask(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            if (code == 1) {
                String data = obj.optString("data");
                Gson gson = new Gson();
                Type listtype = new TypeToken<List<NewMenuBean>>() {
                }.getType();
                // bean is replaced by the parsed list; an empty data string makes it null.
                bean = gson.fromJson(data, listtype);
            } else
                ToastShow.getInstance(context).show(message);
            // The adapter is set in both branches, so after a non-success status the grid is
            // rebuilt from whatever bean held before, which is null if nothing was parsed earlier.
            gv_item.setAdapter(new FoodTopItemAdapter(context, bean));
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
        }
    }

    // 实现ViewPager监听
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < dotList.size(); i++) {
                // The position is reduced modulo the image count, so with 3 ads position 7 maps to
                // dot 1.
                if (position % imgAddList.size() == i) {
                    dotList.get(i).setImageResource(R.drawable.tb2);
                } else {
                    dotList.get(i).setImageResource(R.drawable.tb1);
                }
            }
        }

        /**
         * Scroll progress is not used; only page selection changes the dots.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}

/*
 * Shows one product's detail screen and lets the user buy it, add it to the cart, bookmark it or
 * open its shop and comments. onCreate reads the intent extras, builds the views, then
 * getCommodityTask loads the product. Its handler fills the header, option chips, comment list,
 * image pager and dots, then chains getCommodityWebTask for the HTML description. The option panel
 * (rel_type) and attribute panel (rel_attr) are overlays toggled by onClick and closed first by
 * onBackPressed. The chosen option index (choosePosition) and its per-option count are shared by
 * the chip handlers, quantity buttons, cart request and direct purchase.
 */
package com.sylavik.wanan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activitynew.PingPPPayActivity;
import com.sylavik.wanan.adapter.AttrAdapter;
import com.sylavik.wanan.adapter.CommodityCommentAdapter;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.bean.CommodityBean;
import com.sylavik.wanan.bean.CommodityCommentBean;
import com.sylavik.wanan.bean.ShopCarCommodityBean;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;
import com.sylavik.wanan.util.DoubleUtil;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.Save_Value_Static;
import com.sylavik.wanan.util.ToastShow;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.WordWrapView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityDetailActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = CommodityDetailActivity.class.getSimpleName();

    private ImageView img_shop;

    private LinearLayout lin_shop;

    private TextView tv_shopname;

    private TextView tv_name;

    private TextView tv_price;

    private TextView tv_oldprice;

    private TextView tv_type;

    private TextView tv_comment_count;

    private LinearLayout lin_cmment_hit;

    private LinearLayout lin_more;

    private BaseListView listview;

    private CommodityCommentAdapter adapter;

    private RelativeLayout btn_type;

    private RelativeLayout btn_attr;

    private ImageView img_head_in;

    private ImageView btn_close_in;

    private ImageView btn_dec_in;

    private ImageView btn_add_in;

    private TextView tv_name_in;

    private TextView tv_oldprice_in;

    private TextView tv_price_in;

    private WordWrapView wrapview_in;

    private TextView tv_type_label;

    /**
     * One chip per entry of cb.subList, in the same order, so a chip's index doubles as the
     * subList index stored in choosePosition.
     */
    private List<TextView> typetvlist = new ArrayList<TextView>();

    private RelativeLayout rel_type;

    /**
     * Product id sent as goodsId only when neither actId nor mdf came in the intent.
     */
    private String id;

    private TextView tv_count_in;

    /**
     * When non-null, the detail request switches to the promotion endpoint and sends mdf as
     * goodsMainMdf.
     */
    private String actId;

    /**
     * Defaults to true when the extra is absent; false hides both shop entry points and skips
     * filling the shop name and logo.
     */
    private boolean isShowShop;

    private WebView webview;

    /**
     * Backing list owned by the comment adapter; it is refilled in place so the adapter keeps the
     * same reference.
     */
    private List<CommodityCommentBean> ccblist = new ArrayList<CommodityCommentBean>();

    /**
     * Null until the detail response parses; most click branches check it first and do nothing
     * while it is null.
     */
    private CommodityBean cb;

    /**
     * Index into cb.subList of the option the user picked; set by the chip click handler and read
     * by quantity, cart and purchase code.
     */
    private int choosePosition = 0;

    private ImagePagerAdapter imageAdapter;

    private AutoScrollViewPager auto_pager;

    /**
     * Image URLs from cb.roundPic split on commas, e.g. "a.jpg,b.jpg" gives two entries; its size
     * drives pager scrolling and the dot index modulo.
     */
    private List<String> imgAddList = new ArrayList<String>();

    /**
     * One indicator ImageView per entry of imgAddList, at the same index.
     */
    private List<ImageView> dotList = new ArrayList<ImageView>();

    private LinearLayout lin_dot;

    private RelativeLayout rel_attr;

    private ListView listview_in;

    private AttrAdapter attrAdapter;

    private TextView tv_type_label2;

    private String mdf;

    private RelativeLayout rel_img;

    /**
     * Meta tags prepended to the server's HTML fragment so the WebView renders it as UTF-8 at
     * device width without user zoom.
     */
    private String htmlHead = "<meta http-equiv=\"Content-Type\" content=\"textml; charset=UTF-8\">"
            + "<meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=100%, initial-scale=1.0, user-scalable=no\">"
            + "<meta content=\"telephone=no\" name=\"format-detection\">"
            + "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge,chrome=1\">";

    private TextView btn_close_in2;

    private ImageView btn_right;

    /**
     * Becomes true the first time the option panel is opened and is never reset in this class, so
     * only the first cart or buy press is diverted to the panel.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);
        // All four extras are read before initView, which needs isShowShop, and before initData,
        // which starts the request using id, mdf and actId.
        id = getIntent().getStringExtra("id");
        mdf = getIntent().getStringExtra("mdf");
        actId = getIntent().getStringExtra("actId");
        isShowShop = getIntent().getBooleanExtra("isShowShop", true);
        // Must be assigned before initData, because getCommodityTask posts through it.
        httpManager = OkHttpClientManager.getInstance(context);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        setText(R.id.tv_title, "商品详情");
        setOnClick(R.id.btn_left, this);
        setOnClick(R.id.btn_join_cart, this);
        setOnClick(R.id.btn_buy, this);
        setOnClick(R.id.btn_consult, this);
        setOnClick(R.id.btn_shop, this);
        setOnClick(R.id.lin_comment, this);
        btn_type = (RelativeLayout) findViewById(R.id.btn_type);
        btn_type.setOnClickListener(this);
        btn_attr = (RelativeLayout) findViewById(R.id.btn_attr);
        btn_attr.setOnClickListener(this);
        setOnClick(R.id.btn_add_in, this);
        setOnClick(R.id.btn_dec_in, this);
        lin_shop = (LinearLayout) findViewById(R.id.lin_shop);
        lin_shop.setOnClickListener(this);
        tv_shopname = (TextView) findViewById(R.id.tv_shopname);
        img_shop = (ImageView) findViewById(R.id.img_shop);
        // Both the bottom shop button and the shop row are hidden, so neither can open the shop
        // screen.
        if (!isShowShop) {
            findViewById(R.id.btn_shop).setVisibility(View.GONE);
            lin_shop.setVisibility(View.GONE);
        }

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_oldprice = (TextView) findViewById(R.id.tv_oldprice);
        // Strikes through the market price so it reads as the old price next to the promotion
        // price.
        tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_oldprice.getPaint().setAntiAlias(true);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
        listview = (BaseListView) findViewById(R.id.listview);
        lin_cmment_hit = (LinearLayout) findViewById(R.id.lin_cmment_hit);
        lin_more = (LinearLayout) findViewById(R.id.lin_more);
        lin_more.setOnClickListener(this);
        webview = (WebView) findViewById(R.id.webview);
        // Links tapped in the description load inside this same WebView instead of handing off to
        // another app.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);

        rel_type = (RelativeLayout) findViewById(R.id.rel_type);
        rel_type.setOnClickListener(this);
        img_head_in = (ImageView) findViewById(R.id.img_head_in);
        btn_close_in = (ImageView) findViewById(R.id.btn_close_in);
        btn_close_in.setOnClickListener(this);
        btn_dec_in = (ImageView) findViewById(R.id.btn_dec_in);
        btn_dec_in.setOnClickListener(this);
        btn_add_in = (ImageView) findViewById(R.id.btn_add_in);
        btn_add_in.setOnClickListener(this);
        tv_name_in = (TextView) findViewById(R.id.tv_name_in);
        tv_oldprice_in = (TextView) findViewById(R.id.tv_oldprice_in);
        tv_price_in = (TextView) findViewById(R.id.tv_price_in);
        tv_count_in = (TextView) findViewById(R.id.tv_count_in);
        wrapview_in = (WordWrapView) findViewById(R.id.wrapview_in);

        tv_type_label = (TextView) findViewById(R.id.tv_type_label);

        btn_right = (ImageView) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        btn_right.setVisibility(View.GONE);
        btn_right.setImageResource(R.drawable.classify29);

        rel_attr = (RelativeLayout) findViewById(R.id.rel_attr);
        rel_attr.setOnClickListener(this);
        listview_in = (ListView) findViewById(R.id.listview_in);
        tv_type_label2 = (TextView) findViewById(R.id.tv_type_label2);

        auto_pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
        // Sizes the pager to a 2:1 box from the stored screen width, e.g. 1080 px wide gives 540
        // px tall.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)auto_pager.getLayoutParams();
        p.width = Save_Value_Static.mScreenWidth;
        p.height = Save_Value_Static.mScreenWidth/2;
        auto_pager.setLayoutParams(p);
        lin_dot = (LinearLayout) findViewById(R.id.lin_dot);
        rel_img = (RelativeLayout) findViewById(R.id.rel_img);

        setOnClick(R.id.btn_close_in2, this);
    }

    /**
     * Must run after imgAddList is filled, since the adapter and the modulo in the click callback
     * read it. With infinite looping the pager position can exceed the list size, so the callback
     * sends position mod size to the preview screen: 3 images and position 7 give index 1.
     */
    private void initViewPager() {

        ImageView img = new ImageView(context);
        imageAdapter = new ImagePagerAdapter(context, imgAddList, R.drawable.icon_loading, new PagerClickCallback() {

            @Override
            public void onClick(int position) {
                // Preview opens only once the product is loaded and has image text to hand over.
                if (cb != null && !TextUtils.isEmpty(cb.roundPic)) {
                    Intent intent_img = new Intent(context, MyImagePreviewActivity.class);
                    intent_img.putExtra("position", position%imgAddList.size());
                    intent_img.putExtra("img", cb.roundPic);
                    startActivity(intent_img);
                }
            }
        })
                .setInfiniteLoop(true);
        auto_pager.setAdapter(imageAdapter);
        auto_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        auto_pager.setInterval(5000);
        auto_pager.startAutoScroll();
        auto_pager.setAutoScrollDurationFactor(5);
        auto_pager.setCurrentItem(0);
    }

    /**
     * Builds one chip per option in cb.subList and wires each to select itself. It clears
     * typetvlist, adds each chip to wrapview_in, and then clicks the first chip. That click
     * preselects option 0 and fills the panel's price, stock, count and image. It relies on
     * subList having at least one entry; an empty list throws on get(0).
     */
    private void initType() {
        typetvlist.clear();
        for (int i=0; i<cb.subList.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tv, null);

            tv.setText(cb.subList.get(i).avalue);
            tv.setBackgroundResource(R.drawable.classify42);
            // The tag holds the chip's index so the shared handler below can tell which chip
            // fired.
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int position = (Integer)v.getTag();
                    // Walks every chip so only the tapped one gets the selected background and all
                    // others are reset, giving single selection.
                    for (int i=0; i<typetvlist.size(); i++) {

                        if (i == position) {
                            choosePosition = i;
                            typetvlist.get(i).setBackgroundResource(R.drawable.classify41);
                            tv_price_in.setText("￥" + DoubleUtil.formatPrice(cb.subList.get(i).promotion_price));
                            // Shows stock from amount, the same bound btn_add_in enforces on
                            // count.
                            tv_oldprice_in.setText("库存" + cb.subList.get(i).amount + "件");
                            // Each option keeps its own count, so switching options shows that
                            // option's quantity instead of carrying one over.
                            tv_count_in.setText(cb.subList.get(i).count+"");
                            Glide.with(context).load(cb.subList.get(i).pic).placeholder(R.drawable.icon_loading)
                            .error(R.drawable.icon_loading).into(img_head_in);
                        } else {
                            typetvlist.get(i).setBackgroundResource(R.drawable.classify42);
                        }
                    }
                }
            });
            typetvlist.add(tv);
            wrapview_in.addView(tv);
        }

        typetvlist.get(0).performClick();
    }

    @Override
    protected void initData() {
        // The adapter is bound to the empty ccblist first; dealGetCommodityTask later fills the
        // list and calls notifyDataSetChanged.
        adapter = new CommodityCommentAdapter(context, ccblist);
        listview.setAdapter(adapter);
        showProgress();
        getCommodityTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_consult://拨打商家电话

            if (cb == null) break;
            // Dials the seller's phone from the loaded product. ACTION_CALL starts the call
            // directly and needs the platform's call-phone permission.
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cb.phone));
            startActivity(intent);
            break;

        case R.id.btn_shop://打开卖家店铺详情页
        case R.id.lin_shop://打开卖家店铺详情页

            if (cb != null) {

                Intent intent_shop = new Intent(context, ShopHolderActivity.class);
                intent_shop.putExtra("id", cb.companyId);
                startActivity(intent_shop);
            }
            break;

        case R.id.btn_join_cart: // 加入购物车
            if (cb == null) break;
            // isLogin decides whether to continue; when it returns false nothing else happens in
            // this branch.
            if (isLogin()) {

                if (rel_attr.getVisibility() == View.VISIBLE) {
                    rel_attr.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    rel_attr.setVisibility(View.GONE);
                }

                // On the first press the option panel has never been opened. The code shows a
                // toast asking the user to pick an option and quantity, opens the panel through
                // btn_type, and returns. A later press proceeds to the request.
                if (!isOpen) {

                    ToastShow.getInstance(context).show("请选择规格和商品数量");
                    btn_type.performClick();
                    return;
                }

                if (rel_type.getVisibility() == View.VISIBLE) {
                    rel_type.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    rel_type.setVisibility(View.GONE);
                }
                // Sends the currently selected option and the quantity shown in tv_count_in.
                joinShopCarTask();
            }
            break;

        case R.id.btn_buy: // 商品详情页单独购买
            if (cb == null) break;
            if (isLogin()) {
                if (rel_attr.getVisibility() == View.VISIBLE) {
                    rel_attr.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    rel_attr.setVisibility(View.GONE);
                }

                if (!isOpen) {

                    ToastShow.getInstance(context).show("请选择规格和商品数量");
                    btn_type.performClick();
                    return;
                }

                if (rel_type.getVisibility() == View.VISIBLE) {
                    rel_type.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                    rel_type.setVisibility(View.GONE);
                }

                // Direct purchase skips the server cart. It builds a one-item list from the chosen
                // option and hands it to the payment screen through Constant.
                ShopCarCommodityBean sccb = new ShopCarCommodityBean();
                sccb.companyId = cb.companyId;
                sccb.companyName = cb.companyName;
                sccb.goodsId = cb.id;
                sccb.mainGoodsMdf = cb.goodsMdf;
                sccb.subGoodsMdf = cb.subList.get(choosePosition).mdf;
                sccb.attrValue = cb.subList.get(choosePosition).avalue;
                sccb.attrName = cb.subList.get(choosePosition).attr_name;
                sccb.img = cb.subList.get(choosePosition).pic;
                sccb.quantity = cb.subList.get(choosePosition).count;
                sccb.goodsName = cb.goodsName;
                // promotion_price is held as text; a value Double.parseDouble cannot read throws
                // NumberFormatException here.
                sccb.goodsprice = Double.parseDouble(cb.subList.get(choosePosition).promotion_price);
                List<ShopCarCommodityBean> sccblist = new ArrayList<ShopCarCommodityBean>();
                sccblist.add(sccb);
                Constant.setSccblist(sccblist);
                intent = new Intent(context, PingPPPayActivity.class);
                startActivity(intent);
            }
            break;

        case R.id.btn_attr:

            rel_attr.setVisibility(View.VISIBLE);
            rel_attr.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            break;

        case R.id.btn_type: // 商品详情页打开属性显示

            // Marks the panel as seen, which lets the cart and buy branches go ahead on their next
            // press.
            isOpen = true;
            rel_type.setVisibility(View.VISIBLE);
            rel_type.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            break;

        case R.id.lin_comment:
        case R.id.lin_more: // 商品评论

            if (cb == null) break;
            intent = new Intent(context, CommodityCommentActivity.class);
            // The comment screen is keyed by the product's mainGoodsMdf, not by the mdf extra this
            // screen received.
            intent.putExtra("mdf", cb.mainGoodsMdf);
            startActivity(intent);
            break;

        case R.id.rel_attr:

            if (rel_attr.getVisibility() == View.VISIBLE) {
                rel_attr.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                rel_attr.setVisibility(View.GONE);
            }
            break;

        case R.id.btn_left: // 返回按钮
            onBackPressed();
            break;

        case R.id.btn_right: //收藏/取消收藏

            if (cb == null) break;
            if (isLogin()) {
                // The server response decides which bookmark icon is shown; see dealCollectTask.
                collectTask();
            }
            break;

        case R.id.btn_dec_in: //减少商品数量

            if (cb == null) break;
            // The quantity floor is 1: with count 1 the press is ignored.
            if (cb.subList.get(choosePosition).count > 1) {
                cb.subList.get(choosePosition).count --;
                tv_count_in.setText(cb.subList.get(choosePosition).count+"");
            }
            break;

        case R.id.btn_add_in: //增加商品数量

            if (cb == null) break;
            // The quantity ceiling is the option's stock: with amount 3 and count 3 the press only
            // shows the out-of-stock toast.
            if (cb.subList.get(choosePosition).count < cb.subList.get(choosePosition).amount) {
                cb.subList.get(choosePosition).count ++;
                tv_count_in.setText(cb.subList.get(choosePosition).count+"");
            } else {
                ToastShow.getInstance(context).show("库存不足");
            }
            break;

        case R.id.btn_close_in2: // 关闭商品属性界面

            if (rel_attr.getVisibility() == View.VISIBLE) {
                rel_attr.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                rel_attr.setVisibility(View.GONE);
            }
            break;

        case R.id.btn_close_in: // 关闭商品选择界面

            // Unlike the other close paths, this one hides the panel without checking visibility
            // first.
            rel_type.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
            rel_type.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the option panel first, then the attribute panel, and only leaves the screen
        // when neither is showing.
        if (rel_type.getVisibility() == View.VISIBLE) {
            rel_type.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
            rel_type.setVisibility(View.GONE);
        } else if (rel_attr.getVisibility() == View.VISIBLE) {
            rel_attr.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
            rel_attr.setVisibility(View.GONE);
        } else  {
            super.onBackPressed();
        }
    }

    /**
     * Picks the endpoint and key from the extras. With actId it uses the promotion detail endpoint
     * with goodsMainMdf=mdf. Otherwise it uses the base detail endpoint with mainGoodsMdf=mdf when
     * mdf is present, or goodsId=id when it is not.
     */
    private void getCommodityTask() {

        showProgress();
        requesParam = new HashMap<String, String>();
        String url = "app/goods/goodsDetailBase.do";
        if (actId != null) {
            requesParam.put("actId", actId);
            requesParam.put("goodsMainMdf", mdf);
            url = "app/promotions/getActGoodsDetail.do";
        } else {
            if (mdf != null) {
                requesParam.put("mainGoodsMdf", mdf);
            } else {
                requesParam.put("goodsId", id);
            }
        }

        // Requests are tagged with TAG so onDestroy can cancel them all together.
        httpManager.postAsyn("http://203.0.113.10/wisdomWanan/" + url, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e(TAG, e.getMessage());
                hideProgress();
                // An error whose message is exactly "Socket closed" ends silently after hiding the
                // progress; any other error shows the network-error toast.
                if (e !=null && e.getMessage() != null && e.getMessage().equals("Socket closed")) {
                    return;
                }
                ToastShow.getInstance(context).show(R.string.net_error);
            }

            @Override
            public void onResponse(String response) {

                LogUtil.e(TAG, response);
                hideProgress();
                dealGetCommodityTask(response);
            }
        }, requesParam, TAG);
    }

    /**
     * Handles the detail response. Only status 1 is treated as success; any other status shows the
     * server's showMessage. A body that is not JSON shows the JSON-error toast. On success, data
     * is parsed into cb with Gson, and the views, option chips, comment list, pager and attribute
     * list are filled in that order. The description request is then chained, because it needs
     * cb.id and cb.mainGoodsMdf.
     */
    protected void dealGetCommodityTask(String response) {

        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");

            if (code == 1) {

                String data = obj.optString("data");
                Gson gson = new Gson();
                Type listtype = new TypeToken<CommodityBean>() {}.getType();
                cb = gson.fromJson(data, listtype);
                // If data parses to null, the method stops, leaving cb null and the click branches
                // inactive.
                if (cb == null) return;

                // A missing flag hides the bookmark button and is replaced by an empty string, so
                // the equals check below cannot hit null.
                if (cb.flag == null) {
                    btn_right.setVisibility(View.GONE);
                    cb.flag = "";
                } else {
                    btn_right.setVisibility(View.VISIBLE);
                }
                if (cb.flag.equals("1")) {
                    btn_right.setImageResource(R.drawable.classify82_2);
                } else {
                    btn_right.setImageResource(R.drawable.classify29);
                }

                tv_name.setText(cb.goodsName);
                tv_name_in.setText(cb.goodsName);
                // The header always shows option 0, matching the chip that initType preselects.
                tv_price.setText("￥" + DoubleUtil.formatPrice(cb.subList.get(0).promotion_price));
                tv_oldprice.setText("市场价：￥" + cb.subList.get(0).price);
                tv_type.setText(cb.subList.get(0).avalue);
                tv_type_label2.setText(cb.subList.get(0).attr_name);
                // Shows the count in brackets, e.g. commentCount 12 gives "(12条)".
                tv_comment_count.setText("(" + cb.commentCount + "条)");
                if (isShowShop) {
                    tv_shopname.setText(cb.companyName);
                    Glide.with(context).load(cb.companyLogo).placeholder(R.drawable.icon_loading)
                    .error(R.drawable.icon_loading).into(img_shop);
                }
                initType();

                ccblist.clear();
                ccblist.addAll(cb.goodComments);
                // With no comments, the placeholder row is shown and the "more" link hidden;
                // otherwise the reverse.
                if (ccblist.size() == 0) {
                    lin_cmment_hit.setVisibility(View.VISIBLE);
                    lin_more.setVisibility(View.GONE);
                } else {
                    lin_cmment_hit.setVisibility(View.GONE);
                    lin_more.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();

                String[] imgs = cb.roundPic.split(",");
                for (int i=0; i<imgs.length; i++) {

                    // Each URL gets a matching dot, starting with the unselected drawable, so
                    // dotList and imgAddList stay index-aligned.
                    imgAddList.add(i, imgs[i]);
                    ImageView img = new ImageView(context);
                    img.setPadding(5, 0, 5, 0);
                    img.setImageResource(R.drawable.tb1);
                    lin_dot.addView(img);
                    dotList.add(img);
                }

                // A single image turns off swiping so the looping pager cannot scroll to copies of
                // it.
                if (imgAddList.size() == 1) {
                    auto_pager.setNoScroll(true);
                }

                // The first dot starts selected. Autoscroll runs only with two or more images; one
                // image stops it and hides the dots, and none hides the whole image area.
                if (dotList.size() > 0) {
                    dotList.get(0).setImageResource(R.drawable.tb2);
                    rel_img.setVisibility(View.VISIBLE);
                    if (dotList.size() > 1)
                        auto_pager.startAutoScroll();
                    else {
                        auto_pager.stopAutoScroll();
                        lin_dot.setVisibility(View.GONE);
                    }
                } else {
                    rel_img.setVisibility(View.GONE);
                }

                attrAdapter = new AttrAdapter(context, cb.attrValue);
                listview_in.setAdapter(attrAdapter);

                initViewPager();
                getCommodityWebTask();
            } else {
                ToastShow.getInstance(context).show(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
        }
    }

    @Override
    public void onPause() {
        // A comma in roundPic means more than one image, the same case in which autoscroll was
        // started.
        if (cb != null && cb.roundPic != null && cb.roundPic.contains(",")) {

            auto_pager.stopAutoScroll();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts autoscroll only for more than one image, passing 1000 to the pager's
        // startAutoScroll.
        if (imgAddList.size() > 1) {
            auto_pager.startAutoScroll(1000);
        }
    }

    /**
     * Keeps the dot row in step with the pager. The looping adapter reports positions past the
     * list size, so the page index is taken modulo the image count: with 3 images, position 4
     * lights dot 1 and resets the rest.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            for (int i=0; i<dotList.size(); i++) {

                if (position%imgAddList.size() == i) {

                    dotList.get(i).setImageResource(R.drawable.tb2);
                } else {
                    dotList.get(i).setImageResource(R.drawable.tb1);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Adds the selected option to the server cart. Quantity is read from tv_count_in, which the
     * chip handler and the quantity buttons keep equal to that option's count.
     */
    private void joinShopCarTask() {

        showProgress();
        requesParam = new HashMap<String, String>();
        requesParam.put("mainGoodsMdf", cb.mainGoodsMdf);
        requesParam.put("subGoodsMdf", cb.subList.get(choosePosition).mdf);
        requesParam.put("quantity", tv_count_in.getText().toString());

        httpManager.postAsyn("http://203.0.113.10/wisdomWanan/app/shopping/addcart.do",
                new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e(TAG, e.getMessage());
                hideProgress();
                if (e !=null && e.getMessage() != null && e.getMessage().equals("Socket closed")) {
                    return;
                }
                ToastShow.getInstance(context).show(R.string.net_error);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e(TAG, response);
                hideProgress();
                dealJoinShopCarTaskTask(response);
            }
        }, requesParam, TAG);

    }

    private void dealJoinShopCarTaskTask(String response) {

        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");

            // On success a "refresh_f3" broadcast is sent so any receiver registered for that
            // action can reload; the server message is shown either way.
            if (code == 1) {
                ToastShow.getInstance(context).show(message);
                intent = new Intent("refresh_f3");
                sendBroadcast(intent);
            } else {
                ToastShow.getInstance(context).show(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
        }
    }

    /**
     * Loads the HTML description for the product. It starts no progress indicator of its own; its
     * callbacks still call hideProgress.
     */
    private void getCommodityWebTask() {

        requesParam = new HashMap<String, String>();
        requesParam.put("mainGoodsMdf", cb.mainGoodsMdf);
        requesParam.put("mainGoodsId", cb.id);

        httpManager.postAsyn("http://203.0.113.10/wisdomWanan/app/goods/goodsDetailIntro.do", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e(TAG, e.getMessage());
                hideProgress();
                if (e !=null && e.getMessage() != null && e.getMessage().equals("Socket closed")) {
                    return;
                }
                ToastShow.getInstance(context).show(R.string.net_error);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e(TAG, response);
                hideProgress();
                dealCommodityWebTask(response);
            }
        }, requesParam, TAG);
    }

    private void dealCommodityWebTask(String response) {

        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");
            if (code == 1) {
                JSONObject data = obj.optJSONObject("data");
                // A success response without a data object leaves the WebView empty.
                if (data == null) return;
                // A null base URL and the htmlHead prefix are passed; the fragment arrives in the
                // details field.
                webview.loadDataWithBaseURL(null, htmlHead+data.optString("details"), "text/html", "UTF-8", null);

            } else {
                ToastShow.getInstance(context).show(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
        }
    }

    private void collectTask() {

        showProgress();
        requesParam = new HashMap<String, String>();
        // Sends the product id as linkId with the fixed collectType used for this request.
        requesParam.put("linkId", cb.id);
        requesParam.put("collectType", "20");

        httpManager.postAsyn("http://203.0.113.10/wisdomWanan/app/collection/collect.do", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e(TAG, e.getMessage());
                e.printStackTrace();
                hideProgress();
                if (e !=null && e.getMessage() != null && e.getMessage().equals("Socket closed")) {
                    return;
                }
                ToastShow.getInstance(context).show(R.string.net_error);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e(TAG, response);
                hideProgress();
                dealCollectTask(response);
            }
        }, requesParam, TAG);
    }

    private void dealCollectTask(String response) {

        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("status");
            String message = obj.optString("showMessage");

            if (code == 1) {
                ToastShow.getInstance(context).show(message);
                // The icon follows the server's message text. An exact match with the fixed string
                // shows the same drawable used for flag "1"; any other success message shows the
                // other one.
                if (message.equals("收藏成功")) {

                    btn_right.setImageResource(R.drawable.classify82_2);
                } else {
                    btn_right.setImageResource(R.drawable.classify29);
                }
            } else {
                ToastShow.getInstance(context).show(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastShow.getInstance(context).show(R.string.json_error);
        }
    }

    @Override
    protected void onDestroy() {

        // Cancels every request tagged TAG before the activity is torn down, so their callbacks
        // are not meant to run against destroyed views.
        httpManager.cancel(TAG);
        super.onDestroy();
    }
}

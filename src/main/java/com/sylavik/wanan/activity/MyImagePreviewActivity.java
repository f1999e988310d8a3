/*
 * Shows a full-screen, swipeable preview of the images whose URLs arrive as one comma-separated
 * "img" extra, opening at the "position" extra. onCreate must fill mImageList before any adapter
 * is attached, because the adapter's page count and each page's URL come from that array. intiView
 * sets up the title bar and calls initPictureShow, which configures the pager and attaches a first
 * adapter. refreshView then attaches a new adapter and jumps to the start page. Each page is
 * inflated and loaded by the inner adapter and released when the pager discards it, while the
 * page-change listener keeps mOnPagerScoll in step with dragging.
 */
package com.sylavik.wanan.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.adapter.PagerAdapter;
import com.sylavik.wanan.util.ScaleGestureDetector;
import com.sylavik.wanan.view.ImageViewTouch;
import com.sylavik.wanan.view.ViewPager;

import java.util.HashMap;
import java.util.Map;

public class MyImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Duration in milliseconds given to the fade animations built by showControls and
     * hideControls.
     */
    private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;
    Handler handler = new Handler();
    private Context context;
    private int mPosition;
    private String mImageList[];
    private boolean mPaused;
    /**
     * Gap between pages in dp; initPictureShow converts it to pixels for the current screen
     * density.
     */
    private static final int PAGER_MARGIN_DP = 40;
    private boolean mOnScale = false; // 标识当前是否处于缩放状态
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    private ViewPager mViewPager;
    private ImagePagerAdapter mPagerAdapter;
    private boolean mOnPagerScoll = false;// 标识当前是否处于拖拽pagerview状态
    private boolean mControlsShow = false;// 当前是否在展示控制面板

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_imagepreview);
        // Falls back to the first image when the extra is absent.
        mPosition = this.getIntent().getIntExtra("position", 0);
        // The "img" extra must be present; for example "a.jpg,b.jpg" gives two pages.
        mImageList = this.getIntent().getStringExtra("img").split(",");
        // Runs after mImageList is set, since initPictureShow attaches an adapter that reads it.
        intiView();
        refreshView(mPosition);
    }

    private void intiView() {
        setOnClick(R.id.btn_left, this);
        setText(R.id.tv_title, "浏览大图");
        initPictureShow();
        // initPictureShow has just called hideControls, so this call leaves mControlsShow true
        // when the screen opens.
        showControls();// 打开时展示操作面板
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Replaces the adapter set in initPictureShow and moves to the page without a smooth-scroll
     * animation.
     */
    public void refreshView(int position) {
        mPagerAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(position, false);
    }

    public void initPictureShow() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // 设置图片滑动间隔
        float density = getResources().getDisplayMetrics().density;
        // Rounds dp to the nearest pixel: density 2.0 gives 40 * 2 + 0.5 = 80.5, cast to 80 px;
        // density 1.5 gives 60.5, cast to 60 px.
        int marginPixels = (int) (PAGER_MARGIN_DP * density + 0.5f);
        mViewPager.setPageMargin(marginPixels);
        // Fills the gap between pages with opaque black (ARGB 0xFF000000).
        mViewPager.setPageMarginDrawable(new ColorDrawable(0xFF000000));

        mPagerAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(mPageChangeListener);
        hideControls();//先隐藏控制面板
    }

    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position, int prePosition) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll callback marks the pager as moving; only onPageScrollStateChanged clears
            // the flag again.
            mOnPagerScoll = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag in progress locks; settling and all other states unlock.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                /** 开始拖动page时锁定 */
                mOnPagerScoll = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                // Settling, once the finger has lifted, unlocks just as idle does.
                mOnPagerScoll = false;
            } else {
                // 其余状态解锁
                mOnPagerScoll = false;
            }
        }

    };

    /**
     * Sets mControlsShow to true and builds a fade from transparent to opaque whose final alpha is
     * kept after it ends.
     */
    private void showControls() {
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setFillAfter(true);
        aa.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
        mControlsShow = true;
    }

    /**
     * Mirror of showControls: sets mControlsShow to false and builds an opaque-to-transparent
     * fade.
     */
    private void hideControls() {
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setFillAfter(true);
        aa.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
        mControlsShow = false;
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
     * Builds one page per entry of mImageList, using the inflated root view as the page key
     * object.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Touch views keyed by page position; entries are added in instantiateItem and removed in
         * destroyItem, so the map holds only live pages.
         */
        public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

        @Override
        public int getCount() {
            // A null list gives an empty pager.
            return mImageList == null ? 0 : mImageList.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Inflated with no parent; the view is attached to the pager explicitly further down.
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_show, null);
            ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.imageViewTouch);
            LinearLayout layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);
            // The comment area in the item layout is not used in this preview.
            layout_comment.setVisibility(View.GONE);
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(mParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Glide loads the URL asynchronously and scales it to fit inside the view.
            Glide.with(context).load(mImageList[position]).fitCenter()
                    .into(imageView);

            ((ViewPager) container).addView(view);
            // A position instantiated again replaces its earlier entry.
            views.put(position, imageView);
            // The same view object is later handed to isViewFromObject and destroyItem.
            return view;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ImageViewTouch imageView = (ImageViewTouch) ((View) object).findViewById(R.id.imageViewTouch);
            // Frees the displayed bitmap and clears the touch view before the page is detached, so
            // discarded pages give up their image memory.
            imageView.mBitmapDisplayed.recycle();// 释放图片
            imageView.clear();
            ((ViewPager) container).removeView((View) object);
            views.remove(position);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key only by identity, because instantiateItem returns the view
            // itself.
            return view == ((View) object);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState has nothing to read back.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}

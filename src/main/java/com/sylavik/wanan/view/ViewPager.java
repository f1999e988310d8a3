/*
 * A horizontal pager that places page i at x = i * (width + pageMargin) and moves between pages by
 * scrolling the whole group. populate keeps adapter pages only for the current item and its two
 * neighbours, tracked in mItems. Touch handling decides between dragging and leaving vertical
 * gestures alone, clamps drags to the neighbouring pages, and on release picks a target page that
 * setCurrentItemInternal then settles to through the Scroller and computeScroll. Listener
 * callbacks report scroll offsets, state changes among IDLE, DRAGGING and SETTLING, and page
 * selection.
 */
package com.sylavik.wanan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.sylavik.wanan.adapter.PagerAdapter;

import java.util.ArrayList;

/**
 * 左右滑动翻页的容器（浏览大图用），页面由 adapter.PagerAdapter 提供。
 * 只保留当前页和左右各一页；页与页之间留 pageMargin 宽的间隔，用 pageMarginDrawable 填充。
 */
public class ViewPager extends ViewGroup {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	/** 滑动超过这个距离并且有速度才算快速翻页（dp） */
	private static final int MIN_FLING_DISTANCE = 25;
	private static final int MAX_SETTLE_DURATION = 600;

	public interface OnPageChangeListener {

		/** position 是屏幕左边那一页，positionOffset 是已经滑过的比例 */
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/** 选中了 position 页，之前是 prePosition 页 */
		void onPageSelected(int position, int prePosition);

		/** 0 静止，1 拖动中，2 自动滑向目标页 */
		void onPageScrollStateChanged(int state);
	}

	/**
	 * Links an adapter page object to its position so that layout and destroyItem can find it.
	 */
	private static class ItemInfo {
		Object object;
		int position;
	}

	private PagerAdapter mAdapter;
	/**
	 * Holds at most three entries: the current page and its neighbours.
	 */
	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private int mCurItem;
	private int mPageMargin;
	private Drawable mMarginDrawable;
	private OnPageChangeListener mOnPageChangeListener;
	private int mScrollState = SCROLL_STATE_IDLE;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private int mFlingDistance;
	private boolean mIsBeingDragged;
	private boolean mIsUnableToDrag;
	private float mInitialX;
	private float mInitialY;
	private float mLastX;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Quintic ease-out: t = 0.5 maps to 0.96875, so most of the motion happens early.
		mScroller = new Scroller(context, new Interpolator() {

			@Override
			public float getInterpolation(float t) {
				t -= 1.0f;
				return t * t * t * t * t + 1.0f;
			}
		});
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// Example: 25 dp at density 3 is 75 px.
		mFlingDistance = (int) (MIN_FLING_DISTANCE * context.getResources().getDisplayMetrics().density);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setPageMargin(int marginPixels) {
		mPageMargin = marginPixels;
		requestLayout();
	}

	public void setPageMarginDrawable(Drawable d) {
		mMarginDrawable = d;
		// onDraw runs only when a margin drawable is set.
		setWillNotDraw(d == null);
		invalidate();
	}

	/**
	 * 换 adapter：旧 adapter 的页面全部移除，新 adapter 从第 0 页开始
	 */
	public void setAdapter(PagerAdapter adapter) {
		// Every live page of the old adapter is destroyed inside a single update pass before the
		// swap.
		if (mAdapter != null) {
			mAdapter.startUpdate(this);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
		}
		mScroller.abortAnimation();
		mAdapter = adapter;
		// The new adapter always starts at page 0 with the scroll reset.
		mCurItem = 0;
		scrollTo(0, 0);
		populate();
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, 0);
	}

	private int getPageWidth() {
		return getWidth() + mPageMargin;
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
		int count = getCount();
		if (count <= 0) {
			return;
		}
		// Clamps the target. Example: with 5 pages a request for 7 becomes 4, and a request for -1
		// becomes 0.
		item = Math.max(0, Math.min(item, count - 1));
		int prePosition = mCurItem;
		mCurItem = item;
		populate();
		// Each page step is width plus margin. Example: width 1080 with margin 20 gives page 2 at
		// x = 2200.
		int destX = item * getPageWidth();
		// Before the first layout the width is 0, so the move jumps instead of animating.
		if (smoothScroll && getWidth() > 0) {
			smoothScrollTo(destX, velocity);
		} else {
			mScroller.abortAnimation();
			scrollTo(destX, 0);
			pageScrolled(destX);
			setScrollState(SCROLL_STATE_IDLE);
		}
		// Fires only on a real change, after the pages are populated and the scroll has started.
		if (item != prePosition && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item, prePosition);
		}
	}

	/**
	 * 建好当前页和左右各一页，移除其余的页
	 */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// Example: with item 0 of 5 the window is 0..1; with a single page it is 0..0; with no
		// pages end is -1, so every page is destroyed and none is created.
		int start = Math.max(0, mCurItem - 1);
		int end = Math.min(count - 1, mCurItem + 1);
		mAdapter.startUpdate(this);
		// Iterates backwards so removing an entry does not skip the next one.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < start || ii.position > end) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = start; pos <= end; pos++) {
			if (findItem(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem(this, pos);
				mItems.add(ii);
			}
		}
		mAdapter.finishUpdate(this);
	}

	private ItemInfo findItem(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			// Children that match no tracked page are skipped in onLayout.
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = mAdapter == null ? null : infoForChild(child);
			if (ii != null && child.getVisibility() != GONE) {
				// Pages sit side by side with the margin between them, so scrolling to mCurItem *
				// pageWidth shows the current page.
				int left = ii.position * (width + mPageMargin);
				child.layout(left, 0, left + width, height);
			}
		}
		// 拖动或滑动中不动，其余时候停在当前页
		if (!mIsBeingDragged && mScroller.isFinished()) {
			// The scroll is not corrected while dragging or settling, so layout passes do not
			// interrupt a movement.
			scrollTo(mCurItem * (width + mPageMargin), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 页与页之间的间隔
		if (mMarginDrawable != null && mPageMargin > 0 && getWidth() > 0) {
			int width = getWidth();
			// Only gaps to the right of a page that has a next page are drawn. Example: with 3
			// pages at item 2, last = min(1, 3) = 1.
			int last = Math.min(getCount() - 2, mCurItem + 1);
			for (int i = Math.max(0, mCurItem - 1); i <= last; i++) {
				// Each gap starts at the right edge of page i.
				int left = i * getPageWidth() + width;
				mMarginDrawable.setBounds(left, 0, left + mPageMargin, getHeight());
				mMarginDrawable.draw(canvas);
			}
		}
	}

	private void setScrollState(int state) {
		if (mScrollState == state) {
			return;
		}
		mScrollState = state;
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	private void pageScrolled(int xpos) {
		int pageWidth = getPageWidth();
		if (pageWidth <= 0 || mOnPageChangeListener == null) {
			return;
		}
		// Example: xpos 1620 with page width 1080 gives position 1, offset 540 px and fraction
		// 0.5.
		int position = xpos / pageWidth;
		int offsetPixels = xpos - position * pageWidth;
		mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / pageWidth, offsetPixels);
	}

	private void smoothScrollTo(int destX, int velocity) {
		int sx = getScrollX();
		int dx = destX - sx;
		if (dx == 0) {
			mScroller.abortAnimation();
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		int duration;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			// Example: dx 540 at 2000 px/s gives 4 * 270 = 1080 ms, which is capped to 600 below.
			duration = 4 * Math.round(1000 * Math.abs((float) dx / velocity));
		} else {
			// Example: without velocity, half a page (540 of 1080) gives (0.5 + 1) * 200 = 300 ms.
			duration = (int) ((Math.abs((float) dx) / getPageWidth() + 1) * 200);
		}
		duration = Math.min(duration, MAX_SETTLE_DURATION);
		mScroller.startScroll(sx, 0, dx, 0, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's position and schedules another frame until the
		// animation ends.
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			if (x != getScrollX()) {
				scrollTo(x, 0);
				pageScrolled(x);
			}
			invalidate();
			return;
		}
		// After the animation ends, the scroll snaps exactly onto the current page before the
		// state returns to IDLE.
		if (mScrollState == SCROLL_STATE_SETTLING) {
			// 滑动结束
			int destX = mCurItem * getPageWidth();
			if (getScrollX() != destX) {
				scrollTo(destX, 0);
				pageScrolled(destX);
			}
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void startDrag(float x) {
		mIsBeingDragged = true;
		mLastX = x;
		mScroller.abortAnimation();
		setScrollState(SCROLL_STATE_DRAGGING);
		if (getParent() != null) {
			// Stops parents such as a vertical scroller from taking the gesture once the
			// horizontal drag has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** 横向移动超过 touchSlop 并且比纵向多，开始拖动；纵向先超过则这次不拖 */
	private void checkStartDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mInitialX);
		float dy = Math.abs(ev.getY() - mInitialY);
		if (dx > mTouchSlop && dx > dy) {
			startDrag(ev.getX());
		} else if (dy > mTouchSlop) {
			// Vertical movement won first, so the rest of this gesture is left alone until the
			// next press.
			mIsUnableToDrag = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// The gesture has ended, so the drag state and the velocity tracker are reset.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			endDrag();
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN) {
			// Already dragging, so every later event is taken.
			if (mIsBeingDragged) {
				return true;
			}
			if (mIsUnableToDrag) {
				return false;
			}
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = mLastX = ev.getX();
			mInitialY = ev.getY();
			mIsUnableToDrag = false;
			// A press during a settle catches the moving pager and starts dragging at once.
			if (mScrollState == SCROLL_STATE_SETTLING) {
				// 滑动中按下，接着拖
				startDrag(ev.getX());
			} else {
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getCount() > 0) {
				checkStartDrag(ev);
			}
			break;
		}
		// Events are recorded from the press onward, so the velocity on release covers the whole
		// drag.
		addMovement(ev);
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() == 0) {
			return false;
		}
		addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mInitialX = mLastX = ev.getX();
			mInitialY = ev.getY();
			mIsUnableToDrag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && !mIsUnableToDrag) {
				checkStartDrag(ev);
			}
			if (mIsBeingDragged) {
				float x = ev.getX();
				// A finger moving left raises scrollX, which brings the next page in.
				float scrollX = getScrollX() + (mLastX - x);
				mLastX = x;
				// 最多拖到左右相邻的页
				int pageWidth = getPageWidth();
				// Example: at item 0, leftBound is 0; at item 3 of 4 pages, rightBound is 3 *
				// pageWidth.
				float leftBound = Math.max(0, mCurItem - 1) * pageWidth;
				float rightBound = Math.min(getCount() - 1, mCurItem + 1) * pageWidth;
				scrollX = Math.max(leftBound, Math.min(rightBound, scrollX));
				scrollTo((int) scrollX, 0);
				pageScrolled((int) scrollX);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				int pageWidth = getPageWidth();
				// leftPage is the page at the left edge of the screen. Example: scrollX 1300 with
				// page width 1080 gives 1.
				int leftPage = pageWidth > 0 ? getScrollX() / pageWidth : mCurItem;
				int totalDelta = (int) (ev.getX() - mInitialX);
				int nextPage;
				// A fling needs both enough distance and enough speed. With scrollX 1300 and
				// pageWidth 1080, a leftward fling (velocity < 0) goes to page 2, a rightward one
				// goes to page 1, and a slow release rounds 1.2 to page 1.
				if (Math.abs(totalDelta) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
					// 快速滑动：往右甩回左边那页，往左甩到右边那页
					nextPage = velocity > 0 ? leftPage : leftPage + 1;
				} else {
					nextPage = pageWidth > 0 ? Math.round((float) getScrollX() / pageWidth) : mCurItem;
				}
				endDrag();
				// The release velocity shortens the settle animation, subject to the 600 ms cap.
				setCurrentItemInternal(nextPage, true, velocity);
			} else {
				endDrag();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				endDrag();
				// A cancelled drag settles back onto the current page.
				setCurrentItemInternal(mCurItem, true, 0);
			} else {
				endDrag();
			}
			break;
		}
		// Always consumes the event while there are pages, so the whole gesture stays here.
		return true;
	}

	private void addMovement(MotionEvent ev) {
		// A fresh tracker is obtained lazily after endDrag has recycled the previous one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endDrag() {
		mIsBeingDragged = false;
		mIsUnableToDrag = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}

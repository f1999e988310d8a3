/*
 * A support ViewPager that pages itself forward on a main-thread Handler loop. Each MSG_SCROLL
 * advances one page and schedules the next, and sendScrollMessage keeps at most one message
 * pending. Touches, attach and detach pause or resume the loop. The auto-scroll animation is
 * stretched by a Scroller injected through reflection, whose factor is switched on only around the
 * programmatic page change.
 */
package com.sylavik.wanan.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动翻页的 ViewPager（广告、图片轮播）。
 * startAutoScroll 后每隔 interval 毫秒翻到下一页，手指按住时暂停，松开后重新计时；
 * setNoScroll(true) 后不能手动滑动，触摸交给子 View 和父布局。
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int MSG_SCROLL = 0;

	/** 自动翻页间隔（毫秒） */
	private long interval = 1500;
	private boolean isAutoScroll = false;
	/** 自动翻页时滑动动画时长的倍数 */
	private double autoScrollFactor = 1.0;
	private boolean noScroll = false;
	private FactorScroller scroller;

	/**
	 * Each message scrolls once and then queues the next, so the loop continues until
	 * stopAutoScroll or detach removes the pending message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_SCROLL) {
				scrollOnce();
				sendScrollMessage(interval);
			}
			return true;
		}
	});

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setViewPagerScroller();
	}

	/**
	 * 换掉 ViewPager 的 Scroller，翻页动画时长才能乘上 autoScrollFactor
	 */
	private void setViewPagerScroller() {
		try {
			// Reflection on the support ViewPager's private scroller field. If it fails, scroller
			// stays null and auto scrolls run at the normal duration.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			scroller = new FactorScroller(getContext());
			field.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		this.autoScrollFactor = factor;
	}

	/** 不能手动滑动 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/** 开始自动翻页，第一页在 interval 之后翻 */
	public void startAutoScroll() {
		// The long interval is cast to int for the overload.
		startAutoScroll((int) interval);
	}

	/** 开始自动翻页，第一页在 delayTimeInMills 之后翻，以后每隔 interval 翻一页 */
	public void startAutoScroll(int delayTimeInMills) {
		isAutoScroll = true;
		sendScrollMessage(delayTimeInMills);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(MSG_SCROLL);
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Removing the pending message first means repeated calls restart the timer rather than
		// stacking extra page flips.
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, delayTimeInMills);
	}

	/** 翻到下一页，最后一页之后回到第一页 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Zero or one page leaves nothing to flip to, but the handler loop keeps rescheduling
		// itself.
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Wraps around. Example: with 3 pages at item 2, next is 3, which is >= 3, so it becomes
		// 0.
		if (next >= count) {
			next = 0;
		}
		if (scroller != null) {
			// The support ViewPager starts its Scroller inside setCurrentItem, so the factor
			// applies only to this flip and is reset to 1.0 right after for manual swipes.
			scroller.factor = autoScrollFactor;
		}
		setCurrentItem(next, true);
		if (scroller != null) {
			scroller.factor = 1.0;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停自动翻页，松开后重新计时
		if (isAutoScroll) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				handler.removeMessages(MSG_SCROLL);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Lifting the finger restarts the full interval rather than resuming the old
				// countdown.
				sendScrollMessage(interval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (noScroll) {
			// Returning false lets children take the touch, and the false from onTouchEvent passes
			// it on to the parent.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the loop that onDetachedFromWindow stopped, as long as auto scroll is still on.
		if (isAutoScroll) {
			sendScrollMessage(interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending flip so a detached view gets no scroll messages. isAutoScroll stays
		// true for reattachment.
		handler.removeMessages(MSG_SCROLL);
		super.onDetachedFromWindow();
	}

	/**
	 * 动画时长乘以 factor 的 Scroller
	 */
	private static class FactorScroller extends Scroller {

		double factor = 1.0;

		FactorScroller(Context context) {
			super(context, new Interpolator() {

				@Override
				public float getInterpolation(float t) {
					// Quintic ease-out: t = 0 gives 0, t = 0.5 gives 1 - 0.03125 = 0.96875, and t
					// = 1 gives 1.
					t -= 1.0f;
					return t * t * t * t * t + 1.0f;
				}
			});
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: a requested duration of 300 ms with a factor of 2.0 animates for 600 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}

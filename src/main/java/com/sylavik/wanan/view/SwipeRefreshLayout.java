/*
 * A single-child container that turns vertical pulls into refresh and load callbacks. A press
 * records mStartY; once movement passes the touch slop in a direction the child cannot scroll, the
 * drag starts, mStartY is moved to that point, and intercept begins stealing the gesture. During
 * the drag the child is shifted by setTranslationY, and on release the distance is compared with
 * mTriggerDistance to decide whether to fire. Drawing goes on top of the child: a growing bar
 * while dragging, and an animated four-colour bar while refreshing or loading.
 */
package com.sylavik.wanan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新、上拉加载更多的容器，只放一个子 View（列表、网格或滚动容器）。
 * 子 View 已在顶部时下拉，进入刷新状态并调用 onRefresh()；子 View 已到底部时上拉，进入加载状态并调用 onLoad()。
 * 刷新/加载状态由调用方 setRefreshing(false) / setLoading(false) 结束，结束前不会再次触发。
 * 刷新/加载时在顶部/底部画四色进度条（颜色由 setColor 设置）。
 */
public class SwipeRefreshLayout extends ViewGroup {

	/** 允许的手势：不允许、只下拉、只上拉、都允许（默认） */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static interface OnRefreshListener {
		void onRefresh();
	}

	public static interface OnLoadListener {
		void onLoad();
	}

	/**
	 * Drag direction for the current gesture; DRAG_NONE means no pull has started.
	 */
	private static final int DRAG_NONE = 0;
	private static final int DRAG_DOWN = 1;
	private static final int DRAG_UP = 2;
	/** 手指移动距离换算成内容位移的比例 */
	private static final float DRAG_RATE = 0.5f;
	/** 进度条颜色走一圈的时间 */
	private static final long CYCLE_TIME = 2000;

	private View mTarget;
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private boolean mRefreshing;
	private boolean mLoading;

	private int mTouchSlop;
	/** 手指拉过这个距离松手才触发 */
	private float mTriggerDistance;
	/**
	 * Upper limit for the child's translation in either direction.
	 */
	private float mMaxOffset;
	private int mBarHeight;

	private int mDrag = DRAG_NONE;
	private float mStartY;
	private float mDistance;

	private int[] mColors = { 0xB3000000, 0x80000000, 0x4D000000, 0x1A000000 };
	private Paint mPaint = new Paint();
	private long mStartTime;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// Example at density 2: trigger distance 128 px, maximum offset 160 px, and bar height
		// (int)(8 + 0.5) = 8 px.
		mTriggerDistance = 64 * density;
		mMaxOffset = 80 * density;
		mBarHeight = (int) (4 * density + 0.5f);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * 四个颜色资源 id（R.color.xxx）
	 */
	public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		mColors = new int[] { getResources().getColor(colorRes1), getResources().getColor(colorRes2),
				getResources().getColor(colorRes3), getResources().getColor(colorRes4) };
		invalidate();
	}

	public void setRefreshing(boolean refreshing) {
		if (refreshing && !mRefreshing) {
			// The animation start time resets only on a false-to-true change, so repeated true
			// calls do not make the bar jump.
			mStartTime = SystemClock.uptimeMillis();
		}
		mRefreshing = refreshing;
		invalidate();
	}

	public void setLoading(boolean loading) {
		if (loading && !mLoading) {
			mStartTime = SystemClock.uptimeMillis();
		}
		mLoading = loading;
		invalidate();
	}

	private View getTarget() {
		// Only the first child is used, and it is cached on first access.
		if (mTarget == null && getChildCount() > 0) {
			mTarget = getChildAt(0);
		}
		return mTarget;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		View target = getTarget();
		if (target != null) {
			// The child exactly fills this view minus padding, whatever the incoming specs.
			target.measure(
					MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()),
							MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View target = getTarget();
		if (target != null) {
			target.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
		}
	}

	/** 子 View 还能往上滚（没到顶部） */
	private boolean canChildScrollUp() {
		// Called only after isIdle has confirmed the target exists, so mTarget is set by then.
		return mTarget.canScrollVertically(-1);
	}

	/** 子 View 还能往下滚（没到底部） */
	private boolean canChildScrollDown() {
		return mTarget.canScrollVertically(1);
	}

	private boolean canPullDown() {
		// A pull-down needs the mode to allow it, a refresh listener, and the child already at its
		// top.
		return (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && mRefreshListener != null
				&& !canChildScrollUp();
	}

	private boolean canPullUp() {
		return (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && mLoadListener != null
				&& !canChildScrollDown();
	}

	/** 不接手势：被禁用、模式为 DISABLED、正在刷新或加载 */
	private boolean isIdle() {
		// True only while gestures are accepted, that is enabled, with a child, not DISABLED, and
		// not refreshing or loading.
		return isEnabled() && getTarget() != null && mMode != Mode.DISABLED && !mRefreshing && !mLoading;
	}

	private void startDragIfPulled(float y) {
		if (mDrag != DRAG_NONE) {
			return;
		}
		float dy = y - mStartY;
		if (dy > mTouchSlop && canPullDown()) {
			mDrag = DRAG_DOWN;
			// The start point is moved to where the drag begins, so the slop is not counted toward
			// the trigger distance.
			mStartY = y;
			mDistance = 0;
		} else if (dy < -mTouchSlop && canPullUp()) {
			mDrag = DRAG_UP;
			mStartY = y;
			mDistance = 0;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isIdle()) {
			// If refreshing starts mid-drag, the child is snapped back and the drag is dropped.
			if (mDrag != DRAG_NONE) {
				finishDrag();
			}
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mDrag = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDrag = DRAG_NONE;
			break;
		}
		// Once a drag starts, returning true takes the rest of the gesture away from the child.
		return mDrag != DRAG_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isIdle()) {
			if (mDrag != DRAG_NONE) {
				finishDrag();
			}
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mDrag = DRAG_NONE;
			// Claims the gesture when the child did not consume the press, so the following moves
			// arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev.getY());
			if (mDrag == DRAG_DOWN) {
				// The distance is clamped to the drag's own sign, so moving back past the start
				// point reads as 0, not as a reverse pull.
				mDistance = Math.max(0, ev.getY() - mStartY);
			} else if (mDrag == DRAG_UP) {
				mDistance = Math.min(0, ev.getY() - mStartY);
			}
			if (mDrag != DRAG_NONE) {
				// Example at density 2: a 200 px pull gives 100 px of offset, and a 400 px pull
				// gives 200 px, clamped to 160 px.
				float offset = Math.max(-mMaxOffset, Math.min(mMaxOffset, mDistance * DRAG_RATE));
				mTarget.setTranslationY(offset);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// The direction and the trigger test are read before finishDrag resets mDrag and
			// mDistance.
			int drag = mDrag;
			// Uses the raw finger distance, not the halved offset. At density 2, 128 px of travel
			// past the drag start fires.
			boolean fire = Math.abs(mDistance) >= mTriggerDistance;
			finishDrag();
			if (fire) {
				if (drag == DRAG_DOWN) {
					setRefreshing(true);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else if (drag == DRAG_UP) {
					setLoading(true);
					if (mLoadListener != null) {
						mLoadListener.onLoad();
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			finishDrag();
			return true;
		}
		return true;
	}

	private void finishDrag() {
		mDrag = DRAG_NONE;
		mDistance = 0;
		if (mTarget != null && mTarget.getTranslationY() != 0) {
			// Animates back over 200 ms rather than jumping.
			mTarget.animate().translationY(0).setDuration(200);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		if (mDrag != DRAG_NONE) {
			// 拉动中：条从中间往两边长，拉够距离时铺满
			float fraction = Math.min(1f, Math.abs(mDistance) / mTriggerDistance);
			// Example: a distance of 64 against a trigger of 128 gives 0.5, so on a 1080 px wide
			// view the bar spans 270 to 810.
			float half = width * fraction / 2;
			// A pull-down bar is drawn at the top and a pull-up bar at the bottom.
			int top = mDrag == DRAG_DOWN ? 0 : getHeight() - mBarHeight;
			mPaint.setColor(mColors[0]);
			canvas.drawRect(width / 2f - half, top, width / 2f + half, top + mBarHeight, mPaint);
		}
		if (mRefreshing) {
			drawBar(canvas, 0, width);
		}
		if (mLoading) {
			drawBar(canvas, getHeight() - mBarHeight, width);
		}
		if (mRefreshing || mLoading) {
			// Redraws about every 30 ms while either state is on, which keeps drawBar animating
			// until it is set to false.
			postInvalidateDelayed(30);
		}
	}

	/** 四色进度条：四段颜色从左往右循环移动 */
	private void drawBar(Canvas canvas, int top, int width) {
		if (width <= 0) {
			return;
		}
		// The phase is the fraction of a 2000 ms cycle. Example: 600 ms gives 0.3.
		float phase = ((SystemClock.uptimeMillis() - mStartTime) % CYCLE_TIME) / (float) CYCLE_TIME;
		float segment = width / 4f;
		for (int i = 0; i < 4; i++) {
			mPaint.setColor(mColors[i]);
			// Example with phase 0.3 and a width of 1000 px: segment 2 starts at (300 + 500) %
			// 1000 = 800 and ends at 1050.
			float left = (phase * width + i * segment) % width;
			float right = left + segment;
			canvas.drawRect(left, top, Math.min(right, width), top + mBarHeight, mPaint);
			// The part past the right edge wraps to the left. In the example above, 800 to 1000 is
			// drawn plus 0 to 50.
			if (right > width) {
				canvas.drawRect(0, top, right - width, top + mBarHeight, mPaint);
			}
		}
	}
}

/*
 * Vertical picker that draws a window of adapter rows centred on the selection and moves them with
 * drags and flings. Drag moves and Scroller steps both feed doScroll, which shifts a pixel offset
 * and swaps the selection each time the offset passes half a row. changeCurrentItem then updates
 * the adapter, marks the rows dirty and notifies listeners. When movement stops, justify animates
 * the leftover offset back to zero.
 */
package com.sylavik.wanan.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滚动选择的滚轮，一次显示 5 项，中间一项是选中项。
 * 项的 View 由 WheelViewAdapter 提供；选中项改变时告诉适配器 setCurrentItem，并通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 一次显示的项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 滚完后对齐到中间的时间 */
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	/**
	 * Index of the centred row, kept within 0..count-1 whenever the adapter has rows.
	 */
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** 显示着的项：currentItem 上下各 VISIBLE_ITEMS / 2 + 1 项，超出范围的是空项 */
	private List<View> items = new ArrayList<View>();
	/**
	 * Set when the selection, adapter, data or measured width changes; onDraw rebuilds the rows
	 * while it is set.
	 */
	private boolean itemsDirty = true;
	/**
	 * Height of the tallest built row; while it is 0, no rows are drawn and nothing scrolls.
	 */
	private int itemHeight = 0;
	/** 内容相对选中位置的偏移（像素），往下为正 */
	private int scrollingOffset = 0;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Last Scroller y seen by computeScroll; it is reset to 0 because every fling and snap-back
	 * starts at y 0.
	 */
	private int lastScrollY;
	private float lastTouchY;
	private boolean isScrolling;
	private boolean isJustifying;
	private int minimumVelocity;
	private int maximumVelocity;

	private Paint linePaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/**
	 * Clamps the selection when the data shrink, e.g. 10 rows with row 9 selected becoming 5 moves
	 * it to 4; listeners are not notified.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = viewAdapter.getItemsCount();
			if (currentItem >= count) {
				currentItem = Math.max(0, count - 1);
				viewAdapter.setCurrentItem(currentItem);
			}
			itemsDirty = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		linePaint = new Paint();
		linePaint.setColor(0xFFD8D8D8);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		int[] shadowColors = new int[] { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// Moves the observer to the new adapter so that the old one no longer triggers redraws.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
			// Keeps the previous index when it still fits, e.g. index 7 with a new 5-row adapter
			// becomes 4; no listener is told.
			currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
			viewAdapter.setCurrentItem(currentItem);
		}
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中 index 项（超出范围取最近的一项），选中项变了才通知 onChanged
	 */
	public void setCurrentItem(int index) {
		// Cancels any fling or snap-back first, so a pending Scroller step cannot move the wheel
		// off the new selection.
		scroller.forceFinished(true);
		isScrolling = false;
		isJustifying = false;
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		viewAdapter.setCurrentItem(index);
		itemsDirty = true;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * 重新向适配器要显示的项，并量出项高（各项里最高的）
	 */
	private void buildItems(int widthSpec) {
		items.clear();
		if (viewAdapter == null) {
			itemHeight = 0;
			return;
		}
		// half is 3, so seven rows are built: one beyond the visible two on each side, ready to
		// slide in while scrolling.
		int half = VISIBLE_ITEMS / 2 + 1;
		int count = viewAdapter.getItemsCount();
		int maxHeight = 0;
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = null;
			if (i >= 0 && i < count) {
				view = viewAdapter.getItem(i, null, null);
			}
			// Indexes past either end, and rows the adapter returns as null, get a blank filler,
			// so the list always has seven slots and positions stay aligned.
			if (view == null) {
				view = viewAdapter.getEmptyItem(null, null);
			}
			items.add(view);
			if (view != null) {
				view.measure(widthSpec, heightSpec);
				maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
			}
		}
		// onMeasure sets itemsDirty again after building, so onDraw rebuilds at the final exact
		// width.
		itemHeight = maxHeight;
		itemsDirty = false;
	}

	private int getItemWidthSpec(int width) {
		return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Rows are measured at most as wide as offered, or freely when the parent sets no width
		// limit.
		int itemWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
		buildItems(itemWidthSpec);
		int maxWidth = 0;
		for (View view : items) {
			if (view != null) {
				maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
			}
		}
		int width = resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
		int height = resolveSize(Math.max(itemHeight * VISIBLE_ITEMS, getSuggestedMinimumHeight()),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
		itemsDirty = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (viewAdapter == null || width == 0) {
			return;
		}
		if (itemsDirty) {
			buildItems(getItemWidthSpec(width));
		}
		if (itemHeight > 0) {
			int half = VISIBLE_ITEMS / 2 + 1;
			// 选中项画在正中间
			int top = height / 2 - itemHeight / 2 - half * itemHeight + scrollingOffset;
			int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
			for (View view : items) {
				if (view != null) {
					// Each row is re-measured to the exact width and row height before drawing,
					// because buildItems measured it with an unbounded height.
					view.measure(getItemWidthSpec(width), heightSpec);
					view.layout(0, 0, width, itemHeight);
					canvas.save();
					canvas.translate(0, top);
					view.draw(canvas);
					canvas.restore();
				}
				top += itemHeight;
			}
		}
		// 上下渐隐
		int shadowHeight = Math.max(0, height / 2 - itemHeight / 2);
		topShadow.setBounds(0, 0, width, shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, height - shadowHeight, width, height);
		bottomShadow.draw(canvas);
		// 选中区的上下两条线
		float lineTop = height / 2f - itemHeight / 2f;
		float lineBottom = height / 2f + itemHeight / 2f;
		canvas.drawLine(0, lineTop, width, lineTop, linePaint);
		canvas.drawLine(0, lineBottom, width, lineBottom, linePaint);
	}

	/**
	 * 内容移动 delta 像素；移过半项就换选中项，到两头不再移动
	 */
	private void doScroll(int delta) {
		if (itemHeight <= 0) {
			return;
		}
		scrollingOffset += delta;
		int count = getItemsCount();
		// With 48 px rows, an offset of +30 rounds to 1, so the row above becomes selected and the
		// offset drops to -18, leaving the content where it was on screen.
		int moved = Math.round((float) scrollingOffset / itemHeight);
		int target = currentItem - moved;
		if (target < 0) {
			target = 0;
		} else if (target >= count) {
			target = count - 1;
		}
		// Only rows actually switched are taken off the offset, so at either end the excess stays
		// and the cap below limits it to half a row.
		scrollingOffset -= (currentItem - target) * itemHeight;
		changeCurrentItem(target);
		// 两头最多拉出半项
		int limit = itemHeight / 2;
		if (currentItem == 0 && scrollingOffset > limit) {
			scrollingOffset = limit;
		}
		if (currentItem == count - 1 && scrollingOffset < -limit) {
			scrollingOffset = -limit;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			isJustifying = false;
			isScrolling = true;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the whole-pixel part is applied, and lastTouchY moves by the same amount, so
			// fractions carry into the next move.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, capped at the system maximum; a positive value means
			// a downward fling.
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A cancelled gesture, or one slower than the system minimum, snaps back instead of
			// flinging.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minimumVelocity) {
				lastScrollY = 0;
				// The Scroller bounds are very wide, so the wheel's own end checks in doScroll and
				// computeScroll are what stop it at the ends.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/** 滚动停下后，把选中项移回正中间 */
	private void justify() {
		if (scrollingOffset != 0) {
			isJustifying = true;
			lastScrollY = 0;
			// Animates -scrollingOffset over 200 ms, and computeScroll feeds each step into
			// doScroll, e.g. an offset of 20 runs down to 0.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		} else {
			isJustifying = false;
			isScrolling = false;
		}
	}

	@Override
	public void computeScroll() {
		// Runs only for gestures begun by a touch; setCurrentItem clears the flag.
		if (!isScrolling) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// 甩到头了就停
			if (!isJustifying && (currentItem == 0 && delta > 0 || currentItem == getItemsCount() - 1 && delta < 0)
					&& Math.abs(scrollingOffset) >= itemHeight / 2) {
				// Reached when a fling presses against the half-row cap at either end; the
				// snap-back is exempt so that it can finish.
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				invalidate();
				return;
			}
		}
		// A finished fling is followed by the snap-back only once the finger is up, since the
		// tracker is released on up. During a drag the tracker still exists, so nothing starts.
		if (scroller.isFinished()) {
			if (isJustifying) {
				// Ends the gesture with the selection exactly centred, and computeScroll idles
				// until the next touch.
				scrollingOffset = 0;
				isJustifying = false;
				isScrolling = false;
				invalidate();
			} else if (velocityTracker == null) {
				// 手指已松开，甩动结束
				justify();
			}
		}
	}
}

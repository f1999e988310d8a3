/*
 * Exercises the app's custom widgets one at a time under Robolectric. Each is driven with the
 * shared drag helper and the main looper's clock. SwipeRefreshLayout is checked for one refresh or
 * load call per gesture and for its mode and enabled switches. AutoScrollViewPager is checked for
 * timed page steps, WheelView for change reports, and TimeTextView for a per-second countdown that
 * stops at zero.
 */
package com.sylavik.wanan.views;

import static com.sylavik.wanan.views.ViewsJobsTest.drag;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.impl.PagerClickCallback;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.SwipeRefreshLayout;
import com.sylavik.wanan.view.wheel.ArrayWheelAdapter;
import com.sylavik.wanan.view.wheel.OnWheelChangedListener;
import com.sylavik.wanan.view.wheel.TimeTextView;
import com.sylavik.wanan.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules of the shared widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void swipeRefreshFiresOncePerGestureAndHonoursItsMode() {
		SwipeRefreshLayout s = new SwipeRefreshLayout(activity, null);
		ListView lv = new ListView(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 50; i++) {
			rows.add("row " + i);
		}
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		s.addView(lv);
		activity.setContentView(s);
		ShadowLooper.idleMainLooper();
		// One-element arrays let the lambdas below increase the counts.
		final int[] refreshes = { 0 }, loads = { 0 };
		s.setOnRefreshListener(() -> refreshes[0]++);
		s.setColor(R.color.blueds, R.color.green, R.color.orangered, R.color.white);

		drag(s, 100, 50, 100, 400); // pull down at the top
		assertEquals(1, refreshes[0]);
		drag(s, 100, 50, 100, 400); // still refreshing: no second call
		assertEquals(1, refreshes[0]);
		// Ending the refresh reopens the gate, so the next pull counts as the second refresh.
		s.setRefreshing(false);
		drag(s, 100, 50, 100, 400);
		assertEquals(2, refreshes[0]);
		s.setRefreshing(false);

		// Row 49 of 50 puts the list at its end, where an upward pull can ask to load more.
		lv.setSelection(49);
		ShadowLooper.idleMainLooper();
		drag(s, 100, 400, 100, 50); // pull up at the end with no load listener set: nothing happens
		s.setOnLoadListener(() -> loads[0]++);
		drag(s, 100, 400, 100, 50);
		assertEquals(1, loads[0]);
		drag(s, 100, 400, 100, 50); // still loading: no second call
		assertEquals(1, loads[0]);
		s.setLoading(false);
		drag(s, 100, 50, 100, 400); // not at the top: the list scrolls back, no refresh
		assertEquals(2, refreshes[0]);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the list's fling ends
		// Returns to the end, because the downward drag scrolled the list back up.
		lv.setSelection(49);
		ShadowLooper.idleMainLooper();

		// PULL_FROM_START allows only the pull-down refresh, so a pull up at the end calls no
		// load.
		s.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		drag(s, 100, 400, 100, 50);
		assertEquals(1, loads[0]);
		s.setMode(SwipeRefreshLayout.Mode.BOTH);
		// While disabled, even in BOTH mode, a pull up at the end calls no load.
		s.setEnabled(false);
		drag(s, 100, 400, 100, 50);
		assertEquals(1, loads[0]);
		s.setEnabled(true);
		drag(s, 100, 400, 100, 50);
		assertEquals(2, loads[0]);
		// The refresh count is unchanged, because none of the later drags was a pull down at the
		// top.
		assertEquals(2, refreshes[0]);
	}

	@Test
	public void autoScrollPagerAdvancesByItselfAndStops() {
		TestUtil.startServer();
		AutoScrollViewPager p = new AutoScrollViewPager(activity, null);
		p.setLayoutParams(new ViewGroup.LayoutParams(300, 150));
		activity.setContentView(p);
		List<String> urls = Arrays.asList("http://203.0.113.1/a.jpg", "http://203.0.113.1/b.jpg");
		// Infinite loop lets the pager step past the second URL, so items 2 and 3 are reached
		// below with only two images.
		p.setAdapter(new ImagePagerAdapter(activity, urls, R.drawable.icon_loading, new PagerClickCallback() {
			public void onClick(int index) {
			}
		}).setInfiniteLoop(true));
		p.setInterval(5000);
		p.setAutoScrollDurationFactor(5);
		p.startAutoScroll();
		ShadowLooper.idleMainLooper();
		assertEquals(0, p.getCurrentItem());
		// Each 5100 ms idle passes one 5000 ms interval, so the item rises by one each time: 0,
		// then 1, then 2.
		ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
		assertEquals(1, p.getCurrentItem());
		ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
		assertEquals(2, p.getCurrentItem());
		p.stopAutoScroll();
		// After stopAutoScroll, 11000 ms spans two intervals and the item stays at 2.
		ShadowLooper.idleMainLooper(11000, TimeUnit.MILLISECONDS);
		assertEquals(2, p.getCurrentItem());
		// startAutoScroll(1000) schedules the next step after 1000 ms instead of the 5000 ms
		// interval, so 1100 ms of idle moves the item to 3.
		p.startAutoScroll(1000);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(3, p.getCurrentItem());
	}

	@Test
	public void wheelReportsChanges() {
		WheelView wheel = new WheelView(activity, null);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[] { "1月", "2月", "3月", "4月", "5月" }));
		// A fixed width with wrap-content height gives the wheel a laid-out height for the drag
		// below.
		activity.setContentView(wheel, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
		ShadowLooper.idleMainLooper();
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		wheel.setCurrentItem(3);
		wheel.setCurrentItem(3); // unchanged: no report
		wheel.setCurrentItem(99); // past the end: the last item
		// Only the two real changes are reported: 0 to 3, then 3 to 4 once 99 is clamped to the
		// last index.
		assertEquals(Arrays.asList("0>3", "3>4"), changes);
		changes.clear();
		int h = wheel.getHeight() / 5;
		// Dragging down one row step plus 2 px moves from the last item, 4, back to 3.
		drag(wheel, 50, wheel.getHeight() / 2f, 50, wheel.getHeight() / 2f + h + 2); // down one item
		ShadowLooper.idleMainLooper();
		assertEquals(3, wheel.getCurrentItem());
		assertEquals(Arrays.asList("4>3"), changes);
	}

	@Test
	public void timeTextCountsDownAndStopsAtZero() {
		TimeTextView t = new TimeTextView(activity, null);
		activity.setContentView(t);
		// The four values appear in the label as days, hours, minutes and seconds.
		t.setTimes(new long[] { 1, 0, 0, 1 });
		t.run();
		assertEquals("剩余：1天0小时0分1秒", t.getText().toString());
		// Two seconds of idle take 1 d 0 h 0 m 1 s (86401 s) down to 86399 s. The count borrows
		// across every field and shows 0 d 23 h 59 m 59 s.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals("剩余：0天23小时59分59秒", t.getText().toString());
		// After stop() the ticks cease, and the label holds through the next two seconds.
		t.stop();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals("剩余：0天23小时59分59秒", t.getText().toString());

		t.setTimes(new long[] { 0, 0, 0, 2 });
		t.run();
		// Five seconds covers the 2 s countdown. It ends at zero instead of going negative, and
		// isRun becomes false.
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertEquals("剩余：0天0小时0分0秒", t.getText().toString());
		assertFalse(t.isRun());
	}
}

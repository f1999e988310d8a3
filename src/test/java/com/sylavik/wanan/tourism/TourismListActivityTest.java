/*
 * Robolectric tests for TourismListActivity, which setUp builds afresh for each test after
 * starting the server. The first test walks the four tabs with selectTab, waits for each tab's row
 * count, and checks which detail screen and id each row tap starts. The second test feeds the
 * SwipeRefreshLayout synthetic touch sequences from pull: it loads further pages up to the end,
 * then refreshes back to the first page.
 */
package com.sylavik.wanan.tourism;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.activity.TourismLineDetailActivity;
import com.sylavik.wanan.activity.TourismListActivity;
import com.sylavik.wanan.activity.TravelAgencyDetailActivity;
import com.sylavik.wanan.activity.ViewSpotDetailActivity;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.ViewSpotBean;
import com.sylavik.wanan.view.BaseListView;
import com.sylavik.wanan.view.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TourismListActivityTest {

	private TourismListActivity activity;
	private BaseListView list;

	@Before
	public void setUp() {
		TestUtil.startServer();
		activity = Robolectric.buildActivity(TourismListActivity.class).setup().get();
		list = (BaseListView) activity.findViewById(R.id.listview);
	}

	private int count() {
		// Returns -1 while no adapter is set, a value no wait target uses, so no condition can
		// pass before the list exists.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private Intent clickRow(int position) {
		list.performItemClick(null, position, 0);
		// getNextStartedActivity returns null when the tap started nothing, so a wrong row fails
		// on the assertion that follows.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void selectTab(int index, int rows) {
		((LinearLayout) activity.findViewById(R.id.hsv_content)).getChildAt(index).performClick();
		// Each expected count differs from the previous tab's (10, 3, 4, 3), so the wait cannot
		// pass on the old tab's rows.
		TestUtil.waitFor(() -> count() == rows);
	}

	@Test
	public void eachTabListsAndOpensItsDetail() {
		assertEquals("南通旅游", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.hsv_content);
		assertEquals("热门景点", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_menu)).getText().toString());
		assertEquals(4, tabs.getChildCount());
		TestUtil.waitFor(() -> count() == 10);
		Intent spot = clickRow(2);
		assertEquals(ViewSpotDetailActivity.class.getName(), spot.getComponent().getClassName());
		assertEquals("103", spot.getStringExtra("id"));

		selectTab(1, 3);
		Intent route = clickRow(1);
		assertEquals(TourismLineDetailActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("202", route.getStringExtra("id"));

		selectTab(2, 4);
		Intent agency = clickRow(0);
		assertEquals(TravelAgencyDetailActivity.class.getName(), agency.getComponent().getClassName());
		assertEquals("4301", agency.getStringExtra("id"));

		selectTab(3, 3);
		Intent tip = clickRow(1);
		assertEquals(SingleWebviewActivity.class.getName(), tip.getComponent().getClassName());
		// The tips tab opens SingleWebviewActivity with an AdsBean whose url names tip 402.
		AdsBean adb = (AdsBean) tip.getExtras().getSerializable("adb");
		assertEquals("出行小贴士", adb.title);
		assertEquals("http://203.0.113.1/wisdomWanan/app/tips/page.do?id=402", adb.url);
	}

	/** A finger drag over the list, as the user pulls it down (dy > 0) or up (dy < 0). */
	private void pull(int dy) {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
		// Selecting the first or last row puts the list at the edge the drag needs: the top for a
		// pull down, the bottom for a pull up.
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		// Idling applies the selection before the touch events arrive.
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		float x = swipe.getWidth() / 2f, y = swipe.getHeight() / 2f;
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Integer.signum gives +1 or -1, so the first move is 30 px in the drag's direction; with
		// dy = -200 the finger goes to y - 30 and then to y - 200.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * 30, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void spotsLoadPageByPageUntilTheEndAndRefreshStartsOver() {
		TestUtil.waitFor(() -> count() == 10);
		// Dragging up at the bottom loads the next page, which adds one spot and brings the list
		// to 11 rows.
		pull(-200);
		TestUtil.waitFor(() -> count() == 11);
		assertEquals("吕四渔港", ((ViewSpotBean) list.getAdapter().getItem(10)).title);
		// A second pull past the end adds nothing and shows the no-more-data toast, so the count
		// stays at 11.
		pull(-200);
		TestUtil.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, count());

		// Pulling down at the top refreshes and replaces the 11 rows with the first page of 10,
		// whose row 0 is again spot 101.
		pull(200);
		TestUtil.waitFor(() -> count() == 10);
		Intent first = clickRow(0);
		assertEquals("101", first.getStringExtra("id"));
	}
}

/*
 * Exercises the mall's goods lists: the category grid leading to a goods list, paging and
 * pull-to-refresh there, hot-sale and promotion lists, a second-level class list, and the flag
 * lists with tabs. Helpers read adapter counts and item names, let the main looper run so views
 * get laid out, replay vertical finger drags, and take the next started intent while asserting its
 * target class. Each test calls TestUtil.startServer itself and waits with TestUtil.waitFor before
 * checking loaded data; PromotionsTest and SearchTest reuse frame and started.
 */
package com.sylavik.wanan.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.CommodityClassifyActivity;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.CommodityListActivity;
import com.sylavik.wanan.activitynew.CommodityTopActivity;
import com.sylavik.wanan.activitynew.NewCommodityListActivity;
import com.sylavik.wanan.bean.CommodityBean;
import com.sylavik.wanan.bean.NewMenuBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {

	/**
	 * Treats a missing adapter as empty, so a wait condition can be polled before the screen has
	 * set its adapter without throwing.
	 */
	static int count(AdapterView<?> v) {
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	/**
	 * Casts the item to CommodityBean and reads goods_name, so it only fits adapters holding that
	 * bean.
	 */
	static String name(AdapterView<?> v, int i) {
		return ((CommodityBean) v.getAdapter().getItem(i)).goods_name;
	}

	/** Lets a frame pass so the screen lays out what arrived. */
	static void frame() {
		// Runs whatever is queued on the main looper within the next 50 ms, so lists and grids
		// create their child views; later getChildAt calls depend on that.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** A finger drag on the view from y0 to y1. */
	static void drag(View v, float y0, float y1) {
		// Down at y0, then ten moves 16 ms apart with y stepping evenly, then up 16 ms after the
		// last move; from 300 to 20 the moves land at 272, 244 and so on down to 20, all at x 100.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			t += 16;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t + 16, t + 16, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	static Intent started(Activity a, Class<?> c) {
		// Pops the next started intent and fails at once if it targets another class; when nothing
		// was started, next is null and the getComponent call throws.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void categoryGoodsPageRefreshAndOpenDetail() {
		TestUtil.startServer();
		CommodityTopActivity top = Robolectric.buildActivity(CommodityTopActivity.class).setup().get();
		AdapterView<?> cells = top.findViewById(R.id.gv_item);
		TestUtil.waitFor(() -> count(cells) == 3);
		// Lays the grid out so that getChildAt(0) returns the first cell.
		frame();
		assertEquals("服装", ((TextView) cells.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		cells.getChildAt(0).findViewById(R.id.ll).performClick();
		Intent toList = started(top, CommodityListActivity.class);
		assertEquals("5001", toList.getStringExtra("classifyId"));

		// The list is built from the exact intent the cell started, so it gets classifyId 5001 and
		// the title from there.
		CommodityListActivity a = Robolectric.buildActivity(CommodityListActivity.class, toList).setup().get();
		assertEquals("服装", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_right).getVisibility());
		AdapterView<?> grid = a.findViewById(R.id.gridview_shop);
		TestUtil.waitFor(() -> count(grid) == 10);
		frame();
		// The ScrollView inside the swipe container is sent to its bottom, and the upward drag
		// from 300 to 20 then asks for the next page, growing 10 rows to 12.
		View swipe = a.findViewById(R.id.swipe_container);
		ScrollView scroll = (ScrollView) ((ViewGroup) swipe).getChildAt(0);
		scroll.scrollTo(0, 100000);
		drag(swipe, 300, 20);
		TestUtil.waitFor(() -> count(grid) == 12);
		assertEquals("女士半身裙", name(grid, 11));
		// The new rows are laid out and the view is scrolled to the bottom again; the second pull
		// finds nothing more, so the toast shows and the count stays at 12.
		frame();
		scroll.scrollTo(0, 100000);
		drag(swipe, 300, 20);
		TestUtil.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, count(grid));
		// At the top, a downward drag from 20 to 300 refreshes, and the list drops back to its
		// first page of 10.
		scroll.scrollTo(0, 0);
		drag(swipe, 20, 300);
		TestUtil.waitFor(() -> count(grid) == 10);

		grid.performItemClick(null, 0, 0);
		Intent detail = started(a, CommodityDetailActivity.class);
		// The detail screen gets the goods' mdf and its id as separate extras.
		assertEquals("mg5101", detail.getStringExtra("mdf"));
		assertEquals("5101", detail.getStringExtra("id"));
	}

	@Test
	public void hotSalePromotionAndSecondLevelLists() {
		TestUtil.startServer();
		// isSpecAct gives the hot-sale list of 5 rows, read through goodsName rather than
		// goods_name, and hides the search button.
		CommodityListActivity hot = Robolectric.buildActivity(CommodityListActivity.class,
				new Intent().putExtra("classifyName", "热销商品").putExtra("isSpecAct", true)).setup().get();
		AdapterView<?> hotGrid = hot.findViewById(R.id.gridview_shop);
		TestUtil.waitFor(() -> count(hotGrid) == 5);
		assertEquals("赣南脐橙礼盒", ((CommodityBean) hotGrid.getAdapter().getItem(0)).goodsName);
		assertEquals(View.GONE, hot.findViewById(R.id.btn_right).getVisibility());

		// isAct with flag xrth gives the promotion list of 3, and its detail intent also carries
		// actId.
		CommodityListActivity act = Robolectric.buildActivity(CommodityListActivity.class, new Intent()
				.putExtra("flag", "xrth").putExtra("classifyName", "夏日特惠").putExtra("isAct", true)).setup().get();
		AdapterView<?> actGrid = act.findViewById(R.id.gridview_shop);
		TestUtil.waitFor(() -> count(actGrid) == 3);
		actGrid.performItemClick(null, 0, 0);
		Intent detail = started(act, CommodityDetailActivity.class);
		assertEquals("mg5103", detail.getStringExtra("mdf"));
		assertEquals("5401", detail.getStringExtra("actId"));

		// The class list for classifyId 5001 and companyId 304 shows 2 rows, and row 1 opens a
		// goods list named after its class.
		CommodityClassifyActivity sec = Robolectric.buildActivity(CommodityClassifyActivity.class,
				new Intent().putExtra("classifyId", "5001").putExtra("companyId", "304")).setup().get();
		AdapterView<?> rows = sec.findViewById(R.id.listview);
		TestUtil.waitFor(() -> count(rows) == 2);
		rows.performItemClick(null, 1, 0);
		Intent toList = started(sec, CommodityListActivity.class);
		assertEquals("女装", toList.getStringExtra("classifyName"));
		CommodityListActivity women = Robolectric.buildActivity(CommodityListActivity.class, toList).setup().get();
		AdapterView<?> grid = women.findViewById(R.id.gridview_shop);
		TestUtil.waitFor(() -> count(grid) == 6);
		assertEquals("碎花连衣裙", name(grid, 0));
	}

	@Test
	public void flagListsWithTabs() {
		TestUtil.startServer();
		// Here the flag comes as a plain string extra; the tabs show and the first tab's 6 goods
		// load.
		NewCommodityListActivity a = Robolectric.buildActivity(NewCommodityListActivity.class, new Intent()
				.putExtra("classifyName", "穿").putExtra("flag", "company.chuan")).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.gridview_shop);
		TestUtil.waitFor(() -> count(grid) == 6);
		assertEquals("纯棉男士T恤", name(grid, 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_menu).getVisibility());
		LinearLayout tabs = a.findViewById(R.id.hsv_content);
		assertEquals("女装", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_menu)).getText().toString());
		tabs.getChildAt(1).performClick();
		// The second tab also has 6 goods, so the wait also checks the first name to be sure the
		// new rows have replaced the old ones.
		TestUtil.waitFor(() -> count(grid) == 6 && "碎花连衣裙".equals(name(grid, 0)));
		grid.performItemClick(null, 0, 0);
		assertEquals("mg5107", started(a, CommodityDetailActivity.class).getStringExtra("mdf"));

		// Here the flag comes inside a NewMenuBean under extra bean; with 3 goods and no tabs the
		// strip stays hidden while the search button shows.
		NewMenuBean food = new NewMenuBean("特产", "chi.techan");
		NewCommodityListActivity f = Robolectric.buildActivity(NewCommodityListActivity.class, new Intent()
				.putExtra("bean", food).putExtra("classifyName", "特产")).setup().get();
		AdapterView<?> foodGrid = f.findViewById(R.id.gridview_shop);
		TestUtil.waitFor(() -> count(foodGrid) == 3);
		assertEquals(View.GONE, f.findViewById(R.id.rel_menu).getVisibility());
		assertEquals("万安板鸭", name(foodGrid, 0));
		assertTrue(f.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE);
	}
}

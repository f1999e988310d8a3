/*
 * Checks the promotion list's three rows, in order running, ended and upcoming, by their time text
 * and by what a click on each does. It borrows frame and started from GoodsListTest to lay out the
 * rows and read the goods list that gets started.
 */
package com.sylavik.wanan.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.CommodityListActivity;
import com.sylavik.wanan.activitynew.SellListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

	@Test
	public void rowsByStatus() {
		TestUtil.startServer();
		SellListActivity a = Robolectric.buildActivity(SellListActivity.class).setup().get();
		AdapterView<?> list = a.findViewById(R.id.listview);
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 3);
		// Rows are read through getChildAt, so the list must be laid out first.
		GoodsListTest.frame();
		ViewGroup running = (ViewGroup) list.getChildAt(0);
		assertEquals("夏日特惠", ((TextView) running.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(((TextView) running.findViewById(R.id.time)).getText().toString().startsWith("剩余："));
		running.findViewById(R.id.ll).performClick();
		// A running promotion opens the goods list with the flag, name and isAct extras that
		// GoodsListTest builds its promotion list from.
		Intent goods = GoodsListTest.started(a, CommodityListActivity.class);
		assertEquals("xrth", goods.getStringExtra("flag"));
		assertEquals("夏日特惠", goods.getStringExtra("classifyName"));
		assertTrue(goods.getBooleanExtra("isAct", false));

		ViewGroup ended = (ViewGroup) list.getChildAt(1);
		assertEquals("活动已结束", ((TextView) ended.findViewById(R.id.time)).getText().toString());
		ended.findViewById(R.id.ll).performClick();
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());

		ViewGroup coming = (ViewGroup) list.getChildAt(2);
		assertTrue(((TextView) coming.findViewById(R.id.time)).getText().toString().startsWith("活动开始时间：2099年"));
		coming.findViewById(R.id.ll).performClick();
		assertEquals("活动尚未开始", ShadowToast.getTextOfLatestToast());
		// The ended and upcoming rows only toast; the null next intent confirms that neither
		// started a screen after the running row's intent was taken.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}

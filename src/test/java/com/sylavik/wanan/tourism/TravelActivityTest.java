/*
 * Robolectric test for TravelActivity: after starting the server it waits for the tool grid and
 * the banner dots to fill. It then taps a banner page, the first grid cell and the car entry, and
 * checks the AdsBean or NewMenuBean each started intent carries. tappable finds the view inside a
 * grid cell that holds the click listener, because the cell's root need not hold it.
 */
package com.sylavik.wanan.tourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.activitynew.InfoListActivity;
import com.sylavik.wanan.activitynew.TravelActivity;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TravelActivityTest {

	/** The view of a grid cell that reacts to a tap (the cell handles its own taps). */
	private static View tappable(View v) {
		// A depth-first search: the view itself wins if it has a click listener; otherwise its
		// children are tried in order, and the first match at any depth is returned.
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = tappable(((ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		// null means no view in this subtree has a click listener, and the caller would then fail
		// on performClick.
		return null;
	}

	@Test
	public void travelHubShowsAdsToolsAndTheCarServiceEntry() {
		TestUtil.startServer();
		TravelActivity a = Robolectric.buildActivity(TravelActivity.class).setup().get();
		BaseGridView grid = (BaseGridView) a.findViewById(R.id.click_grid);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.lin_dot);
		// The taps below use both the grid and the banner, so the test waits for all eight cells
		// and both dots.
		TestUtil.waitFor(() -> grid.getAdapter().getCount() == 8 && dots.getChildCount() == 2);

		AutoScrollViewPager pager = (AutoScrollViewPager) a.findViewById(R.id.auto_pager);
		((ImagePagerAdapter) pager.getAdapter()).getView(3, null, pager).performClick();
		Intent ad = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleWebviewActivity.class.getName(), ad.getComponent().getClassName());
		AdsBean adb = (AdsBean) ad.getExtras().getSerializable("adb");
		assertEquals("自驾游江海", adb.title);
		assertTrue(adb.html_content.contains("沿海高速"));

		tappable(grid.getAdapter().getView(0, null, grid)).performClick();
		Intent tool = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleWebviewActivity.class.getName(), tool.getComponent().getClassName());
		AdsBean page = (AdsBean) tool.getExtras().getSerializable("adb");
		assertEquals("火车票", page.title);
		assertEquals("http://www.12306.cn/mormhweb/", page.url);

		a.findViewById(R.id.click_car).performClick();
		Intent car = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoListActivity.class.getName(), car.getComponent().getClassName());
		NewMenuBean bean = (NewMenuBean) car.getSerializableExtra("bean");
		assertEquals("汽车服务", bean.name);
		assertEquals("company.xing", bean.flag);
		// The car entry also passes needArea as true alongside the bean.
		assertTrue(car.getBooleanExtra("needArea", false));
	}
}

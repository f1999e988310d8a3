/*
 * Robolectric tests for three detail screens: a scenic spot, a route whose days sit in an
 * expandable list, and a travel agency. setUp starts the server, and open builds each screen with
 * an id extra. Each test waits for a text field to fill as the sign the record has loaded, then
 * reads the bound views through the text helpers and follows banner or phone taps to the intents
 * they start. Spot 999, which does not exist, and route 203, which has no pictures, cover the
 * empty paths.
 */
package com.sylavik.wanan.tourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.MyImagePreviewActivity;
import com.sylavik.wanan.activity.TourismLineDetailActivity;
import com.sylavik.wanan.activity.TravelAgencyDetailActivity;
import com.sylavik.wanan.activity.ViewSpotDetailActivity;
import com.sylavik.wanan.adapter.ImagePagerAdapter;
import com.sylavik.wanan.view.AutoScrollViewPager;
import com.sylavik.wanan.view.BaseExListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TourismDetailTest {

	@Before
	public void setUp() {
		TestUtil.startServer();
	}

	/**
	 * Every screen here reads its record id from the id extra, so one helper builds all three.
	 */
	private static <T extends Activity> T open(Class<T> screen, String id) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searching the decor view finds any view in the window by id, so both text helpers share one
	 * lookup.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Taps the banner's page at the given position, as the user taps the picture shown. */
	private static Intent tapBanner(Activity a, int position) {
		AutoScrollViewPager pager = (AutoScrollViewPager) a.findViewById(R.id.auto_pager);
		((ImagePagerAdapter) pager.getAdapter()).getView(position, null, pager).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void spotDetailShowsTheSpotAndOpensItsPictures() {
		ViewSpotDetailActivity a = open(ViewSpotDetailActivity.class, "101");
		TestUtil.waitFor(() -> text(a, R.id.tv_name).length() > 0);
		assertEquals("狼山风景区", text(a, R.id.tv_name));
		assertEquals("江海第一山，佛教八小名山之一", text(a, R.id.tv_label));
		assertEquals("60元起", text(a, R.id.tv_price));
		assertEquals("08:00-17:30", text(a, R.id.tv_time));
		assertEquals("南通市崇川区狼山镇", text(a, R.id.tv_address));
		assertTrue(text(a, R.id.tv_remark).startsWith("狼山、剑山"));
		// lin_dot holds three children for spot 101, and the preview below also receives three
		// comma-separated image URLs.
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.lin_dot)).getChildCount());

		// Pager position 4 with three pictures yields preview index 1, which is consistent with 4
		// mod 3 = 1.
		Intent preview = tapBanner(a, 4);
		assertEquals(MyImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("position", -1));
		assertEquals(3, preview.getStringExtra("img").split(",").length);
	}

	@Test
	public void routeDetailShowsEveryDayExpandedWithItsSpots() {
		TourismLineDetailActivity a = open(TourismLineDetailActivity.class, "202");
		TestUtil.waitFor(() -> text(a, R.id.tv_name).length() > 0);
		assertEquals("如皋如东两日游", text(a, R.id.tv_name));
		BaseExListView days = (BaseExListView) a.findViewById(R.id.listview);
		ExpandableListAdapter adapter = days.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// getGroupView with isExpanded true builds the header of the second day straight from the
		// adapter.
		View day2 = adapter.getGroupView(1, true, null, days);
		assertEquals("D2", text(day2, R.id.tv_day));
		assertEquals("如东海滨", text(day2, R.id.tv_name));
		assertEquals("上午寿圣寺，下午小洋口泡温泉、看滩涂。", text(day2, R.id.tv_content));
		assertEquals(2, adapter.getChildrenCount(1));
		// Child 1 is the last of day 2's two spots; for it img_top is visible and img_bottom gone.
		View last = adapter.getChildView(1, 1, true, null, days);
		assertEquals("小洋口旅游度假区", text(last, R.id.tv_name));
		assertEquals(View.VISIBLE, last.findViewById(R.id.img_top).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.img_bottom).getVisibility());
		// a tap on a day does not fold it
		days.performItemClick(null, 0, 0);
		assertTrue(days.isGroupExpanded(0) && days.isGroupExpanded(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_img).getVisibility());

		Intent preview = tapBanner(a, 0);
		// Tapping the first banner page of route 202 passes a single image URL in img instead of a
		// list.
		assertEquals("http://203.0.113.1/wisdomWanan/upload/route2_1.jpg", preview.getStringExtra("img"));
	}

	@Test
	public void routeWithoutPicturesHidesTheBannerAndAnUnknownSpotSaysSo() {
		TourismLineDetailActivity route = open(TourismLineDetailActivity.class, "203");
		TestUtil.waitFor(() -> text(route, R.id.tv_name).length() > 0);
		// Route 203 has no pictures, so rel_img is gone while its three days still load.
		assertEquals(View.GONE, route.findViewById(R.id.rel_img).getVisibility());
		assertEquals(3, ((BaseExListView) route.findViewById(R.id.listview)).getExpandableListAdapter().getGroupCount());

		ViewSpotDetailActivity spot = open(ViewSpotDetailActivity.class, "999");
		// For a missing spot the toast is the only signal, so the wait is on its text; tv_name
		// stays empty.
		TestUtil.waitFor(() -> "景点不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(spot, R.id.tv_name));
	}

	@Test
	public void agencyDetailShowsTheAgencyAndCallsIt() {
		TravelAgencyDetailActivity a = open(TravelAgencyDetailActivity.class, "4302");
		TestUtil.waitFor(() -> text(a, R.id.tv_label).length() > 0);
		// the screen shows the contact (name) in tv_name, as TravelAgencyDetailActivity binds it
		assertEquals("李小姐", text(a, R.id.tv_name));
		assertEquals("南通市崇川区人民中路20号", text(a, R.id.tv_label));
		// lin_dot holds two children for agency 4302.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.lin_dot)).getChildCount());
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The agency text is loaded into the WebView as HTML data with a base URL, and the shadow
		// records the last such load.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("团队游与定制游"));

		a.findViewById(R.id.btn_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// The phone button uses ACTION_CALL, which places the call directly instead of opening the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0513-85002222", call.getDataString());
	}
}

/*
 * Robolectric tests for the shop screens against the stub server. They cover the tabs of
 * ShopHolderActivity (home grid, goods grid with sort buttons, and a list tab), recreating that
 * activity on each tab, ShopIntroActivity's call and collect buttons, and CompanyDetailActivity
 * for each flag value together with its comment list. Collect results are checked on the server
 * side through InfoApi, using the user found by the ticket saved in preferences.
 */
package com.sylavik.wanan.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.ShopHolderActivity;
import com.sylavik.wanan.activity.ShopIntroActivity;
import com.sylavik.wanan.activitynew.CompanyCommentActivity;
import com.sylavik.wanan.activitynew.CompanyDetailActivity;
import com.sylavik.wanan.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.InfoApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

	/**
	 * Returns -1 while the view is absent or has no adapter yet, so waitFor conditions stay false
	 * until that tab's list has loaded.
	 */
	static int count(ShopHolderActivity a, int id) {
		AbsListView v = a.findViewById(id);
		return v == null || v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	@Test
	public void homeGoodsAndNewsTabsAndCollect() {
		TestUtil.login(RuntimeEnvironment.getApplication());
		ShopHolderActivity a = Robolectric.buildActivity(ShopHolderActivity.class,
				new Intent().putExtra("id", "304")).setup().get();
		TestUtil.waitFor(() -> count(a, R.id.gridview) == 10);
		assertEquals("万安百货", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		AbsListView grid = a.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(CommodityDetailActivity.class.getName(), goods.getComponent().getClassName());
		// The first cell on the home grid is the newest goods, 5116. Its mdf, "mg5116", is passed
		// along with it.
		assertEquals("5116", goods.getStringExtra("id")); // newest first
		assertEquals("mg5116", goods.getStringExtra("mdf"));

		a.findViewById(R.id.btn2).performClick();
		// The goods tab is ready once its sort group "rg" exists and its grid holds 10 items. In
		// the default order 5101 comes first, and after sorting by price 5113 comes first.
		TestUtil.waitFor(() -> a.findViewById(R.id.rg) != null && count(a, R.id.gridview) == 10);
		((AbsListView) a.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertEquals("5101", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
		a.findViewById(R.id.rb4).performClick(); // 价格, low to high
		TestUtil.waitFor(() -> count(a, R.id.gridview) == 10);
		((AbsListView) a.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertEquals("5113", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
		a.findViewById(R.id.btn4).performClick();
		TestUtil.waitFor(() -> count(a, R.id.listview) == 2);
		a.findViewById(R.id.btn1).performClick(); // back on the shop home its goods stay as they were
		// Waits half a second after returning to the home tab, so that any late reply from the
		// other tabs would have landed before the grid count is checked again.
		long settled = System.currentTimeMillis() + 500;
		TestUtil.waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(10, count(a, R.id.gridview));

		a.findViewById(R.id.btn_right).performClick();
		TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The collect is recorded on the server with type "60" for shop 304.
		assertTrue(InfoApi.isCollected(StubServer.userByTicket(PreferenceUtil.readStr(a, "ticket")), "60", "304"));
	}

	@Test
	public void eachTabOutlivesTheActivityBeingRecreated() {
		TestUtil.startServer();
		ActivityController<ShopHolderActivity> c = Robolectric.buildActivity(ShopHolderActivity.class,
				new Intent().putExtra("id", "304")).setup();
		TestUtil.waitFor(() -> count(c.get(), R.id.gridview) == 10);
		for (int tab : new int[] { R.id.btn4, R.id.btn2, R.id.btn1 }) {
			c.get().findViewById(tab).performClick();
			c.recreate();
			TestUtil.waitFor(() -> count(c.get(), R.id.gridview) == 10);
			assertEquals("万安百货", ((TextView) c.get().findViewById(R.id.tv_name)).getText().toString());
		}
	}

	@Test
	public void introCallsTheNumberAndCollects() {
		TestUtil.login(RuntimeEnvironment.getApplication());
		ShopIntroActivity a = Robolectric.buildActivity(ShopIntroActivity.class,
				new Intent().putExtra("id", "301")).setup().get();
		TextView phone = a.findViewById(R.id.tv_phone);
		TestUtil.waitFor(() -> phone.getText().length() > 0);
		assertEquals("服务电话07965701301", phone.getText().toString());
		assertEquals("粉丝数：128", ((TextView) a.findViewById(R.id.tv_fan)).getText().toString());
		a.findViewById(R.id.btn_phone).performClick();
		// The phone button starts an intent whose data is a tel: URI built from the number shown
		// in the text above.
		assertEquals("tel:07965701301", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.btn_col).performClick();
		TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(InfoApi.isCollected(StubServer.userByTicket(PreferenceUtil.readStr(a, "ticket")), "60", "301"));
	}

	@Test
	public void companyAgencyAndSpotByFlag() {
		TestUtil.startServer();
		// Each row gives the flag value, the id and the expected name. Flag 0 opens company 302,
		// flag 1 the travel agency 4301, and flag 2 the scenic spot 101.
		String[][] cases = { { "0", "302", "井冈小吃城" }, { "1", "4301", "南通江海国际旅行社" }, { "2", "101", "狼山风景区" } };
		for (String[] c : cases) {
			CompanyDetailActivity a = Robolectric.buildActivity(CompanyDetailActivity.class,
					new Intent().putExtra("id", c[1]).putExtra("flag", Integer.parseInt(c[0]))).setup().get();
			TextView name = a.findViewById(R.id.tv_name);
			TestUtil.waitFor(() -> name.getText().length() > 0);
			assertEquals(c[2], name.getText().toString());
		}
		CompanyDetailActivity a = Robolectric.buildActivity(CompanyDetailActivity.class,
				new Intent().putExtra("id", "302").putExtra("flag", 0)).setup().get();
		TestUtil.waitFor(() -> ((TextView) a.findViewById(R.id.tv_name)).getText().length() > 0);
		// "More comments" passes the company id to CompanyCommentActivity, and the stub returns
		// one comment for company 302.
		a.findViewById(R.id.lin_more).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals("302", comments.getStringExtra("id"));
		CompanyCommentActivity cc = Robolectric.buildActivity(CompanyCommentActivity.class, comments).setup().get();
		AbsListView l = cc.findViewById(R.id.listview);
		TestUtil.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
	}
}

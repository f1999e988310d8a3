/*
 * Exercises the main screen with Robolectric: its four bottom tabs and their login gate, and the
 * home tab's pull-to-refresh, area picker, banner, menus and lists. It also covers the location
 * fields in Constant and how broadcasts reach the tabs. Each test starts the test server and
 * resets the shared location state in Constant and the location system properties. Most tests call
 * start() so the home tab has all four server answers before anything is clicked. Started screens
 * are read back from the shadow's next-started intent. Reflection reaches the HTTP client and the
 * tab array.
 */
package com.sylavik.wanan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.CommodityListActivity;
import com.sylavik.wanan.activity.HotInfoDetailActivity;
import com.sylavik.wanan.activity.HotInfoListActivity;
import com.sylavik.wanan.activity.LoginRegActivity;
import com.sylavik.wanan.activity.MainHolderActivity;
import com.sylavik.wanan.activity.ScoreShopActivity;
import com.sylavik.wanan.activity.ShopHolderActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.activity.UserInfoEditActivity;
import com.sylavik.wanan.activitynew.CommodityTopActivity;
import com.sylavik.wanan.activitynew.FoodTopActivity;
import com.sylavik.wanan.activitynew.InfoListActivity;
import com.sylavik.wanan.activitynew.NewCommodityListActivity;
import com.sylavik.wanan.activitynew.NewsTopActivity;
import com.sylavik.wanan.activitynew.SellListActivity;
import com.sylavik.wanan.activitynew.TravelActivity;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.BaseInfoBean;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.bean.PanicCommodityBean;
import com.sylavik.wanan.fragment.BaseFragment;
import com.sylavik.wanan.fragment.Fragment1;
import com.sylavik.wanan.fragment.Fragment2;
import com.sylavik.wanan.fragment.Fragment3;
import com.sylavik.wanan.fragment.Fragment4;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The main screen, its tabs and the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private MainHolderActivity a;

	@Before
	public void setUp() {
		TestUtil.startServer();
		// Running the reset before each test as well means a test starts from the defaults even
		// when another test class left them changed.
		tearDown();
	}

	/** Other tests may leave a picked area or a position behind. */
	@After
	public void tearDown() {
		Constant.locationCity = "全部";
		Constant.locationCode = "0";
		Constant.gpsX = null;
		Constant.gpsY = null;
		System.clearProperty("baidu.location.city");
		System.clearProperty("baidu.location.lat");
		System.clearProperty("baidu.location.lng");
	}

	/** Starts the main screen and waits until the home tab shows all four answers. */
	private MainHolderActivity start() {
		a = Robolectric.buildActivity(MainHolderActivity.class).setup().get();
		// The area grid has more than one entry only once server areas arrive, because its first
		// entry is the local one for all areas. The pager gets its adapter when the banner ads
		// load.
		TestUtil.waitFor(() -> grid(R.id.listview).getCount() > 0 && grid(R.id.panic_gridview).getCount() > 0
				&& grid(R.id.gridview_area).getCount() > 1 && ((ViewPager) a.findViewById(R.id.auto_pager)).getAdapter() != null);
		return a;
	}

	private AdapterView<?> grid(int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	private Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Object shown() {
		return a.getSupportFragmentManager().findFragmentById(R.id.layout_main);
	}

	/** Drags the home tab's content down past the trigger, as a user pulls to refresh. */
	private boolean pullDown() {
		View swipe = a.findViewById(R.id.swipe_container);
		long t = SystemClock.uptimeMillis();
		// The pointer goes down at y 100, moves to 140 and then 700, and lifts at 700. That is a
		// 600-pixel drag at x 100, with events 10 ms apart.
		float[] ys = { 100, 140, 700, 700 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
			swipe.dispatchTouchEvent(e);
			e.recycle();
		}
		// Always returns false so it can sit on the right of || in a waitFor condition. A pull
		// then happens each time the condition is evaluated while the left side is still false,
		// and the left side alone decides the result.
		return false;
	}

	@Test
	public void pullDownReloadsAndWithoutServerToastsAndStaysUp() throws Exception {
		start();
		AdapterView<?> news = grid(R.id.listview);
		int before = news.getCount();
		JsonObject added = new JsonObject();
		added.addProperty("id", "1399");
		added.addProperty("title", "刚刚发布的头条");
		added.addProperty("flag", "jrtt");
		added.addProperty("create_time", "2099-01-01 00:00:00");
		// Adds an article with a far-future create time to the shared server data. The test
		// expects a reload to put it on the first row.
		StubServer.data.getAsJsonArray("articles").add(added);
		try {
			// Pulls again while an earlier load still has the spinner on (a pull then does nothing).
			TestUtil.waitFor(() -> "刚刚发布的头条".equals(((BaseInfoBean) news.getItemAtPosition(0)).title) || pullDown());
			// The reloaded list has as many rows as before, so the new article took the top row
			// without lengthening the list.
			assertEquals(before, news.getCount());
		} finally {
			// Removes the last article, the one added above, so the shared server data is as other
			// tests expect it even if the wait failed.
			StubServer.data.getAsJsonArray("articles").remove(StubServer.data.getAsJsonArray("articles").size() - 1);
		}

		// With the stand-in refusing, OkHttp would try its next route, straight to 203.0.113.1: the test names
		// the proxy on the client itself (the one the JVM setting gives), which leaves no other route.
		Field client = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
		client.setAccessible(true);
		((com.squareup.okhttp.OkHttpClient) client.get(OkHttpClientManager.getInstance(a))).setProxy(new java.net.Proxy(
				java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort"))));
		StubServer.stop();
		try {
			ShadowToast.reset();
			// Pulls until any toast appears. The reset just above clears toasts from earlier
			// steps, so only one raised by a pull counts.
			TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || pullDown());
			assertEquals(a.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
			// A failed load leaves the main screen open on the home tab.
			assertFalse(a.isFinishing());
			assertTrue(shown() instanceof Fragment1);
		} finally {
			StubServer.start();
			Field instance = OkHttpClientManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			// Runs after the server is back up. Nulls the static mInstance field so later tests do
			// not keep the client that was given a proxy above.
			instance.set(null, null);
		}
	}

	@Test
	public void tabsAskForLoginAndStayHome() {
		start();
		// Without a login, each of the other three tabs opens the login screen and the radio group
		// falls back to the home button.
		for (int id : new int[] { R.id.btn2, R.id.btn3, R.id.btn4 }) {
			((RadioButton) a.findViewById(id)).performClick();
			assertEquals(LoginRegActivity.class.getName(), next().getComponent().getClassName());
			assertTrue(((RadioButton) a.findViewById(R.id.btn1)).isChecked());
			assertTrue(shown() instanceof Fragment1);
		}
	}

	@Test
	public void tabsAfterLoginShowOrdersCartAndMe() {
		TestUtil.login(org.robolectric.RuntimeEnvironment.getApplication());
		start();
		Class<?>[] frags = { Fragment2.class, Fragment3.class, Fragment4.class };
		int[] ids = { R.id.btn2, R.id.btn3, R.id.btn4 };
		for (int i = 0; i < ids.length; i++) {
			((RadioButton) a.findViewById(ids[i])).performClick();
			TestUtil.waitFor(() -> true);
			assertTrue(frags[i].isInstance(shown()));
			// The tab must be both the fragment in the main container and visible, not just added.
			assertTrue(((BaseFragment) shown()).isVisible());
		}
		// Logged in, no tab switch starts another screen.
		assertNull(next());
	}

	@Test
	public void logoutGoesBackHomeAndTheTabsAskForLoginAgain() {
		TestUtil.login(org.robolectric.RuntimeEnvironment.getApplication());
		ActivityController<MainHolderActivity> c = Robolectric.buildActivity(MainHolderActivity.class).setup();
		a = c.get();
		((RadioButton) a.findViewById(R.id.btn4)).performClick();
		TestUtil.waitFor(() -> shown() instanceof Fragment4);
		// Logs out from a separately built user-info screen. The test then pauses and resumes the
		// main screen and expects it back on the home tab.
		Robolectric.buildActivity(UserInfoEditActivity.class).setup().get().findViewById(R.id.rel_logout).performClick();
		c.pause().resume();
		TestUtil.waitFor(() -> shown() instanceof Fragment1);
		assertTrue(((Fragment1) shown()).isVisible());
		assertTrue(((RadioButton) a.findViewById(R.id.btn1)).isChecked());
		((RadioButton) a.findViewById(R.id.btn4)).performClick();
		assertEquals(LoginRegActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void areaPickerShowsServerAreasAndConfirmSetsTheCity() {
		start();
		a.findViewById(R.id.btn_right2).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_city).getVisibility());
		AdapterView<?> areas = grid(R.id.gridview_area);
		// One local entry for all areas plus six from the server, with the local entry first.
		assertEquals(1 + 6, areas.getCount());
		TextView first = (TextView) areas.getAdapter().getView(0, null, areas).findViewById(R.id.txt_name);
		assertEquals("全部", first.getText().toString());
		// Position 2 is the second server area. Choosing it only updates the position line.
		// Confirm then copies its name and code into Constant and the title button, and hides the
		// picker.
		areas.performItemClick(null, 2, 2);
		assertEquals("当前：江西省 万安县 五丰镇", text(R.id.txt_position));
		a.findViewById(R.id.confirm).performClick();
		assertEquals("五丰镇", text(R.id.btn_right2));
		assertEquals("五丰镇", Constant.locationCity);
		assertEquals("1102", Constant.locationCode);
		assertEquals(View.GONE, a.findViewById(R.id.ll_city).getVisibility());
		// Confirming starts no other screen.
		assertNull(next());
	}

	@Test
	public void bannerOpensEachAdsTarget() {
		start();
		ViewPager pager = (ViewPager) a.findViewById(R.id.auto_pager);
		// Four dots for four ads. The first three open a commodity, a shop and an article by id.
		// The fourth opens a web page that receives the whole ad as an AdsBean.
		assertEquals(4, ((android.widget.LinearLayout) a.findViewById(R.id.lin_dot)).getChildCount());
		String[][] expect = { { CommodityDetailActivity.class.getName(), "5115" }, { ShopHolderActivity.class.getName(), "301" },
				{ HotInfoDetailActivity.class.getName(), "1301" } };
		for (int i = 0; i < 4; i++) {
			((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
			Intent in = next();
			if (i < 3) {
				assertEquals(expect[i][0], in.getComponent().getClassName());
				assertEquals(expect[i][1], in.getStringExtra("id"));
			} else {
				assertEquals(SingleWebviewActivity.class.getName(), in.getComponent().getClassName());
				AdsBean adb = (AdsBean) in.getExtras().getSerializable("adb");
				assertEquals("http://203.0.113.1/wisdomWanan/page/wananhu.html", adb.url);
				assertEquals("万安湖景区", adb.title);
			}
		}
	}

	@Test
	public void menuButtonsAndBlocksOpenTheirScreens() {
		start();
		AdapterView<?> menu = grid(R.id.gridview_menu);
		Class<?>[] targets = { FoodTopActivity.class, NewCommodityListActivity.class, InfoListActivity.class, TravelActivity.class,
				InfoListActivity.class, InfoListActivity.class, InfoListActivity.class, NewsTopActivity.class };
		// Flags are checked only for entries that open InfoListActivity; the null entries go to
		// other screens and are not read.
		String[] flags = { null, "company.chuan", "company.zhu", null, "company.xiux", "company.lvyou", "company.yiliao", null };
		List<Intent> started = new ArrayList<Intent>();
		for (int i = 0; i < 8; i++) {
			menu.performItemClick(null, i, i);
			Intent in = next();
			started.add(in);
			assertEquals(targets[i].getName(), in.getComponent().getClassName());
			if (targets[i] == InfoListActivity.class) {
				NewMenuBean bean = (NewMenuBean) in.getSerializableExtra("bean");
				assertEquals(flags[i], bean.flag);
				// The bean's name must match the label the grid shows for the same position.
				assertEquals(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.txt_name)).getText().toString(), bean.name);
			}
		}
		// The second entry also passes its classify name and flag as plain extras, and the third
		// sets needArea.
		assertEquals("穿", started.get(1).getStringExtra("classifyName"));
		assertEquals("company.chuan", started.get(1).getStringExtra("flag"));
		assertTrue(started.get(2).getBooleanExtra("needArea", false));

		a.findViewById(R.id.btn_menu1).performClick();
		assertEquals(CommodityTopActivity.class.getName(), next().getComponent().getClassName());
		a.findViewById(R.id.btn_menu2).performClick();
		assertEquals(SellListActivity.class.getName(), next().getComponent().getClassName());
		a.findViewById(R.id.btn_menu3).performClick();
		// The third menu button needs a login. Without one it toasts and opens the login screen;
		// after TestUtil.login the same click opens ScoreShopActivity.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginRegActivity.class.getName(), next().getComponent().getClassName());
		TestUtil.login(a);
		a.findViewById(R.id.btn_menu3).performClick();
		assertEquals(ScoreShopActivity.class.getName(), next().getComponent().getClassName());

		// The news header opens the full list with a fixed title and the flag NONE. A row then
		// opens the article with that row's id.
		a.findViewById(R.id.lin_shop).performClick();
		Intent in = next();
		assertEquals(HotInfoListActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("今日头条", in.getStringExtra("title"));
		assertEquals("NONE", in.getStringExtra("flag"));
		AdapterView<?> news = grid(R.id.listview);
		news.performItemClick(null, 1, 1);
		in = next();
		assertEquals(HotInfoDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(((BaseInfoBean) news.getItemAtPosition(1)).id, in.getStringExtra("id"));

		// The hot-sales header opens the commodity list with isSpecAct set. A goods cell opens the
		// detail with the item's mainGoodsMdf under "mdf", not an id.
		a.findViewById(R.id.lin_commodity).performClick();
		in = next();
		assertEquals(CommodityListActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("热销商品", in.getStringExtra("classifyName"));
		assertTrue(in.getBooleanExtra("isSpecAct", false));
		AdapterView<?> goods = grid(R.id.panic_gridview);
		goods.performItemClick(null, 0, 0);
		in = next();
		assertEquals(CommodityDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(((PanicCommodityBean) goods.getItemAtPosition(0)).mainGoodsMdf, in.getStringExtra("mdf"));
	}

	@Test
	public void locationStoresCityAndCoordinatesOnlyWhenSet() {
		start();
		TestUtil.waitFor(() -> true);
		// With no location properties set, the city keeps its reset value and no coordinates are
		// stored.
		assertEquals("全部", Constant.locationCity);
		assertNull(Constant.gpsX);
		a.finish();

		System.setProperty("baidu.location.city", "万安县");
		System.setProperty("baidu.location.lat", "26.46");
		System.setProperty("baidu.location.lng", "114.79");
		start();
		TestUtil.waitFor(() -> "万安县".equals(Constant.locationCity));
		// The latitude goes into gpsY and the longitude into gpsX.
		assertEquals("26.46", Constant.gpsY);
		assertEquals("114.79", Constant.gpsX);
	}

	/** A tab that records what refresh it was asked for. */
	public static class Recording extends BaseFragment {
		/**
		 * Filled by refresh in call order and read by the test after waitFor.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		public View initView(LayoutInflater inflater) {
			return new View(inflater.getContext());
		}

		@Override
		public void initData(Bundle savedInstanceState) {
		}

		@Override
		public void refresh(Bundle b) {
			// Records the bundle's "type" string, or the text null when refresh gets no bundle.
			calls.add(b == null ? "null" : b.getString("type"));
		}
	}

	@Test
	public void broadcastsReachTheCartAndMeTabs() throws Exception {
		start();
		Field f = MainHolderActivity.class.getDeclaredField("fragmentArray");
		f.setAccessible(true);
		// fragmentArray holds the tabs by position, home first. Only positions 1 to 3 are
		// replaced, so the home tab is left as it was.
		BaseFragment[] tabs = (BaseFragment[]) f.get(a);
		Recording[] rec = { new Recording(), new Recording(), new Recording() };
		for (int i = 0; i < 3; i++) {
			tabs[i + 1] = rec[i];
		}
		a.sendBroadcast(new Intent("refresh_f3"));
		a.sendBroadcast(new Intent("order_submit_success"));
		a.sendBroadcast(new Intent("refresh_userinfo"));
		// The user-info broadcast is the last one sent, so the test waits on the recorder that
		// stands for the fourth tab.
		TestUtil.waitFor(() -> rec[2].calls.size() > 0);
		assertTrue(rec[0].calls.isEmpty());
		// The refresh_f3 broadcast reaches the third tab with no bundle, and order_submit_success
		// reaches it with its action as type. refresh_userinfo reaches the fourth tab. The second
		// tab gets none of them.
		assertEquals("[null, order_submit_success]", rec[1].calls.toString());
		assertEquals("[null]", rec[2].calls.toString());
	}
}

/*
 * Drives the score shop screens under Robolectric against a stub server: the shop front, a goods
 * detail, the exchange screen, the exchange record list and the score history. Each test logs in
 * and sets the user's server-side score and, where the app decides from it, the score kept in
 * preferences under "user_score". It then walks the screens through the intents they start. Tests
 * check both the displayed text and the server state that AddressScoreApi reports, waiting with
 * TestUtil.waitFor wherever a screen fills only after a request returns.
 */
package com.sylavik.wanan.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.AddressListActivity;
import com.sylavik.wanan.activity.ExchangeActivity;
import com.sylavik.wanan.activity.ScoreShopActivity;
import com.sylavik.wanan.activity.ScoreShopDetailActivity;
import com.sylavik.wanan.activity.ScoreShopExchangeRecordActivity;
import com.sylavik.wanan.activity.ScoreShopScoreRecordActivity;
import com.sylavik.wanan.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import server.AddressScoreApi;
import server.StubServer;

/** The score shop, a goods detail, the exchange and its records, the score history. */
@RunWith(RobolectricTestRunner.class)
public class ScoreShopTest {

	/**
	 * Server-side user whose score and records the tests set and read.
	 */
	private StubServer.User u;

	@Before
	public void setUp() {
		u = TestUtil.login(RuntimeEnvironment.getApplication());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a new row from the adapter with nothing to recycle, so it shows current data even if
	 * the list has not laid out its rows.
	 */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/**
	 * Polls for the toast because it follows a server reply.
	 */
	private static void waitToast(String text) {
		TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The exchange screen the detail of a score goods opens, after the detail has loaded. */
	private static Intent exchangeFromDetail(String mdf) {
		ScoreShopDetailActivity d = Robolectric.buildActivity(ScoreShopDetailActivity.class,
				new Intent().putExtra("mdf", mdf)).setup().get();
		// The name filling in marks the detail as loaded, so the click goes to a ready screen;
		// when the app refuses the exchange, no activity starts and null is returned.
		TestUtil.waitFor(() -> !text(d, R.id.tv_name).isEmpty());
		d.findViewById(R.id.btn_submit).performClick();
		return shadowOf(d).getNextStartedActivity();
	}

	@Test
	public void shopShowsTheScoreTheAdsAndTheGoods() {
		// The shop reads this score from the server, shows it with the 积分 suffix and saves it
		// under "user_score", which is checked below.
		u.score = 600;
		ScoreShopActivity a = Robolectric.buildActivity(ScoreShopActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// Three things load asynchronously: the score, six goods in the grid and two dots under
		// the ads, so wait for all of them together.
		TestUtil.waitFor(() -> "600积分".equals(text(a, R.id.tv_score)) && grid.getAdapter().getCount() == 6
				&& ((LinearLayout) a.findViewById(R.id.lin_dot)).getChildCount() == 2);
		assertEquals("积分商城", text(a, R.id.tv_title));
		assertEquals(600, PreferenceUtil.readInt(a, "user_score"));
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("万安井冈蜜柚礼盒", text(cell, R.id.tv_name));
		assertEquals("500", text(cell, R.id.tv_score));

		// The first goods cell passes its code to the detail as the "mdf" extra.
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ScoreShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("SG8201", detail.getStringExtra("mdf"));
		// btn1 opens the score history and btn2 the exchange records.
		a.findViewById(R.id.btn1).performClick();
		assertEquals(ScoreShopScoreRecordActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn2).performClick();
		assertEquals(ScoreShopExchangeRecordActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exchangeTakesTheScoreAndTheRecordAppears() {
		u.score = 600;
		// The stored score is set as well as the server's, so the app's own check and the server
		// agree at 600.
		PreferenceUtil.writeInt(RuntimeEnvironment.getApplication(), "user_score", 600);
		ScoreShopDetailActivity d = Robolectric.buildActivity(ScoreShopDetailActivity.class,
				new Intent().putExtra("mdf", "SG8201")).setup().get();
		TestUtil.waitFor(() -> "万安井冈蜜柚礼盒".equals(text(d, R.id.tv_name)));
		// The detail shows the price with a currency sign and two decimals.
		assertEquals("500", text(d, R.id.tv_score));
		assertEquals("￥68.00", text(d, R.id.tv_price));
		d.findViewById(R.id.btn_submit).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(ExchangeActivity.class.getName(), next.getComponent().getClassName());

		ExchangeActivity x = Robolectric.buildActivity(ExchangeActivity.class, next).setup().get();
		// With no address on the server the exchange screen shows a prompt in place of one, and
		// buying is refused locally with a toast that needs no wait.
		TestUtil.waitFor(() -> "请添加地址".equals(text(x, R.id.tv_address1)));
		assertEquals("500分", text(x, R.id.tv_score));
		x.findViewById(R.id.btn_buy).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		// Tapping the address area opens the address book.
		x.findViewById(R.id.lin_address).performClick();
		assertEquals(AddressListActivity.class.getName(),
				shadowOf(x).getNextStartedActivity().getComponent().getClassName());
		// the address book adds one (its first, so the default) and tells the screens
		JsonObject home = AddressScoreApi.addAddress(u, "张三", "13912345678", "江西省,吉安市,万安县", "芙蓉镇五云路1号");
		// The exchange screen reloads its address on this broadcast; without it the newly added
		// address would not appear.
		x.sendBroadcast(new Intent("refresh_address"));
		TestUtil.waitFor(() -> "芙蓉镇五云路1号".equals(text(x, R.id.tv_address2)));
		// Name and phone are joined with four spaces on the first address line.
		assertEquals("张三    13912345678", text(x, R.id.tv_address1));

		x.findViewById(R.id.btn_buy).performClick();
		waitToast("兑换成功");
		assertTrue(x.isFinishing());
		// 600 minus the 500-score price leaves 100 on the server.
		assertEquals(100, u.score);
		JsonObject record = AddressScoreApi.exchanges(u).get(0);
		// The exchange is recorded against the address the screen showed.
		assertEquals(home.get("id").getAsString(), record.get("addressId").getAsString());
		JsonObject history = AddressScoreApi.history(u).get(0);
		// The history entry has type 40, the type the history test shows as 兑换, and the amount as
		// a signed string.
		assertEquals(40, history.get("score_type").getAsInt());
		assertEquals("-500", history.get("amount").getAsString());

		Activity r = Robolectric.buildActivity(ScoreShopExchangeRecordActivity.class).setup().get();
		ListView lv = (ListView) r.findViewById(R.id.listview);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("兑换记录", text(r, R.id.tv_title));
		View first = row(lv, 0);
		assertEquals("万安井冈蜜柚礼盒", text(first, R.id.tv_name));
		assertEquals("500", text(first, R.id.tv_score));
		// A new record has no tracking number yet and shows 暂无.
		assertEquals("兑换成功", text(first, R.id.tv_state));
		assertEquals("快递单号：暂无", text(first, R.id.btn_showtrance));
	}

	@Test
	public void notEnoughScoreIsRefusedByTheAppAndByTheServer() {
		AddressScoreApi.addAddress(u, "张三", "13912345678", "江西省,吉安市,万安县", "芙蓉镇五云路1号");
		u.score = 100;
		// the shop last saw a higher score: the app lets it through, the server says no
		PreferenceUtil.writeInt(RuntimeEnvironment.getApplication(), "user_score", 600);
		Intent next = exchangeFromDetail("SG8201");
		ExchangeActivity x = Robolectric.buildActivity(ExchangeActivity.class, next).setup().get();
		// Wait for the default address to load so the buy goes past the address check and reaches
		// the server.
		TestUtil.waitFor(() -> "芙蓉镇五云路1号".equals(text(x, R.id.tv_address2)));
		x.findViewById(R.id.btn_buy).performClick();
		// The server's refusal arrives as a toast; nothing is deducted and no exchange is stored.
		waitToast("您的积分不足");
		assertEquals(100, u.score);
		assertTrue(AddressScoreApi.exchanges(u).isEmpty());

		PreferenceUtil.writeInt(RuntimeEnvironment.getApplication(), "user_score", 100);
		// Clearing toasts lets the assertion below see only the detail's own refusal.
		ShadowToast.reset();
		// A stored score of 100 is below the 500 price, so the detail refuses on its own and
		// starts no activity.
		assertEquals(null, exchangeFromDetail("SG8201"));
		assertEquals("积分不足无法兑换", ShadowToast.getTextOfLatestToast());
	}

	/** Pulls the list up past its end, as the user asks for the next page. */
	private static void pullUp(Activity a) {
		View swipe = a.findViewById(R.id.swipe_container);
		((ViewGroup) ((ViewGroup) swipe).getChildAt(0)).scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		// One down, two moves and an up at x 100, 10 ms apart: y goes from 600 to 200, an upward
		// drag of 400.
		float[] ys = { 600, 580, 200, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
			swipe.dispatchTouchEvent(e);
			// Returns the event to the pool once it has been dispatched.
			e.recycle();
		}
	}

	@Test
	public void scoreHistoryListsTheChangesPageByPage() {
		for (int i = 1; i <= 11; i++) {
			// Eleven entries of type 60 worth 5 each, then one of type 40 worth -30, twelve in
			// all.
			AddressScoreApi.addScore(u, 60, 5);
		}
		AddressScoreApi.addScore(u, 40, -30);
		Activity a = Robolectric.buildActivity(ScoreShopScoreRecordActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// The first page holds ten entries, newest first.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals("积分记录", text(a, R.id.tv_title));
		View newest = row(lv, 0);
		assertEquals("兑换", text(newest, R.id.tv_name));
		// Type 40 is shown as 兑换 and type 60 as 签到, each amount with the 分 suffix.
		assertEquals("-30分", text(newest, R.id.tv_score));
		assertEquals("签到", text(row(lv, 1), R.id.tv_name));
		assertEquals("5分", text(row(lv, 1), R.id.tv_score));

		pullUp(a);
		// The second page adds the remaining two entries.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 12);
		pullUp(a);
		// A third page is empty, so the screen shows a toast and the count stays at 12.
		waitToast("没有更多数据");
		assertEquals(12, lv.getAdapter().getCount());
		// 11 × 5 − 30 = 25, matching the sum of the history entries.
		assertEquals(25, u.score);
	}
}

/*
 * Robolectric tests that drive the goods detail, goods comment and shopping cart screens against
 * the stub server that TestUtil starts. Each test builds an activity through its setup lifecycle
 * and blocks with TestUtil.waitFor until an asynchronous reply has reached the views. It then
 * checks texts, adapter counts, toasts, started intents, and server-side cart state through
 * CartApi. The helpers text, open and icon are shared by the tests, and GoodsListTest.frame and
 * started come from the goods list tests.
 */
package com.sylavik.wanan.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.CommodityCommentActivity;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.LoginRegActivity;
import com.sylavik.wanan.activity.MyImagePreviewActivity;
import com.sylavik.wanan.activity.ShopHolderActivity;
import com.sylavik.wanan.activitynew.ShoppingCartActivity;
import com.sylavik.wanan.bean.ShopCarShopBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.CartApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	/**
	 * Reads the text of a TextView inside a row or tab view. The overload below does the same for
	 * a whole activity.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the detail screen for goods mdf "mg5101" with id "5101". It returns only after
	 * tv_name is non-empty, which shows that the detail reply has been applied, so callers can
	 * assert on loaded data right away.
	 */
	static CommodityDetailActivity open() {
		CommodityDetailActivity a = Robolectric.buildActivity(CommodityDetailActivity.class,
				new Intent().putExtra("mdf", "mg5101").putExtra("id", "5101")).setup().get();
		TestUtil.waitFor(() -> text(a, R.id.tv_name).length() > 0);
		return a;
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, read through its
	 * Robolectric shadow, so tests can compare it directly with R.drawable ids.
	 */
	static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsGoodsSpecsStockAttributesAndLinks() {
		TestUtil.startServer();
		CommodityDetailActivity a = open();
		// These values are the stub server's data for goods 5101. Its three banner images match
		// the three dots here and the three URLs the preview receives further down.
		assertEquals("纯棉男士T恤", text(a, R.id.tv_name));
		assertEquals("￥59.00", text(a, R.id.tv_price));
		assertEquals("市场价：￥69.00", text(a, R.id.tv_oldprice));
		assertEquals("M", text(a, R.id.tv_type));
		assertEquals("(4条)", text(a, R.id.tv_comment_count));
		assertEquals("万安百货", text(a, R.id.tv_shopname));
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.lin_dot)).getChildCount());
		assertFalse(((WebView) a.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled()); // the fetched description runs no script

		a.findViewById(R.id.btn_attr).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_attr).getVisibility());
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.listview_in)).getAdapter().getCount());
		a.findViewById(R.id.btn_close_in2).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rel_attr).getVisibility());

		// Stock trace for the default spec, which has 3 in stock: the count starts at 1 and two
		// adds bring it to 3. A third add is refused with "库存不足" and the count stays at 3, then
		// one decrease brings it to 2.
		a.findViewById(R.id.btn_type).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_type).getVisibility());
		assertEquals("库存3件", text(a, R.id.tv_oldprice_in));
		a.findViewById(R.id.btn_add_in).performClick();
		a.findViewById(R.id.btn_add_in).performClick();
		assertEquals("3", text(a, R.id.tv_count_in));
		a.findViewById(R.id.btn_add_in).performClick();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(a, R.id.tv_count_in));
		a.findViewById(R.id.btn_dec_in).performClick();
		assertEquals("2", text(a, R.id.tv_count_in));
		((ViewGroup) a.findViewById(R.id.wrapview_in)).getChildAt(1).performClick();
		assertEquals("库存10件", text(a, R.id.tv_oldprice_in));
		assertEquals("1", text(a, R.id.tv_count_in));
		a.findViewById(R.id.btn_close_in).performClick();

		ViewGroup pager = a.findViewById(R.id.auto_pager);
		// Lets the pager lay out its pages before the first one is clicked.
		GoodsListTest.frame();
		pager.getChildAt(0).performClick();
		Intent preview = GoodsListTest.started(a, MyImagePreviewActivity.class);
		// The preview receives every banner URL joined by commas.
		assertEquals(3, preview.getStringExtra("img").split(",").length);
		a.findViewById(R.id.lin_more).performClick();
		assertEquals("mg5101", GoodsListTest.started(a, CommodityCommentActivity.class).getStringExtra("mdf"));
		a.findViewById(R.id.lin_shop).performClick();
		assertEquals("304", GoodsListTest.started(a, ShopHolderActivity.class).getStringExtra("id"));
	}

	@Test
	public void commentTabsFilterByGrade() {
		TestUtil.startServer();
		CommodityCommentActivity a = Robolectric.buildActivity(CommodityCommentActivity.class,
				new Intent().putExtra("mdf", "mg5101")).setup().get();
		AdapterView<?> list = a.findViewById(R.id.listview);
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 4);
		LinearLayout tabs = a.findViewById(R.id.hsv_content);
		assertEquals("差评", text(tabs.getChildAt(3), R.id.tv_menu));
		tabs.getChildAt(1).performClick();
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 2);
		GoodsListTest.frame();
		assertEquals("匿名用户", text(list.getChildAt(1), R.id.tv_name));
		tabs.getChildAt(3).performClick();
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 1);
		GoodsListTest.frame();
		assertEquals("颜色和图片差别大", text(list.getChildAt(0), R.id.tv_content));

		// a tab left before its reply came adds none of its rows to the tab chosen next
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(3).performClick();
		TestUtil.waitFor(() -> list.getAdapter().getCount() >= 1);
		try {
			// Gives the reply for the abandoned tab 1 time to arrive. Idling the main looper then
			// runs any callback it queued, so the count of 1 shows that tab 3's list was not
			// extended.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void addToCartNeedsLoginAndSpecThenMergesLines() {
		TestUtil.startServer();
		CommodityDetailActivity a = open();
		a.findViewById(R.id.btn_join_cart).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		GoodsListTest.started(a, LoginRegActivity.class);

		StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		a.findViewById(R.id.btn_join_cart).performClick();
		assertEquals("请选择规格和商品数量", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_type).getVisibility());
		a.findViewById(R.id.btn_add_in).performClick();
		a.findViewById(R.id.btn_join_cart).performClick();
		TestUtil.waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		List<CartApi.Line> cart = CartApi.cart(u);
		assertEquals(1, cart.size());
		assertEquals("sg5101a", cart.get(0).subGoodsMdf);
		assertEquals(2, cart.get(0).quantity);

		a.findViewById(R.id.btn_type).performClick();
		// The decrease takes the count from 2 to 1, and the join adds it to the existing line (2 +
		// 1 = 3) instead of opening a second one. The next join would make 4 against a stock of 3,
		// so it is refused and the quantity stays at 3.
		a.findViewById(R.id.btn_dec_in).performClick();
		a.findViewById(R.id.btn_join_cart).performClick();
		TestUtil.waitFor(() -> cart.get(0).quantity == 3);
		assertEquals(1, cart.size());
		a.findViewById(R.id.btn_join_cart).performClick();
		TestUtil.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, cart.get(0).quantity);

		// The cart tab should list one shop group whose first goods is the item added above.
		ShoppingCartActivity tab = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ExpandableListView lines = tab.findViewById(R.id.listview);
		TestUtil.waitFor(() -> lines.getExpandableListAdapter() != null && lines.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("纯棉男士T恤", ((ShopCarShopBean) lines.getExpandableListAdapter().getGroup(0)).goods.get(0).goodsName);
	}

	@Test
	public void collectTogglesWithTheServer() {
		TestUtil.login(RuntimeEnvironment.getApplication());
		CommodityDetailActivity a = open();
		ImageView star = a.findViewById(R.id.btn_right);
		assertEquals(View.VISIBLE, star.getVisibility());
		assertEquals(R.drawable.classify29, icon(star));
		star.performClick();
		TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.classify82_2, icon(star));

		CommodityDetailActivity again = open();
		ImageView star2 = again.findViewById(R.id.btn_right);
		assertEquals(R.drawable.classify82_2, icon(star2));
		star2.performClick();
		TestUtil.waitFor(() -> icon(star2) == R.drawable.classify29);
	}
}

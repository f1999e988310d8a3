/*
 * Checks the shopping cart screen against a cart filled on the server for a logged-in user: goods
 * grouped by shop, the total of ticked lines, editing counts, deleting lines on the server and
 * checking out. openCart waits until both shop groups are shown, and row measures and lays out the
 * list so that a flat position maps to a live row view that clicks can reach. Checkout results are
 * read from the static list Constant.getSccblist after the pay screen has been started.
 */
package com.sylavik.wanan.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activitynew.PingPPPayActivity;
import com.sylavik.wanan.activitynew.ShoppingCartActivity;
import com.sylavik.wanan.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CartApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/** A logged-in user whose cart holds 万安板栗 ×3 (19.90) and 竹编果篮 ×2 (5.00) of one shop, 富硒绿茶 ×1 (50.00) of another. */
	static StubServer.User userWithCart() {
		// Logs in on the application context, since no activity exists yet, and adds the three
		// lines on the server before any cart screen is built.
		StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		CartApi.add(u, "sg7001", 3);
		CartApi.add(u, "sg7002", 2);
		CartApi.add(u, "sg7003", 1);
		return u;
	}

	/** The cart screen with the user's cart shown: shop 1 at row 0, its goods at 1 and 2, shop 2 at 3, its goods at 4. */
	static ShoppingCartActivity openCart() {
		ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		TestUtil.waitFor(() -> {
			// Both the list and its adapter are null-checked because either may not exist yet; a
			// group count of 2 means both shops are shown.
			ExpandableListView l = a.findViewById(R.id.listview);
			return l != null && l.getExpandableListAdapter() != null && l.getExpandableListAdapter().getGroupCount() == 2;
		});
		return a;
	}

	/** The view of a row of the cart list as it is drawn now. */
	static View row(ShoppingCartActivity a, int flat) {
		ListView l = a.findViewById(R.id.listview);
		// Measuring at a fixed 1080 by 2400 and laying out gives the list real child views, and
		// subtracting the first visible position turns a flat position into a child index.
		l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 1080, 2400);
		return l.getChildAt(flat - l.getFirstVisiblePosition());
	}

	static void click(ShoppingCartActivity a, int flat, int id) {
		row(a, flat).findViewById(id).performClick();
	}

	static String total(ShoppingCartActivity a) {
		return ((TextView) a.findViewById(R.id.tv_price)).getText().toString();
	}

	@Test
	public void showsGoodsByShopAndTotalsTheTicks() {
		userWithCart();
		ShoppingCartActivity a = openCart();
		assertEquals("万安特产店", ((TextView) row(a, 0).findViewById(R.id.tv_cname)).getText().toString());
		assertEquals("万安板栗", ((TextView) row(a, 1).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("×3", ((TextView) row(a, 1).findViewById(R.id.tv_count)).getText().toString());
		assertEquals("万安茶行", ((TextView) row(a, 3).findViewById(R.id.tv_cname)).getText().toString());
		assertEquals("￥0.00", total(a));

		// Ticking 万安板栗 adds 19.90 × 3 = 59.70.
		click(a, 1, R.id.btn_box);
		assertEquals("￥59.70", total(a));
		click(a, 2, R.id.btn_box);
		assertEquals("￥69.70", total(a)); // 19.9 × 3 + 5 × 2

		// In edit mode row 0's button reads 完成 and the goods rows show their editors; each add or
		// remove changes the count by one and updates the total at once: 4 × 19.90 + 10 = 89.60,
		// then 2 × 19.90 + 10 = 49.80.
		click(a, 0, R.id.btn_edit);
		assertEquals("完成", ((TextView) row(a, 0).findViewById(R.id.btn_edit)).getText().toString());
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.rel_edit).getVisibility());
		click(a, 1, R.id.btn_add_in);
		assertEquals("￥89.60", total(a));
		click(a, 1, R.id.btn_dec_in);
		click(a, 1, R.id.btn_dec_in);
		assertEquals("￥49.80", total(a));

		click(a, 3, R.id.btn_box); // the whole second shop
		// 49.80 + 50.00 = 99.80.
		assertEquals("￥99.80", total(a));
		// Unticking 万安板栗 leaves 10.00 + 50.00 = 60.00; the select-all box then ticks every line
		// for 99.80, and unticking it clears the total to 0.00.
		click(a, 1, R.id.btn_box);
		assertEquals("￥60.00", total(a));
		((CheckBox) a.findViewById(R.id.btn_box)).setChecked(true);
		assertEquals("￥99.80", total(a));
		((CheckBox) a.findViewById(R.id.btn_box)).setChecked(false);
		assertEquals("￥0.00", total(a));

		// turned, the screen still holds one cart
		ShoppingCartActivity turned = Robolectric.buildActivity(ShoppingCartActivity.class).setup().recreate().get();
		turned.getSupportFragmentManager().executePendingTransactions();
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void deletesLinesOnTheServer() {
		StubServer.User u = userWithCart();
		ShoppingCartActivity a = openCart();
		// Deleting with nothing ticked only shows a toast.
		a.findViewById(R.id.btn_right2).performClick();
		assertEquals("未选中商品", ShadowToast.getTextOfLatestToast());

		click(a, 0, R.id.btn_edit);
		// In edit mode, deleting the 竹编果篮 line at row 2 removes it on the server, leaving 2 lines,
		// and the second shop moves up from row 3 to row 2.
		click(a, 2, R.id.btn_delete);
		TestUtil.waitFor(() -> CartApi.cart(u).size() == 2 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("万安茶行", ((TextView) row(a, 2).findViewById(R.id.tv_cname)).getText().toString());

		// Rows 1 and 3 are now the two remaining goods; deleting them empties the cart on the
		// server and then the list, and the total goes back to 0.00.
		click(a, 1, R.id.btn_box);
		click(a, 3, R.id.btn_box);
		a.findViewById(R.id.btn_right2).performClick();
		TestUtil.waitFor(() -> CartApi.cart(u).isEmpty());
		TestUtil.waitFor(() -> ((ExpandableListView) a.findViewById(R.id.listview)).getExpandableListAdapter().getGroupCount() == 0);
		assertEquals("￥0.00", total(a));
	}

	@Test
	public void checksOutOneShopAtATime() {
		userWithCart();
		ShoppingCartActivity a = openCart();
		a.findViewById(R.id.btn_buy).performClick();
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());

		// Ticking shop row 0 ticks both of its goods, so checkout goes straight to pay with 2
		// lines, the first with attribute 500g.
		click(a, 0, R.id.btn_box);
		a.findViewById(R.id.btn_buy).performClick();
		assertEquals(PingPPPayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, Constant.getSccblist().size());
		assertEquals("500g", Constant.getSccblist().get(0).attrValue);

		// With goods of both shops ticked, checkout opens the shop picker instead and starts
		// nothing; the second shop's entry shows its 1 item and pays for sg7003 alone.
		click(a, 4, R.id.btn_box);
		a.findViewById(R.id.btn_buy).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_shopcar_company).getVisibility());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		ListView shops = a.findViewById(R.id.listview_in);
		assertEquals(2, shops.getAdapter().getCount());
		View second = shops.getAdapter().getView(1, null, shops);
		assertEquals("万安茶行", ((TextView) second.findViewById(R.id.tv_compname)).getText().toString());
		assertTrue(((TextView) second.findViewById(R.id.tv_price)).getText().toString().startsWith("1件商品"));
		second.findViewById(R.id.btn_pay).performClick();
		assertEquals(PingPPPayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Constant.getSccblist().size());
		assertEquals("sg7003", Constant.getSccblist().get(0).subGoodsMdf);

		// Closing hides the picker, and the left button finishes the screen.
		a.findViewById(R.id.btn_close_in).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rel_shopcar_company).getVisibility());
		a.findViewById(R.id.btn_left).performClick();
		assertTrue(a.isFinishing());
	}
}

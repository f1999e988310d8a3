/*
 * Drives the checkout screens under Robolectric against the stub server. Goods reach checkout in
 * one of two ways: buyNow stores a static list in Constant, or checkoutFirstShop buys from the
 * cart screen. Each test then picks an address and a pay method, and pay hands the payment
 * activity's result back as the system would. Assertions read both the screen texts and the
 * server's records through OrderApi and CartApi. PaymentActivity's success answer is a static
 * switch, so any test that turns it on restores it in a finally block.
 */
package com.sylavik.wanan.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.address.AddressTest;
import com.sylavik.wanan.activity.AddressEditActivity;
import com.sylavik.wanan.activity.AddressListActivity;
import com.sylavik.wanan.activity.MyOrderActivity;
import com.sylavik.wanan.activity.PayActivity;
import com.sylavik.wanan.activity.PaySuccessActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.activitynew.PingPPPayActivity;
import com.sylavik.wanan.activitynew.ShoppingCartActivity;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.ShopCarCommodityBean;
import com.sylavik.wanan.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.AddressScoreApi;
import server.CartApi;
import server.OrderApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/** Runs the Ping++ stand-in the activity just started and hands its answer back, as the system would. */
	static void pay(Activity a) {
		// getNextStartedActivity removes the intent it returns, so after pay the next call sees
		// whatever the app started in reply to the result, such as the pay-success screen.
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), request.getComponent().getClassName());
		// Setup runs the payment activity through its lifecycle before its result code and intent
		// are read; whether it answers with success follows PaymentActivity.setAnswerSuccess.
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, request).setup().get();
		// Delivers the result to the calling activity against the original request intent, so its
		// onActivityResult sees the request code it used.
		shadowOf(a).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** One goods as the goods detail's "buy now" hands it to checkout. */
	static void buyNow(String subGoodsMdf, String name, double price, int count, String companyName) {
		ShopCarCommodityBean b = new ShopCarCommodityBean();
		b.subGoodsMdf = subGoodsMdf;
		b.goodsName = name;
		b.goodsprice = price;
		b.quantity = count;
		b.companyName = companyName;
		// Attribute name and value are fixed; only the arguments vary between tests.
		b.attrName = "规格";
		b.attrValue = "250g";
		List<ShopCarCommodityBean> list = new ArrayList<ShopCarCommodityBean>();
		list.add(b);
		// Held statically, so a PingPPPayActivity built with no intent checks out this list; each
		// call replaces the one before.
		Constant.setSccblist(list);
	}

	/** The cart screen's checkout of the first shop's goods. */
	static PingPPPayActivity checkoutFirstShop() {
		ShoppingCartActivity cart = CartTest.openCart();
		// Ticking row 0's box selects the first shop, so only its goods go to checkout.
		CartTest.click(cart, 0, R.id.btn_box);
		cart.findViewById(R.id.btn_buy).performClick();
		// Built from the intent the cart started, so checkout receives exactly the extras the cart
		// passed.
		PingPPPayActivity a = Robolectric.buildActivity(PingPPPayActivity.class,
				shadowOf(cart).getNextStartedActivity()).setup().get();
		return a;
	}

	@Test
	public void withoutAddressAsksForOne() {
		// A logged-in user with no address, so the screen shows the add-address prompt.
		TestUtil.login(RuntimeEnvironment.getApplication());
		buyNow("sg7003", "富硒绿茶", 50, 1, "万安茶行");
		PingPPPayActivity a = Robolectric.buildActivity(PingPPPayActivity.class).setup().get();
		TestUtil.waitFor(() -> text(a, R.id.tv_address1).equals("请添加地址"));
		// A pay method is chosen first so the buy press fails on the missing address rather than
		// on the missing method.
		a.findViewById(R.id.lin_alipay).performClick();
		a.findViewById(R.id.btn_buy).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressAddedFromTheOpenCheckoutShowsThereAndTheOrderSubmits() {
		StubServer.User u = CartTest.userWithCart();
		PingPPPayActivity a = checkoutFirstShop();
		TestUtil.waitFor(() -> text(a, R.id.tv_address1).equals("请添加地址"));

		// Address list, then edit screen, each built from the intent the previous screen started.
		a.findViewById(R.id.lin_address).performClick();
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.lin_add).performClick();
		AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.et_name)).setText("王五");
		((EditText) edit.findViewById(R.id.et_phone)).setText("13912345670");
		((EditText) edit.findViewById(R.id.et_address)).setText("城东路3号");
		edit.findViewById(R.id.btn_address).performClick();
		// Chooses the first entry at each of three nested region levels; the edit screen keeps the
		// choice as the tag of btn_address, which the next wait checks.
		AddressTest.pick(AddressTest.pick(AddressTest.pick(null, 0), 0), 0);
		TestUtil.waitFor(() -> edit.findViewById(R.id.btn_address).getTag() != null);
		edit.findViewById(R.id.btn_submit).performClick();
		TestUtil.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// The checkout was never rebuilt, so it must update on its own after the edit screen
		// saves.
		TestUtil.waitFor(() -> text(a, R.id.tv_address1).equals("王五    13912345670") && text(a, R.id.tv_dispatch).equals("快递    10元"));
		assertEquals("城东路3号", text(a, R.id.tv_address2));
		a.findViewById(R.id.lin_alipay).performClick();
		a.findViewById(R.id.btn_buy).performClick();
		// the app has the submit's reply (and goes on to pay) before the test ends
		TestUtil.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(1, OrderApi.orders(u).size());
		assertEquals("王五", OrderApi.orders(u).get(0).address.get("name").getAsString());
	}

	@Test
	public void cartCheckoutSubmitsTheOrderAndPaymentIsCancelled() {
		StubServer.User u = CartTest.userWithCart();
		// The address exists before checkout opens, so it is shown without any picking.
		AddressScoreApi.addAddress(u, "张三", "13912345678", "江西省,吉安市,万安县", "芙蓉镇五云路1号");
		PingPPPayActivity a = checkoutFirstShop();
		TestUtil.waitFor(() -> text(a, R.id.tv_dispatch).equals("快递    10元"));
		assertEquals("张三    13912345678", text(a, R.id.tv_address1));
		assertEquals("芙蓉镇五云路1号", text(a, R.id.tv_address2));
		// Goods total 69.70 plus the 10 freight gives the payable 79.70.
		assertEquals("69.70元", text(a, R.id.tv_pricec));
		assertEquals("79.70元", text(a, R.id.tv_price));

		// No pay method chosen yet, so the first press only toasts.
		a.findViewById(R.id.btn_buy).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.lin_alipay).performClick();
		a.findViewById(R.id.btn_buy).performClick();
		TestUtil.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// PaymentActivity answers cancel unless switched on, so the order stays unpaid.
		pay(a);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());

		assertEquals(1, OrderApi.orders(u).size());
		OrderApi.Order o = OrderApi.orders(u).get(0);
		// Status 10 is unpaid and payMethod 0 goes with the Alipay choice; afterwards the cart
		// holds one line, sg7003, despite the cancelled payment.
		assertEquals("10", o.status);
		assertEquals("0", o.payMethod);
		assertEquals(79.7, o.total, 0.001);
		assertEquals(1, CartApi.cart(u).size());
		assertEquals("sg7003", CartApi.cart(u).get(0).subGoodsMdf);
	}

	@Test
	public void paidCheckoutShowsSuccessAndLeadsToMyOrders() {
		StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		AddressScoreApi.addAddress(u, "李四", "13912345679", "江西省,吉安市,万安县", "窑头镇2号");
		buyNow("sg7003", "富硒绿茶", 50, 2, "万安茶行");
		// Static switch, restored in finally so later tests see a cancelled payment again.
		PaymentActivity.setAnswerSuccess(true);
		try {
			PingPPPayActivity a = Robolectric.buildActivity(PingPPPayActivity.class).setup().get();
			// Two units at 50 make 100.00 and freight reads free, so the total stays 100.00.
			TestUtil.waitFor(() -> text(a, R.id.tv_dispatch).equals("快递    免运费"));
			// WeChat pay is recorded as payMethod 1, as asserted below.
			a.findViewById(R.id.lin_wxpay).performClick();
			a.findViewById(R.id.btn_buy).performClick();
			TestUtil.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			pay(a);
			// After a successful payment checkout starts the success screen, passing the total as
			// a two-decimal string.
			Intent success = shadowOf(a).getNextStartedActivity();
			assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
			assertEquals("100.00", success.getStringExtra("totalprice"));
			assertEquals("1", OrderApi.orders(u).get(0).payMethod);

			PaySuccessActivity s = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
			assertEquals("￥100.00", text(s, R.id.tv_price));
			s.findViewById(R.id.btn_myorder).performClick();
			Intent orders = shadowOf(s).getNextStartedActivity();
			assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
			// The my-orders button opens MyOrderActivity, passing 2 under the extra
			// defaut_position.
			assertEquals(2, orders.getIntExtra("defaut_position", 0));
			// Handing RESULT_OK from the success screen back to checkout makes checkout finish.
			shadowOf(a).receiveResult(success, Activity.RESULT_OK, null);
			assertTrue(a.isFinishing());
		} finally {
			PaymentActivity.setAnswerSuccess(false);
		}
	}

	@Test
	public void legacyCheckoutPaysByAlipayPageOrReportsNoWeChat() {
		StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		AddressScoreApi.addAddress(u, "王五", "13912345670", "江西省,吉安市,万安县", "城东路3号");
		buyNow("sg7003", "富硒绿茶", 50, 1, "万安茶行");
		PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
		// 60.00 is 10 more than the 50 × 1 goods price; the wait also requires the score row to be
		// hidden.
		TestUtil.waitFor(() -> text(a, R.id.tv_price).equals("60.00元")
				&& a.findViewById(R.id.line_score).getVisibility() == android.view.View.GONE);
		a.findViewById(R.id.lin_alipay).performClick();
		a.findViewById(R.id.btn_buy).performClick();
		TestUtil.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Alipay here opens a web page whose URL carries the new order's number, and the pay
		// screen finishes.
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleWebviewActivity.class.getName(), web.getComponent().getClassName());
		String orderNo = OrderApi.orders(u).get(0).orderNumber;
		assertTrue(((AdsBean) web.getSerializableExtra("adb")).url.contains("wapPayOrder.do?WIDout_trade_no=" + orderNo + "&"));
		assertTrue(a.isFinishing());

		// A second legacy checkout of the same list creates a second order.
		PayActivity b = Robolectric.buildActivity(PayActivity.class).setup().get();
		TestUtil.waitFor(() -> text(b, R.id.tv_price).equals("60.00元"));
		b.findViewById(R.id.lin_wxpay).performClick();
		b.findViewById(R.id.btn_buy).performClick();
		// Choosing WeChat pay ends in the failure toast and the screen finishes, while the first
		// order stays unpaid at status 10.
		TestUtil.waitFor(() -> "支付失败,请查看订单".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(b.isFinishing());
		assertEquals(2, OrderApi.orders(u).size());
		assertEquals("10", OrderApi.orders(u).get(0).status);
	}
}

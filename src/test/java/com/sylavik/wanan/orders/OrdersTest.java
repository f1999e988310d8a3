/*
 * Exercises the my-orders list, the orders tab fragment and the order detail screens against the
 * stub server. user and order build shared static state: one logged-in user with one address, and
 * orders forced into a given status, which CommentTest reuses. count, row and shown read a
 * ListView through its adapter, building row views afresh rather than reading what is on screen.
 * Tests poll with TestUtil.waitFor until the loaded data appears.
 */
package com.sylavik.wanan.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;
import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.MainHolderActivity;
import com.sylavik.wanan.activity.MyOrderActivity;
import com.sylavik.wanan.activity.OrderDetailActivity;
import com.sylavik.wanan.activity.PaySuccessActivity;
import com.sylavik.wanan.activity.RefundActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.activitynew.PingPPOrderDetailActivity;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.fragment.Fragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.AddressScoreApi;
import server.CartApi;
import server.OrderApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Set by user(); order() reads both, so user() must run first in each test.
	 */
	static StubServer.User u;
	static JsonObject address;

	static StubServer.User user() {
		u = TestUtil.login(RuntimeEnvironment.getApplication());
		// The server's JSON for the added address, passed on to order creation.
		address = AddressScoreApi.addAddress(u, "张三", "13912345678", "江西省,吉安市,万安县", "芙蓉镇五云路1号");
		return u;
	}

	/** An order of 万安板栗 ×3 and 竹编果篮 ×2 (69.70 + 10 freight), moved on to the given status. */
	static OrderApi.Order order(String status) {
		// Pay method 0, goods sg7001 ×3 and sg7002 ×2.
		OrderApi.Order o = OrderApi.createMallOrder(u, address, "0", "sg7001,sg7002", "3,2");
		// Status 10 stays unpaid and 20 is paid only; any other status is paid and shipped first,
		// then overwritten, so 200 or 400 still carries shipping data.
		if (!status.equals("10")) {
			OrderApi.markPaid(o);
		}
		if (!status.equals("10") && !status.equals("20")) {
			OrderApi.ship(o, "顺丰速运", "SF1234567890");
		}
		// Written straight onto the server's order object, so no server rule checks the final
		// status.
		o.status = status;
		return o;
	}

	static int count(ListView l) {
		// A list with no adapter yet counts as empty, so waits can poll before the first load.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	static View row(ListView l, int i) {
		// Builds a fresh row view with nothing to recycle, so it reflects the adapter's data even
		// for rows off screen.
		return l.getAdapter().getView(i, null, l);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static MyOrderActivity myOrders(int expected) {
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView l = a.findViewById(R.id.listview);
		TestUtil.waitFor(() -> count(l) == expected);
		return a;
	}

	/** The label of the row and the texts of its visible buttons, e.g. "待付款|取消|去付款". */
	static String shown(View row) {
		// Hidden buttons are skipped, so an order without actions shows only its label, e.g. 已完结.
		String s = text(row, R.id.tv_status);
		for (int id : new int[] { R.id.btn_left, R.id.btn_right }) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE) {
				s += "|" + text(row, id);
			}
		}
		return s;
	}

	@Test
	public void myOrdersTabsShowEachStatusWithItsButtons() {
		user();
		// Created oldest first; the list shows newest first, so the expected labels run from
		// status 10 back to 400.
		for (String s : new String[] { "400", "200", "50", "40", "30", "20", "10" }) {
			order(s);
		}
		MyOrderActivity a = myOrders(7);
		ListView l = a.findViewById(R.id.listview);
		String[] expected = { "待付款|取消|去付款", "待发货|申请退款", "待收货|确认收货", "待评价|去评价", "已完结", "待退款", "手动取消" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], shown(row(l, i)));
		}
		View first = row(l, 0);
		assertEquals("万安特产店", text(first, R.id.tv_comname));
		assertEquals("万安板栗", text(first, R.id.tv_name));
		// 3 + 2 units gives ×5, and 69.70 plus 10 freight gives ￥79.70.
		assertEquals("×5", text(first, R.id.tv_count));
		assertEquals("￥79.70", text(first, R.id.tv_orderprice));

		// Tab children 1, 5 and 4 show unpaid, refund-pending and awaiting-review orders, one of
		// each here.
		LinearLayout tabs = a.findViewById(R.id.hsv_content);
		tabs.getChildAt(1).performClick();
		TestUtil.waitFor(() -> count(l) == 1 && shown(row(l, 0)).startsWith("待付款"));
		tabs.getChildAt(5).performClick();
		TestUtil.waitFor(() -> count(l) == 1 && shown(row(l, 0)).equals("待退款"));
		tabs.getChildAt(4).performClick();
		TestUtil.waitFor(() -> count(l) == 1 && shown(row(l, 0)).startsWith("待评价"));

		l.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PingPPOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// orders(u) is in creation order, so index 3 is the status 40 order, the one row of that
		// tab.
		assertEquals(OrderApi.orders(u).get(3).mdf, detail.getStringExtra("mdf"));
		assertEquals("mg7001,mg7002", detail.getStringExtra("goodsMdf"));
	}

	/** A finger drag on the view from y0 to y1. */
	static void drag(View v, float y0, float y1) {
		// Lets pending main-looper work run before the gesture starts.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		// Ten moves 16 ms apart, then the release; for 300 to 20 the moves pass y = 272, 244 and
		// so on down to 20.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			t += 16;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t + 16, t + 16, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	@Test
	public void myOrdersLoadMoreAndRefresh() {
		user();
		for (int i = 0; i < 12; i++) {
			order("10");
		}
		// Twelve unpaid orders, of which the first load shows 10.
		MyOrderActivity a = myOrders(10);
		ListView l = a.findViewById(R.id.listview);
		View swipe = a.findViewById(R.id.swipe_container);
		l.setSelection(9);
		// Dragging up at the last loaded row asks for the next page, bringing the remaining two
		// orders.
		drag(swipe, 300, 20);
		TestUtil.waitFor(() -> count(l) == 12);
		l.setSelection(11);
		drag(swipe, 300, 20);
		// A further page is empty and only toasts.
		TestUtil.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		order("20");
		l.setSelection(0);
		// Pull-down at the top reloads the first page: 10 rows with the new paid order first.
		drag(swipe, 20, 300);
		TestUtil.waitFor(() -> count(l) == 10 && shown(row(l, 0)).startsWith("待发货"));
	}

	@Test
	public void ordersTabCancelsAndPaysFromTheRows() {
		user();
		OrderApi.Order keep = order("10");
		OrderApi.Order cancel = order("10");
		// Fragment2 sits in a bare FragmentActivity, so its views are read straight from the host.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment2 f = new Fragment2();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView l = host.findViewById(R.id.listview);
		TestUtil.waitFor(() -> count(l) == 2);
		assertEquals(View.GONE, host.findViewById(R.id.btn_left).getVisibility());

		// Row 0 is the newer order, cancel; cancelling removes it from the list and sets status
		// 400.
		row(l, 0).findViewById(R.id.btn_left).performClick();
		TestUtil.waitFor(() -> count(l) == 1);
		assertEquals("400", cancel.status);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());

		// The remaining row's pay button starts payment, which answers cancel by default, so keep
		// stays at 10.
		row(l, 0).findViewById(R.id.btn_right).performClick();
		TestUtil.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		CheckoutTest.pay(host);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals("10", keep.status);
	}

	/** The orders and cart tabs, left for the home tab and visited again, show their rows as before, each once. */
	@Test
	public void ordersAndCartTabsShowTheSameRowsOnASecondVisit() {
		user();
		order("10");
		order("20");
		CartApi.add(u, "sg7001", 1);
		// btn2 opens the orders tab, btn3 the cart tab and btn1 the home tab; the loop visits them
		// twice.
		MainHolderActivity a = Robolectric.buildActivity(MainHolderActivity.class).setup().get();
		for (int visit = 0; visit < 2; visit++) {
			((RadioButton) a.findViewById(R.id.btn2)).performClick();
			TestUtil.waitFor(() -> count(a.findViewById(R.id.listview)) == 2);
			((RadioButton) a.findViewById(R.id.btn3)).performClick();
			// A fixed half-second pause rather than a condition, so a late duplicate load has time
			// to land before the exact count is checked.
			long settled = System.currentTimeMillis() + 500;
			TestUtil.waitFor(() -> System.currentTimeMillis() > settled);
			assertEquals(2, count(a.findViewById(R.id.listview))); // the shop and its goods line
			((RadioButton) a.findViewById(R.id.btn1)).performClick();
		}
	}

	@Test
	public void detailShowsTheOrderPaysAndCancels() {
		user();
		OrderApi.Order o = order("10");
		MyOrderActivity list = myOrders(1);
		// The extras the list passes for row 0.
		Intent open = new Intent().putExtra("mdf", o.mdf).putExtra("goodsMdf", "mg7001,mg7002").putExtra("position", 0)
				.putExtra("id", o.id);
		PingPPOrderDetailActivity a = Robolectric.buildActivity(PingPPOrderDetailActivity.class, open).setup().get();
		TestUtil.waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_order_status).equals("订单状态：待付款"));
		View d = a.getWindow().getDecorView();
		assertEquals("张三    13912345678", text(d, R.id.tv_address1));
		// The region's commas are dropped and the street is appended.
		assertEquals("江西省吉安市万安县芙蓉镇五云路1号", text(d, R.id.tv_address2));
		assertEquals("订单编号：" + o.orderNumber, text(d, R.id.tv_orderId));
		assertEquals("￥79.70", text(d, R.id.tv_pricec));
		assertEquals("快递 10.00元", text(d, R.id.tv_dispatch));
		assertEquals("支付宝支付", text(d, R.id.tv_pay_type));
		assertEquals("取消", text(d, R.id.btn_cancel));
		assertEquals("去付款", text(d, R.id.btn_confirm));
		assertEquals(2, count(a.findViewById(R.id.listview)));

		PaymentActivity.setAnswerSuccess(true);
		try {
			a.findViewById(R.id.btn_confirm).performClick();
			TestUtil.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			CheckoutTest.pay(a);
		} finally {
			PaymentActivity.setAnswerSuccess(false);
		}
		Intent success = shadowOf(a).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
		// The success screen gets type 1 and the order's total.
		assertEquals("1", success.getStringExtra("type"));
		assertEquals("79.70", success.getStringExtra("totalprice"));

		// A fresh detail from the same intent, used for the cancel path.
		PingPPOrderDetailActivity b = Robolectric.buildActivity(PingPPOrderDetailActivity.class, open).setup().get();
		TestUtil.waitFor(() -> b.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
		b.findViewById(R.id.btn_cancel).performClick();
		TestUtil.waitFor(b::isFinishing);
		assertEquals("400", o.status);
		// MyOrderActivity hears refresh_order_cancel and reloads its list.
		ListView rows = list.findViewById(R.id.listview);
		TestUtil.waitFor(() -> count(rows) == 1 && shown(row(rows, 0)).equals("手动取消"));
	}

	@Test
	public void confirmsReceiptOfAShippedOrder() {
		user();
		OrderApi.Order o = order("30");
		// Opened with mdf and id only.
		Intent open = new Intent().putExtra("mdf", o.mdf).putExtra("id", o.id);
		PingPPOrderDetailActivity d = Robolectric.buildActivity(PingPPOrderDetailActivity.class, open).setup().get();
		TestUtil.waitFor(() -> "顺丰速运".equals(text(d.getWindow().getDecorView(), R.id.tv_dispatch_type)));
		assertEquals("SF1234567890", text(d.getWindow().getDecorView(), R.id.tv_trance_number));
		assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
		// Tapping the tracking-number line opens a web page.
		d.findViewById(R.id.line_trance_number).performClick();
		assertEquals(SingleWebviewActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		MyOrderActivity a = myOrders(1);
		ListView l = a.findViewById(R.id.listview);
		// On a shipped order the right button confirms receipt, moving status to 40 and the row to
		// the review state.
		row(l, 0).findViewById(R.id.btn_right).performClick();
		TestUtil.waitFor(() -> "40".equals(o.status) && shown(row(l, 0)).equals("待评价|去评价"));
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refundFromTheRowAndTheDetail() {
		user();
		OrderApi.Order fromRow = order("20");
		MyOrderActivity a = myOrders(1);
		ListView l = a.findViewById(R.id.listview);
		// Status 20's right button is the refund request.
		row(l, 0).findViewById(R.id.btn_right).performClick();
		Intent refund = shadowOf(a).getNextStartedActivity();
		assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
		RefundActivity r = Robolectric.buildActivity(RefundActivity.class, refund).setup().get();
		// An empty reason is refused with a toast.
		r.findViewById(R.id.btn_right2).performClick();
		assertEquals("请输入退款理由", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.et_content)).setText("买错了");
		r.findViewById(R.id.btn_right2).performClick();
		TestUtil.waitFor(r::isFinishing);
		assertEquals("200", fromRow.status);
		assertEquals("买错了", fromRow.refundReason);
		// the list hears refresh_order_refrund and reloads
		TestUtil.waitFor(() -> count(l) == 1 && shown(row(l, 0)).equals("待退款"));

		OrderApi.Order fromDetail = order("20");
		// This time the detail is opened with mdf alone.
		PingPPOrderDetailActivity d = Robolectric.buildActivity(PingPPOrderDetailActivity.class,
				new Intent().putExtra("mdf", fromDetail.mdf)).setup().get();
		TestUtil.waitFor(() -> "申请退款".equals(text(d.getWindow().getDecorView(), R.id.btn_confirm)));
		d.findViewById(R.id.btn_confirm).performClick();
		Intent refund2 = shadowOf(d).getNextStartedActivity();
		RefundActivity r2 = Robolectric.buildActivity(RefundActivity.class, refund2).setup().get();
		((EditText) r2.findViewById(R.id.et_content)).setText("不想要了");
		r2.findViewById(R.id.btn_right2).performClick();
		TestUtil.waitFor(r2::isFinishing);
		assertEquals("200", fromDetail.status);
		// RESULT_OK from the refund screen makes the detail finish.
		shadowOf(d).receiveResult(refund2, Activity.RESULT_OK, null);
		assertTrue(d.isFinishing());
	}

	@Test
	public void groupOrderDetailAndCancelGoThroughOto() {
		user();
		// A group order with pay method 1 and two units at 30, so ￥60.00; the detail is told
		// isGroup.
		OrderApi.Order o = OrderApi.createGroupOrder(u, address, "1", "gp501", "万安老火锅双人餐", "", "万安老火锅", 30, 2);
		Intent open = new Intent().putExtra("mdf", o.mdf).putExtra("id", o.id).putExtra("isGroup", true);
		PingPPOrderDetailActivity d = Robolectric.buildActivity(PingPPOrderDetailActivity.class, open).setup().get();
		TestUtil.waitFor(() -> count(d.findViewById(R.id.listview)) == 1);
		View v = d.getWindow().getDecorView();
		assertEquals("￥60.00", text(v, R.id.tv_pricec));
		assertEquals("微信支付", text(v, R.id.tv_pay_type));
		// Freight is free for this order, and pay method 1 shows as WeChat pay.
		assertEquals("快递 免运费", text(v, R.id.tv_dispatch));
		d.findViewById(R.id.btn_cancel).performClick();
		TestUtil.waitFor(d::isFinishing);
		assertEquals("400", o.status);

		// a shipped group order, opened by its id, has its receipt confirmed through oto as well
		OrderApi.Order shipped = OrderApi.createGroupOrder(u, address, "1", "gp501", "万安老火锅双人餐", "", "万安老火锅", 30, 1);
		OrderApi.markPaid(shipped);
		OrderApi.ship(shipped, "", "");
		// Opened by id alone, without mdf.
		PingPPOrderDetailActivity c = Robolectric.buildActivity(PingPPOrderDetailActivity.class,
				new Intent().putExtra("id", shipped.id).putExtra("isGroup", true)).setup().get();
		TestUtil.waitFor(() -> "确认收货".equals(text(c.getWindow().getDecorView(), R.id.btn_confirm)));
		// Counting toasts makes sure the assertion reads the toast from this confirm, not an
		// earlier one.
		int toasts = ShadowToast.shownToastCount();
		c.findViewById(R.id.btn_confirm).performClick();
		TestUtil.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
		assertEquals("40", shipped.status);
	}

	@Test
	public void legacyDetailPaysThroughTheAlipayPage() {
		user();
		OrderApi.Order o = order("10");
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("mdf", o.mdf).putExtra("id", o.id)).setup().get();
		// The older detail screen, whose pay button opens the Alipay web page.
		TestUtil.waitFor(() -> "去付款".equals(text(d.getWindow().getDecorView(), R.id.btn_confirm)));
		assertEquals("订单状态：待付款", text(d.getWindow().getDecorView(), R.id.tv_order_status));
		d.findViewById(R.id.btn_confirm).performClick();
		TestUtil.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		AdsBean page = (AdsBean) shadowOf(d).getNextStartedActivity().getSerializableExtra("adb");
		// The URL carries the order number followed by more parameters and ends with orderType=10.
		assertTrue(page.url.contains("wapPayOrder.do?WIDout_trade_no=" + o.orderNumber + "&"));
		assertTrue(page.url.endsWith("orderType=10"));
	}
}

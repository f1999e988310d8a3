/*
 * Robolectric tests for booking a shop: the field checks and submission on both reserve screens,
 * the success screen and list they lead to, and the status actions on each booking. Screens are
 * chained by building each activity from the intent the previous one started. Results are checked
 * both on screen and in ReserveApi.reservations, read per user id with bookings listed in
 * submission order. A booking's status goes from 10 when created to 40 when cancelled, or to 20
 * when completed and then 30 once rated, and the list tabs and detail buttons follow that status.
 */
package com.sylavik.wanan.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.LifeShopReserveActivity;
import com.sylavik.wanan.activity.MyReserveListActivity;
import com.sylavik.wanan.activitynew.BookingCommentSubmitActivity;
import com.sylavik.wanan.activitynew.BookingDetailActivity;
import com.sylavik.wanan.activitynew.CompanyDetailActivity;
import com.sylavik.wanan.activitynew.MyBookSuccessActivity;
import com.sylavik.wanan.activitynew.NewMyReserveListActivity;
import com.sylavik.wanan.activitynew.ReserveActivity;
import com.sylavik.wanan.bean.LifeShopBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ReserveApi;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReserveTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps submit and returns the toast it gives. */
	static String submit(Activity a) {
		// The toast record is cleared first, so a tap that raises no toast yields null and not an
		// earlier message.
		ShadowToast.reset();
		a.findViewById(R.id.btn_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks today's date and then the time in the two pickers tv_time opens. */
	static void pickTime(Activity a) {
		a.findViewById(R.id.tv_time).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the second dialog open before getLatestDialog is read again.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling again lets the chosen time reach tv_time before callers read it.
		ShadowLooper.idleMainLooper();
	}

	static List<JsonObject> bookings(StubServer.User u) {
		// Callers read this only after at least one submit has finished for the user.
		return ReserveApi.reservations.get(u.id);
	}

	@Test
	public void bookFromShopDetailChecksEachField() {
		StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		LifeShopBean lsb = new LifeShopBean();
		lsb.id = "301";
		lsb.shopName = "万安老火锅";
		LifeShopReserveActivity a = Robolectric.buildActivity(LifeShopReserveActivity.class,
				new Intent().putExtra("lsb", lsb)).setup().get();
		assertEquals("万安老火锅", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		// Each missing or malformed field gives its own toast, and the test fills the fields in
		// the order the screen checks them: name, phone, phone format, then time.
		assertEquals("请输入姓名", submit(a));
		type(a, R.id.et_title, "张三");
		assertEquals("请输入手机号", submit(a));
		type(a, R.id.et_phone, "12345678901");
		// An 11-digit number can still fail the format check, so length alone does not pass it.
		assertEquals("手机号格式错误", submit(a));
		type(a, R.id.et_phone, "13912345678");
		assertEquals("请选择预约时间", submit(a));
		pickTime(a);
		// The picked date and time are written as yyyy-MM-dd HH:mm.
		assertTrue(((TextView) a.findViewById(R.id.tv_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The count starts at 1, as the 1人 rows later show, so two increments and one decrement
		// give 1 + 2 - 1 = 2, the reNumber asserted below.
		a.findViewById(R.id.btn_add).performClick();
		a.findViewById(R.id.btn_add).performClick();
		a.findViewById(R.id.btn_desc).performClick();
		type(a, R.id.et_remark, "靠窗");
		a.findViewById(R.id.btn_submit).performClick();
		// The screen finishing is the sign that the submit completed; the toast and the stored
		// record are checked only after it.
		TestUtil.waitFor(a::isFinishing);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		JsonObject r = bookings(u).get(0);
		assertEquals("2", r.get("reNumber").getAsString());
		// A new booking is stored with status 10.
		assertEquals("10", r.get("status").getAsString());
		assertEquals("靠窗", r.get("remark").getAsString());
	}

	@Test
	public void bookFromCompanyThenSuccessThenList() {
		StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		CompanyDetailActivity c = Robolectric.buildActivity(CompanyDetailActivity.class,
				new Intent().putExtra("id", "301")).setup().get();
		View book = c.findViewById(R.id.rl_submit);
		// The booking button stays hidden until the company detail has loaded, so the test waits
		// for it to become visible before tapping.
		TestUtil.waitFor(() -> book.getVisibility() == View.VISIBLE);
		book.performClick();
		Intent toReserve = shadowOf(c).getNextStartedActivity();
		assertEquals(ReserveActivity.class.getName(), toReserve.getComponent().getClassName());

		// The intent CompanyDetailActivity started is reused unchanged, so ReserveActivity gets
		// exactly the extras the app would pass.
		ReserveActivity a = Robolectric.buildActivity(ReserveActivity.class, toReserve).setup().get();
		type(a, R.id.et_title, "李四");
		type(a, R.id.et_phone, "13812345678");
		pickTime(a);
		a.findViewById(R.id.btn_submit).performClick();
		TestUtil.waitFor(a::isFinishing);
		Intent toSuccess = shadowOf(a).getNextStartedActivity();
		// reMdf is the booking number the server stores; the success screen receives it as id and
		// shows it after its label.
		String no = bookings(u).get(0).get("reMdf").getAsString();
		assertEquals(no, toSuccess.getStringExtra("id"));

		MyBookSuccessActivity s = Robolectric.buildActivity(MyBookSuccessActivity.class, toSuccess).setup().get();
		assertEquals("预约号：" + no, ((TextView) s.findViewById(R.id.txt_id)).getText().toString());
		s.findViewById(R.id.txt_book).performClick();
		assertEquals(NewMyReserveListActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listTabsAndEachStatusActions() {
		StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		// Two bookings are made for shop 303 under different names; the test waits for each screen
		// to finish, so both are stored, in this order, before the list loads.
		for (String name : new String[] { "甲", "乙" }) {
			LifeShopBean lsb = new LifeShopBean();
			lsb.id = "303";
			LifeShopReserveActivity r = Robolectric.buildActivity(LifeShopReserveActivity.class,
					new Intent().putExtra("lsb", lsb)).setup().get();
			type(r, R.id.et_title, name);
			type(r, R.id.et_phone, "13812345678");
			pickTime(r);
			r.findViewById(R.id.btn_submit).performClick();
			TestUtil.waitFor(r::isFinishing);
		}
		NewMyReserveListActivity a = Robolectric.buildActivity(NewMyReserveListActivity.class).setup().get();
		ListView l = a.findViewById(R.id.listview);
		// The default tab lists both bookings.
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 2);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("未完成", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
		assertEquals("1人", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());

		// 未完成 offers complete and cancel: cancel the second booking
		l.performItemClick(null, 1, 1);
		// The list starts the detail for a result, so the intent comes from
		// getNextStartedActivityForResult; the same intent is later passed to receiveResult.
		Intent toDetail = shadowOf(a).getNextStartedActivityForResult().intent;
		BookingDetailActivity d = Robolectric.buildActivity(BookingDetailActivity.class, toDetail).setup().get();
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_cancel).getVisibility());
		d.findViewById(R.id.btn_cancel).performClick();
		// Once the booking is cancelled btn_submit is hidden; waiting on that lets the update
		// finish before the stored status is read.
		TestUtil.waitFor(() -> d.findViewById(R.id.btn_submit).getVisibility() == View.GONE);
		assertEquals("40", bookings(u).get(1).get("status").getAsString());
		// Result code 1001 is the code the comment screen sets below; the default tab still lists
		// both bookings afterwards, the cancelled one included.
		shadowOf(a).receiveResult(toDetail, 1001, null);
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 2);

		// complete the first: it now offers 现在评价
		l.performItemClick(null, 0, 0);
		toDetail = shadowOf(a).getNextStartedActivityForResult().intent;
		BookingDetailActivity d2 = Robolectric.buildActivity(BookingDetailActivity.class, toDetail).setup().get();
		TextView btn = d2.findViewById(R.id.btn_submit);
		btn.performClick();
		// Completing a booking turns btn_submit into the rating action and hides cancel, and the
		// stored status becomes 20.
		TestUtil.waitFor(() -> btn.getText().toString().equals("现在评价"));
		assertEquals(View.GONE, d2.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals("20", bookings(u).get(0).get("status").getAsString());
		btn.performClick();
		// The detail opens the comment screen for a result.
		Intent toComment = shadowOf(d2).getNextStartedActivityForResult().intent;

		BookingCommentSubmitActivity cs = Robolectric.buildActivity(BookingCommentSubmitActivity.class, toComment).setup().get();
		// Stars are checked before text: with no rating the toast asks for stars, and after
		// setRating(4) it asks for the comment.
		assertEquals("请选择星级", submit(cs));
		((RatingBar) cs.findViewById(R.id.rating)).setRating(4);
		assertEquals("请输入评价", submit(cs));
		type(cs, R.id.et_content, "唱得开心");
		cs.findViewById(R.id.btn_submit).performClick();
		TestUtil.waitFor(cs::isFinishing);
		// The comment screen finishes with result code 1001 and moves the booking to status 30.
		assertEquals(1001, shadowOf(cs).getResultCode());
		assertEquals("30", bookings(u).get(0).get("status").getAsString());

		// the tabs: 已取消 lists one, 已完成 one, and those statuses offer no action
		ViewGroup tabs = a.findViewById(R.id.hsv_content);
		// The status text is checked along with the count, because switching from one one-row tab
		// to another leaves the count at 1.
		tabs.getChildAt(4).performClick();
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 1
				&& ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.tv_status)).getText().toString().equals("已取消"));
		l.performItemClick(null, 0, 0);
		BookingDetailActivity d3 = Robolectric.buildActivity(BookingDetailActivity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		// A cancelled booking's detail shows neither action button.
		assertEquals(View.GONE, d3.findViewById(R.id.btn_submit).getVisibility());
		assertEquals(View.GONE, d3.findViewById(R.id.btn_cancel).getVisibility());
		tabs.getChildAt(3).performClick();
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 1
				&& ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.tv_status)).getText().toString().equals("已完成"));

		// the old list shows every booking, with no status filter
		MyReserveListActivity old = Robolectric.buildActivity(MyReserveListActivity.class).setup().get();
		ListView ol = old.findViewById(R.id.listview);
		TestUtil.waitFor(() -> ol.getAdapter().getCount() == 2);
	}
}

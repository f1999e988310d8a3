/*
 * Runs the address book and address editor screens under Robolectric against a stub server. Each
 * test logs a user in, seeds or reads that user's addresses through AddressScoreApi, drives the
 * screens by clicking their views, and checks both the widgets and the server-side data. Replies
 * arrive asynchronously, so checks that follow a request poll with TestUtil.waitFor instead of
 * asserting at once. Started activities are read from the shadow's intent queue, and an editor can
 * be built from such an intent to follow the app's own navigation.
 */
package com.sylavik.wanan.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.AddressEditActivity;
import com.sylavik.wanan.activity.AddressListActivity;
import com.sylavik.wanan.bean.ReceiptAddressBean;
import com.sylavik.wanan.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AddressScoreApi;
import server.StubServer;

/** The address book, adding and editing an address, the one-default rule. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * The server-side record of the logged-in user, used to seed addresses and to inspect what the
	 * screens saved.
	 */
	private StubServer.User u;

	@Before
	public void setUp() {
		u = TestUtil.login(RuntimeEnvironment.getApplication());
	}

	/**
	 * Both overloads read a view's text as a String: this one looks inside a row or popup view,
	 * the other inside an activity.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a new row with no view to recycle, so the row reflects the adapter's
	 * current data whether or not the list has laid out its children.
	 */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/**
	 * Polls until the latest toast carries this text; used after actions whose toast only appears
	 * once the server has answered.
	 */
	private static void waitToast(String text) {
		TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bookListsSetsTheDefaultDeletesAndOpensTheEditor() {
		// Two addresses are seeded; the list shows 张三 on row 0 and 李四 as the default on row 1,
		// which the assertions below check before changing it.
		JsonObject home = AddressScoreApi.addAddress(u, "张三", "13912345678", "江西省,吉安市,万安县", "芙蓉镇五云路1号");
		AddressScoreApi.addAddress(u, "李四", "13912345679", "江西省,吉安市,吉州区", "井冈山大道2号");
		AddressListActivity a = Robolectric.buildActivity(AddressListActivity.class,
				new Intent().putExtra("title", "送货信息")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// The list fills only after the server answers, so wait for both rows before reading them.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("送货信息", text(a, R.id.tv_title));
		View first = row(lv, 0);
		assertEquals("张三", text(first, R.id.tv_name));
		// The address line is the area text and the street joined with no separator.
		assertEquals("江西省,吉安市,万安县芙蓉镇五云路1号", text(first, R.id.tv_address));
		assertEquals("设为默认", text(first, R.id.tv_status));
		assertEquals("默认地址", text(row(lv, 1), R.id.tv_status));

		// line1 on a row sets that address as the default and the list reloads, so the wait below
		// needs both the count and the new default on row 0.
		first.findViewById(R.id.line1).performClick();
		waitToast("设置成功");
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 2 && "默认地址".equals(text(row(lv, 0), R.id.tv_status)));
		assertEquals("设为默认", text(row(lv, 1), R.id.tv_status));
		// The server agrees: its default now equals the JsonObject that was seeded for 张三.
		assertEquals(home, AddressScoreApi.defaultAddress(u));

		// deleting the default leaves the other address as the default
		row(lv, 0).findViewById(R.id.btn_delete).performClick();
		waitToast("删除成功");
		// The list reloads to one row, and the server also holds a single address afterwards.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("李四", text(row(lv, 0), R.id.tv_name));
		assertEquals("默认地址", text(row(lv, 0), R.id.tv_status));
		assertEquals(1, AddressScoreApi.addresses(u).size());

		// line2 opens the editor with the row's address as the serializable "rab" extra, while
		// lin_add below opens it with no "rab", which the editor treats as a new address.
		row(lv, 0).findViewById(R.id.line2).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(AddressEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("李四", ((ReceiptAddressBean) edit.getExtras().getSerializable("rab")).name);
		a.findViewById(R.id.lin_add).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddressEditActivity.class.getName(), add.getComponent().getClassName());
		assertNull(add.getExtras().getSerializable("rab"));
	}

	/** Turns the wheel of the picker popup that is showing (a new one each level) and confirms. */
	public static PopupWindow pick(PopupWindow previous, int index) {
		// Each picker level shows a new popup, so wait for one that is showing and differs from
		// the one just confirmed; otherwise the previous level's popup could be turned a second
		// time.
		TestUtil.waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p != previous && p.isShowing();
		});
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) p.getContentView().findViewById(R.id.wheel_content)).setCurrentItem(index);
		// Confirming moves on to the next level, and returning this popup lets the next call skip
		// it.
		p.getContentView().findViewById(R.id.submit).performClick();
		return p;
	}

	@Test
	public void newAddressChecksEachFieldAndTakesTheAreaFromTheWheels() {
		// An empty extras bundle carries no "rab", so the editor opens in new-address mode.
		AddressEditActivity a = Robolectric.buildActivity(AddressEditActivity.class,
				new Intent().putExtras(new Bundle())).setup().get();
		assertEquals("新建地址", text(a, R.id.tv_title));
		View submit = a.findViewById(R.id.btn_submit);
		// Validation checks the fields in order and stops at the first problem, so each click
		// shows the toast for the next empty or bad field; no wait is needed because the check is
		// local.
		submit.performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_name)).setText("王五");
		submit.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_phone)).setText("1234567");
		submit.performClick();
		assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_phone)).setText("13912345670");
		submit.performClick();
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_address).performClick();
		// Three levels are picked in turn, province, city and district, at indexes 1, 0 and 1,
		// giving 江苏省,南通市,港闸区.
		PopupWindow p = pick(null, 1);
		p = pick(p, 0);
		pick(p, 1);
		TextView area = (TextView) a.findViewById(R.id.btn_address);
		TestUtil.waitFor(() -> "江苏省,南通市,港闸区".equals(area.getText().toString()));
		submit.performClick();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_address)).setText("城东路3号");
		submit.performClick();
		waitToast("保存成功");
		// A successful save finishes the editor.
		assertTrue(a.isFinishing());

		// the first address is the default
		JsonObject saved = AddressScoreApi.defaultAddress(u);
		assertEquals("王五", saved.get("name").getAsString());
		// area is compared with a fixed code and areaValue with the names the wheels showed; the
		// two are stored as separate fields.
		assertEquals("8122", saved.get("area").getAsString());
		assertEquals("江苏省,南通市,港闸区", saved.get("areaValue").getAsString());
		assertEquals("城东路3号", saved.get("address").getAsString());
	}

	@Test
	public void editingTheDefaultAddressSavesItAndKeepsItDefault() {
		AddressScoreApi.addAddress(u, "张三", "13912345678", "江西省,吉安市,万安县", "芙蓉镇五云路1号")
				.addProperty("area", "8101");
		// Without a "title" extra the list shows its default title, checked below.
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listview);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("选择收货地址", text(list, R.id.tv_title));
		// Tapping a row here opens the editor, and its intent is used to build the editor as the
		// app would.
		lv.performItemClick(null, 0, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();

		AddressEditActivity a = Robolectric.buildActivity(AddressEditActivity.class, edit).setup().get();
		assertEquals("编辑地址", text(a, R.id.tv_title));
		assertEquals("删除", text(a, R.id.btn_right2));
		// For this address, which is the default, the editor hides the set-as-default row.
		assertEquals(View.GONE, a.findViewById(R.id.lin_defaut).getVisibility());
		assertEquals("江西省,吉安市,万安县", text(a, R.id.btn_address));
		EditText street = (EditText) a.findViewById(R.id.et_address);
		assertEquals("芙蓉镇五云路1号", street.getText().toString());
		street.setText("芙蓉镇五云路8号");
		a.findViewById(R.id.btn_submit).performClick();
		waitToast("保存成功");
		// The list activity is still alive and shows the saved street, so wait on its own adapter.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 1
				&& text(row(lv, 0), R.id.tv_address).endsWith("芙蓉镇五云路8号"));
		// Saving an existing address replaces it on the server rather than adding another.
		assertEquals(1, AddressScoreApi.addresses(u).size());
		assertEquals("芙蓉镇五云路8号", AddressScoreApi.defaultAddress(u).get("address").getAsString());
	}
}

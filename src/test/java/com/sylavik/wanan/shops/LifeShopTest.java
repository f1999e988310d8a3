/*
 * Robolectric tests for the LifeShopActivity list and LifeShopDetailActivity. The list test drives
 * the three filter buttons through their popups, with pick opening a popup and tapping a radio
 * child. After each change it checks the row count and order, then checks the extras the search
 * button forwards and the id a row tap sends. The detail test binds shop 301 and follows each
 * button to the intent it starts, including the toast shown once the map intent cannot resolve.
 */
package com.sylavik.wanan.shops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.LifeShopActivity;
import com.sylavik.wanan.activity.LifeShopCommentActivity;
import com.sylavik.wanan.activity.LifeShopDetailActivity;
import com.sylavik.wanan.activity.LifeShopReserveActivity;
import com.sylavik.wanan.bean.LifeShopBean;
import com.sylavik.wanan.search.LifeShopSearchManager;
import com.sylavik.wanan.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LifeShopTest {

	/** The text of a view in row i of the list, as the adapter draws it. */
	static String row(ListView l, int i, int id) {
		// A fresh view from getView with no convertView is bound for position i, so the text comes
		// from what the adapter binds even for rows not laid out on screen.
		View v = l.getAdapter().getView(i, null, l);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens a filter and picks item i of the popup's radio group rg. */
	static void pick(LifeShopActivity a, int menu, int rg, int i) {
		a.findViewById(menu).performClick();
		// The popup is found as the application's latest PopupWindow, so the menu click must come
		// first; rg names a radio group inside that popup's content view.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) pop.findViewById(rg)).getChildAt(i).performClick();
	}

	@Test
	public void filtersAndSortChangeTheList() {
		TestUtil.startServer();
		// The coordinates are set before the activity is built; the search intent later echoes
		// gpsX, and the distance sort puts a shop at 0m first.
		Constant.gpsX = "114.786";
		Constant.gpsY = "26.458";
		LifeShopActivity a = Robolectric.buildActivity(LifeShopActivity.class).setup().get();
		ListView l = a.findViewById(R.id.listview);
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 10);
		// The count alone is not taken as proof of the final order, so a fixed 500 ms pause
		// follows it before the order is asserted.
		long until = System.currentTimeMillis() + 500;
		TestUtil.waitFor(() -> System.currentTimeMillis() > until);
		// 智能排序: the recommended shop, then by score
		assertEquals("万安老火锅", row(l, 0, R.id.tv_name));
		assertEquals("便民店9号", row(l, 2, R.id.tv_name));

		pick(a, R.id.btn_menu1, R.id.rg1, 1); // 美食
		// Picking a category in rg1 fills a second group rg2 in the same popup; here it holds two
		// children, and child 1 narrows the list to one shop.
		RadioGroup rg2 = (RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rg2);
		assertEquals(2, rg2.getChildCount());
		rg2.getChildAt(1).performClick(); // 小吃
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals("井冈小吃城", row(l, 0, R.id.tv_name));
		// The chosen subcategory's label replaces the text of tv_menu1.
		assertEquals("小吃", ((TextView) a.findViewById(R.id.tv_menu1)).getText().toString());

		a.findViewById(R.id.btn_right).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		// The search button passes the class name of LifeShopSearchManager as a string, plus the
		// current filter state: classifyId 12 is the subcategory picked above, and gpsX is the
		// value set at the start.
		assertEquals(LifeShopSearchManager.class.getName(), search.getStringExtra("bean"));
		assertEquals("12", search.getStringExtra("classifyId"));
		assertEquals("114.786", search.getStringExtra("gpsX"));

		// Resetting to child 0 of rg1 restores all ten rows, so the area filter that follows is
		// checked on its own.
		pick(a, R.id.btn_menu1, R.id.rg1, 0); // 全部分类
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 10);
		pick(a, R.id.btn_menu2, R.id.rg, 2); // 五丰镇
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals("欢乐颂KTV", row(l, 0, R.id.tv_name));
		pick(a, R.id.btn_menu2, R.id.rg, 0); // 全部地区
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 10);

		pick(a, R.id.btn_menu3, R.id.rg, 2); // 距离排序
		// The wait checks the third row's name as well as the count, because the count stays at
		// ten while the sort changes the order.
		TestUtil.waitFor(() -> l.getAdapter().getCount() == 10 && row(l, 2, R.id.tv_name).equals("欢乐颂KTV"));
		assertEquals("0m", row(l, 0, R.id.tv_distance));
		assertEquals("井冈小吃城", row(l, 1, R.id.tv_name));
		// Position 1 is the shop just asserted in row 1, so the detail intent carries its id.
		l.performItemClick(null, 1, 1);
		assertEquals("302", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void detailShowsTheShopAndLeadsOn() {
		TestUtil.startServer();
		LifeShopDetailActivity a = Robolectric.buildActivity(LifeShopDetailActivity.class,
				new Intent().putExtra("id", "301")).setup().get();
		TextView name = a.findViewById(R.id.tv_shopname);
		TestUtil.waitFor(() -> name.getText().length() > 0);
		assertEquals("万安老火锅", name.getText().toString());
		assertEquals("5分", ((TextView) a.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("10:00-22:00", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("(2)", ((TextView) a.findViewById(R.id.tv_comment_count)).getText().toString());
		assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		// The comment list holds as many rows as tv_comment_count shows, and the banner has two
		// dots.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.lin_dot)).getChildCount());

		a.findViewById(R.id.btn_phone).performClick();
		assertEquals("tel:07965701301", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.btn_address).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		// The address button builds an intent limited to a map app's package, with the address
		// passed as a query parameter of its data URI.
		assertEquals("com.baidu.BaiduMap", map.getPackage());
		assertEquals("芙蓉镇五云路18号", map.getData().getQueryParameter("address"));
		// checkActivities(true) makes Robolectric refuse intents that no installed activity
		// resolves, so the next address tap takes the branch that shows a toast; the later taps
		// open the app's own screens and still start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no map app here
		a.findViewById(R.id.btn_address).performClick();
		assertEquals("请安装百度地图", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.lin_comment).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(LifeShopCommentActivity.class.getName(), comments.getComponent().getClassName());
		// Comments for a shop are keyed by an mdf made of the sm prefix and the shop id.
		assertEquals("sm301", comments.getStringExtra("mdf"));
		a.findViewById(R.id.btn_right2).performClick();
		Intent write = shadowOf(a).getNextStartedActivity();
		// btn_right2 opens the comment writer in shop mode and passes the same sm-prefixed key as
		// goodsMdf.
		assertEquals(true, write.getBooleanExtra("isShop", false));
		assertEquals("sm301", write.getStringExtra("goodsMdf"));
		a.findViewById(R.id.btn_submit).performClick();
		Intent reserve = shadowOf(a).getNextStartedActivity();
		assertEquals(LifeShopReserveActivity.class.getName(), reserve.getComponent().getClassName());
		// The reserve screen receives the whole LifeShopBean as a Serializable extra, and its id
		// matches the id this screen was opened with.
		assertEquals("301", ((LifeShopBean) reserve.getSerializableExtra("lsb")).id);
	}
}

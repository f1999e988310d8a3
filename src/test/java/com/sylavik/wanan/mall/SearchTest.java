/*
 * Tests the goods search screen: keyword checks, results in a grid, opening a result, and the
 * search history shown when going back from the results. The helpers type a keyword and press the
 * search button, wait for either a result count or the empty-result toast, and read the history
 * list as strings.
 */
package com.sylavik.wanan.mall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.CommodityListActivity;
import com.sylavik.wanan.activity.SearchGridActivity;
import com.sylavik.wanan.bean.CommodityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static void search(SearchGridActivity a, String keyword) {
		((EditText) a.findViewById(R.id.et_search)).setText(keyword);
		a.findViewById(R.id.btn_search).performClick();
	}

	/** Searches and waits for the answer: n results, or none. */
	static void search(SearchGridActivity a, String keyword, int n) {
		AdapterView<?> grid = a.findViewById(R.id.gridview);
		// Clears earlier toasts first, so a leftover empty-result toast from a previous search
		// cannot satisfy this wait.
		ShadowToast.reset();
		search(a, keyword);
		// n of 0 means no match is expected, so the wait is on the toast instead of the count.
		TestUtil.waitFor(() -> n > 0 ? grid.getAdapter().getCount() == n : "搜索结果为空".equals(ShadowToast.getTextOfLatestToast()));
	}

	static List<String> history(SearchGridActivity a) {
		AdapterView<?> list = a.findViewById(R.id.listview_in);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads each history item through toString, in the adapter's order, which puts the
			// newest first.
			out.add(list.getAdapter().getItem(i).toString());
		}
		return out;
	}

	@Test
	public void searchFromGoodsList() {
		TestUtil.startServer();
		CommodityListActivity list = Robolectric.buildActivity(CommodityListActivity.class, new Intent()
				.putExtra("classifyId", "5001").putExtra("classifyName", "服装").putExtra("needSearch", true)).setup().get();
		list.findViewById(R.id.btn_right).performClick();
		// The search button hands the list's classifyId on to the search screen.
		Intent toSearch = GoodsListTest.started(list, SearchGridActivity.class);
		assertEquals("5001", toSearch.getStringExtra("classifyId"));

		SearchGridActivity a = Robolectric.buildActivity(SearchGridActivity.class, toSearch).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.gridview);
		// An empty keyword is refused at once with a toast, so no wait is needed, and it is not
		// added to the history.
		search(a, "");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		search(a, "女士", 5);
		assertEquals(View.VISIBLE, a.findViewById(R.id.swipe_container).getVisibility());
		assertEquals("女士针织开衫", ((CommodityBean) grid.getAdapter().getItem(0)).goods_name);
		grid.performItemClick(null, 0, 0);
		assertEquals("mg5108", GoodsListTest.started(a, CommodityDetailActivity.class).getStringExtra("mdf"));
		// A search with no match also empties the grid of the earlier 5 results.
		search(a, "板鸭", 0);
		assertEquals(0, grid.getAdapter().getCount());

		// Going back from the results shows the record panel and hides the results instead of
		// leaving; the history lists both searches, including the one that found nothing.
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_record).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.swipe_container).getVisibility());
		assertEquals("[板鸭, 女士]", history(a).toString());
	}

	@Test
	public void historyNewestFirstRepeatsMoveUpAtMostFiveAndClears() {
		TestUtil.startServer();
		SearchGridActivity a = Robolectric.buildActivity(SearchGridActivity.class, new Intent()
				.putExtra("bean", "com.sylavik.wanan.search.NewCommoditySearchManager").putExtra("type", "chuan.nvzhuang"))
				.setup().get();
		AdapterView<?> grid = a.findViewById(R.id.gridview);
		// Traced, the history ends as 帽, 鞋, 风衣, 裤, 衫: the second 风衣 moves up instead of repeating,
		// searches with no results still count, and 裙, the oldest, is dropped once there are five.
		String[] keys = { "风衣", "裙", "衫", "裤", "风衣", "鞋", "帽" };
		int[] found = { 1, 2, 2, 1, 1, 0, 0 };
		for (int i = 0; i < keys.length; i++) {
			search(a, keys[i], found[i]);
		}
		a.onBackPressed();
		assertEquals("[帽, 鞋, 风衣, 裤, 衫]", history(a).toString());
		AdapterView<?> records = a.findViewById(R.id.listview_in);
		// Clicking record 3, 裤, reruns that search and moves it to the front.
		records.performItemClick(null, 3, 0);
		TestUtil.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("女士阔腿裤", ((CommodityBean) grid.getAdapter().getItem(0)).goods_name);
		a.onBackPressed();
		assertEquals("[裤, 帽, 鞋, 风衣, 衫]", history(a).toString());
		// The clear button empties the history list.
		a.findViewById(R.id.btn_clear_in).performClick();
		assertEquals(0, records.getAdapter().getCount());
	}
}

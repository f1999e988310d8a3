/*
 * Robolectric tests for the group screens: the list opening a detail, the detail binding prices
 * and comments and wiring its comment, phone and buy buttons, and the comment screen filtering by
 * a tab. Each test builds its activity directly with the extras the earlier screen would send, so
 * the three screens are checked one at a time. All of them use the data returned for id 501.
 */
package com.sylavik.wanan.shops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.GroupActivity;
import com.sylavik.wanan.activity.GroupCommentActivity;
import com.sylavik.wanan.activity.GroupDetailActivity;
import com.sylavik.wanan.activity.PayGroupActivity;
import com.sylavik.wanan.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/**
	 * Returns 0 instead of throwing while the adapter is unset, so waitFor conditions can be
	 * checked before the first load lands.
	 */
	static int count(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	@Test
	public void listPagesAndOpensDetail() {
		TestUtil.startServer();
		GroupActivity a = Robolectric.buildActivity(GroupActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listview);
		TestUtil.waitFor(() -> count(list) == 10);
		// performItemClick with a null view still reaches the list's OnItemClickListener, which
		// starts the detail screen.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("501", next.getStringExtra("id"));
	}

	@Test
	public void detailShowsPricesCommentsAndBuys() {
		TestUtil.login(RuntimeEnvironment.getApplication());
		GroupDetailActivity a = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent().putExtra("id", "501")).setup().get();
		TextView name = a.findViewById(R.id.tv_name);
		// The name text serves as the readiness signal; the assertions that follow expect the rest
		// of the screen to be bound by then.
		TestUtil.waitFor(() -> name.getText().length() > 0);
		assertEquals("万安老火锅", name.getText().toString());
		// The price is expected with two decimals and the old price without, so the two fields are
		// formatted differently.
		assertEquals("￥30.00", ((TextView) a.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("￥60", ((TextView) a.findViewById(R.id.tv_oldprice)).getText().toString());
		assertEquals("(2)", ((TextView) a.findViewById(R.id.tv_comment_count)).getText().toString());
		assertEquals(2, count(a.findViewById(R.id.listview)));

		a.findViewById(R.id.lin_comment).performClick();
		assertEquals("gp501", shadowOf(a).getNextStartedActivity().getStringExtra("mdf"));
		a.findViewById(R.id.btn_phone).performClick();
		assertEquals("tel:07965701301", shadowOf(a).getNextStartedActivity().getDataString());

		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(PayGroupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Submitting also puts the item into Constant.getSccblist(), under the gp-prefixed mdf and
		// the numeric price 30.0 that matches the ￥30.00 shown.
		assertEquals("gp501", Constant.getSccblist().get(0).subGoodsMdf);
		assertEquals(30.0, Constant.getSccblist().get(0).goodsprice, 0.001);
	}

	@Test
	public void commentsFilterByGrade() {
		TestUtil.startServer();
		GroupCommentActivity a = Robolectric.buildActivity(GroupCommentActivity.class,
				new Intent().putExtra("mdf", "gp501")).setup().get();
		ListView list = a.findViewById(R.id.listview);
		TestUtil.waitFor(() -> count(list) == 2);
		LinearLayout tabs = a.findViewById(R.id.hsv_content);
		// Child 3 of the hsv_content strip selects a grade under which only one of the two
		// comments remains.
		tabs.getChildAt(3).performClick();
		TestUtil.waitFor(() -> count(list) == 1);
	}
}

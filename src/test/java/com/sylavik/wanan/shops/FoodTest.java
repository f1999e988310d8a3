/*
 * Robolectric test that builds FoodTopActivity against the server from TestUtil.startServer and
 * waits until the category grid and the banner dots have both filled. It then taps every grid tile
 * in turn and checks the intent each tap starts. That intent must carry the tile's NewMenuBean,
 * and it must target InfoListActivity when the bean's remark is chi.canying and
 * NewCommodityListActivity otherwise.
 */
package com.sylavik.wanan.shops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activitynew.FoodTopActivity;
import com.sylavik.wanan.activitynew.InfoListActivity;
import com.sylavik.wanan.activitynew.NewCommodityListActivity;
import com.sylavik.wanan.bean.NewMenuBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/** The food screen (home 美食): ads and categories, each opening its list. */
public class FoodTest {

	@Test
	public void adsAndCategoriesOpenTheCategoryList() {
		TestUtil.startServer();
		FoodTopActivity a = Robolectric.buildActivity(FoodTopActivity.class).setup().get();
		AbsListView grid = a.findViewById(R.id.gv_item);
		// The lin_dot condition makes sure the banner data has also arrived before any tap; an
		// empty grid would let the loop below pass without checking anything.
		TestUtil.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
				&& ((ViewGroup) a.findViewById(R.id.lin_dot)).getChildCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			NewMenuBean bean = (NewMenuBean) grid.getAdapter().getItem(i);
			// getView with a null convertView builds a fresh tile bound for position i, so its ll
			// child carries the click listener the adapter set for that item.
			View tile = grid.getAdapter().getView(i, null, grid);
			tile.findViewById(R.id.ll).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass reads only the
			// intent its own tap started.
			android.content.Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(bean.name, ((NewMenuBean) next.getSerializableExtra("bean")).name);
			assertEquals(bean.remark.equals("chi.canying") ? InfoListActivity.class.getName()
					: NewCommodityListActivity.class.getName(), next.getComponent().getClassName());
		}
	}
}

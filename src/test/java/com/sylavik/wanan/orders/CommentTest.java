/*
 * Walks one order in the awaiting-review state (status 40) from the my-orders list through the
 * comment form and the image picker to a stored comment. It then checks that comment on the goods
 * and in the user's comment list. The picker reads pictures through a content provider registered
 * under the media authority, and Media answers it from two files written to a temp directory. The
 * user and order setup comes from OrdersTest's static helpers.
 */
package com.sylavik.wanan.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.MyCommentActivity;
import com.sylavik.wanan.activity.MyOrderActivity;
import com.sylavik.wanan.activity.OrderCommentSubmitActivity;
import com.sylavik.wanan.util.imagepicker.demo.ImagesGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.OrderApi;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/** The device's pictures: two small files. */
	public static class Media extends android.content.ContentProvider {
		/**
		 * Set by the test before the provider is queried; query reads its length, so it must not
		 * be null.
		 */
		static String[] paths;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores projection, selection and sort order and returns one row per path with data,
		 * display name and date added; dates run 10 then 9, so a.png is the newer.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED });
			for (int i = 0; i < paths.length; i++) {
				c.addRow(new Object[] { paths[i], new File(paths[i]).getName(), (long) (10 - i) });
			}
			return c;
		}

		/**
		 * Read-only: the remaining operations do nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, android.content.ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void commentWithPhotosShowsUnderTheGoodsAndInMyComments() throws Exception {
		// Sets OrdersTest's shared user and address, which order() reads.
		OrdersTest.user();
		// Status 40 makes the row's right button the review action.
		OrderApi.Order o = OrdersTest.order("40");
		File dir = Files.createTempDirectory("pics").toFile();
		Media.paths = new String[] { new File(dir, "a.png").getPath(), new File(dir, "b.png").getPath() };
		for (String p : Media.paths) {
			Files.write(new File(p).toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		// Grants the newer media permission as well as the older storage and camera ones, so the
		// picker's permission check passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.CAMERA");
		// MediaStore's content URIs use the media authority, so the picker's query reaches Media.
		Robolectric.setupContentProvider(Media.class, "media");

		MyOrderActivity list = OrdersTest.myOrders(1);
		ListView rows = list.findViewById(R.id.listview);
		OrdersTest.row(rows, 0).findViewById(R.id.btn_right).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderCommentSubmitActivity.class.getName(), open.getComponent().getClassName());
		OrderCommentSubmitActivity a = Robolectric.buildActivity(OrderCommentSubmitActivity.class, open).setup().get();

		// Validation runs in order: rating first, then text.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());
		((RatingBar) a.findViewById(R.id.rating)).setRating(4);
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_content)).setText("板栗很香");

		a.findViewById(R.id.img1).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagesGridActivity.class.getName(), pick.getComponent().getClassName());
		ImagesGridActivity g = Robolectric.buildActivity(ImagesGridActivity.class, pick).setup().get();
		GridView grid = g.findViewById(R.id.gridview);
		TestUtil.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3); // camera + 2
		// Positions 1 and 2 are the two pictures; position 0 is the camera entry.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 2, 2);
		g.findViewById(R.id.btn_ok).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.img3).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.img4).getVisibility());

		a.findViewById(R.id.btn_submit).performClick();
		TestUtil.waitFor(a::isFinishing);
		assertEquals("50", o.status);
		// Comments are stored per goods: mg7001 gets one, with score as a string and pic as a
		// comma-separated list of two entries.
		List<JsonObject> onGoods = OrderApi.goodsComments("mg7001");
		assertEquals(1, onGoods.size());
		assertEquals("板栗很香", onGoods.get(0).get("content").getAsString());
		assertEquals("4", onGoods.get(0).get("score").getAsString());
		assertEquals(2, onGoods.get(0).get("pic").getAsString().split(",").length);
		// the list hears refresh_order_comment and reloads
		TestUtil.waitFor(() -> OrdersTest.count(rows) == 1 && OrdersTest.shown(OrdersTest.row(rows, 0)).equals("已完结"));

		MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		ListView l = mine.findViewById(R.id.listview);
		// The order holds two goods and the list shows two rows.
		TestUtil.waitFor(() -> OrdersTest.count(l) == 2);
		View first = OrdersTest.row(l, 0);
		assertEquals("板栗很香", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		// Row order is not fixed here, so either goods id is accepted.
		l.performItemClick(null, 1, 1);
		Intent goods = shadowOf(mine).getNextStartedActivity();
		assertEquals(CommodityDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertTrue(goods.getStringExtra("id").equals("7001") || goods.getStringExtra("id").equals("7002"));
	}
}

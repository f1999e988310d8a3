/*
 * Drives three shared screens under Robolectric with simulated touches and clicks, and checks what
 * each hands back. The screens are the image preview pager opened at a given page, the image
 * picker in single and multi mode over a fake media provider, and the channel wheel popup's result
 * callback. The static drag helper turns a straight line into one down, ten moves and one up, and
 * WidgetsTest imports it as well. openPicker resets the shared picker, registers FakeMedia and
 * waits for a filled grid, so each picker test starts from the same state.
 */
package com.sylavik.wanan.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.MyImagePreviewActivity;
import com.sylavik.wanan.util.imagepicker.AndroidImagePicker;
import com.sylavik.wanan.util.imagepicker.bean.ImageItem;
import com.sylavik.wanan.util.imagepicker.demo.ImagesGridActivity;
import com.sylavik.wanan.view.ViewPager;
import com.sylavik.wanan.view.wheel.ChannelPopupWindow;
import com.sylavik.wanan.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the shared views: the full-screen image viewer, the image picker and the wheel popup. */
@RunWith(RobolectricTestRunner.class)
public class ViewsJobsTest {

	/** A finger drag from (x0,y0) to (x1,y1) in ten moves. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		// Events start at the current uptime and are spaced 16 ms apart, so the gesture's
		// timestamps always increase.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			t += 16;
			// Each move is a linear step toward the end point. With x0=280 and x1=20, move i sits
			// at 280-26*i, and the tenth move lands exactly on 20 because i/10 reaches 1.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		t += 16;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void previewOpensAtPositionPagesOnAndBackCloses() {
		TestUtil.startServer();
		// The img extra is one comma-separated string of three URLs, and position 1 asks for the
		// middle page.
		Intent i = new Intent().putExtra("img", "http://203.0.113.1/u1.jpg,http://203.0.113.1/u2.jpg,http://203.0.113.1/u3.jpg")
				.putExtra("position", 1);
		MyImagePreviewActivity a = Robolectric.buildActivity(MyImagePreviewActivity.class, i).setup().get();
		ViewPager p = (ViewPager) a.findViewById(R.id.viewPager);
		// Runs posted main-thread work before the title and the current page are read.
		ShadowLooper.idleMainLooper();
		assertEquals("浏览大图", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, p.getCurrentItem());
		// A right-to-left swipe across nearly the full width, with 20 px margins, moves one page
		// forward, from 1 to 2.
		drag(p, p.getWidth() - 20, 100, 20, 100);
		assertEquals(2, p.getCurrentItem());
		drag(p, p.getWidth() - 20, 100, 20, 100);
		assertEquals(2, p.getCurrentItem()); // the last page stays
		// Two left-to-right swipes step back from 2 to 1 and then to 0.
		drag(p, 20, 100, p.getWidth() - 20, 100);
		drag(p, 20, 100, p.getWidth() - 20, 100);
		assertEquals(0, p.getCurrentItem());
		// btn_left closes the viewer, so the activity is finishing after the click.
		a.findViewById(R.id.btn_left).performClick();
		assertTrue(a.isFinishing());
	}

	/** The device's MediaStore: three images, and the camera's new one at any other uri. */
	public static class FakeMedia extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers by uri only and ignores projection, selection and sort order. The images
		 * collection gets three rows with DATE_ADDED 3, 2 and 1. Any other uri gets one row whose
		 * DATA is the camera file path.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED });
				c.addRow(new Object[] { "/sdcard/DCIM/a.jpg", "a.jpg", 3L });
				c.addRow(new Object[] { "/sdcard/DCIM/b.jpg", "b.jpg", 2L });
				c.addRow(new Object[] { "/sdcard/Pictures/c.jpg", "c.jpg", 1L });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { "/sdcard/Pictures/shot.jpg" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The uri this returns differs from EXTERNAL_CONTENT_URI, so a later query on it gets the
		 * one-row answer.
		 */
		public Uri insert(Uri uri, ContentValues v) {
			return Uri.withAppendedPath(uri, "77");
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Opens the picker as the app does (mode and camera cell set first) and waits for the camera cell + 3 images. */
	private GridView openPicker(int mode, final List<ImageItem> got, ImagesGridActivity[] out) {
		// Grants both storage permissions and the camera permission, so the picker is not stopped
		// by whichever permission check it makes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.CAMERA");
		// "media" is the MediaStore authority, so the picker's MediaStore queries reach FakeMedia.
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		AndroidImagePicker picker = AndroidImagePicker.getInstance();
		// The picker is a shared instance, so selections from an earlier test would otherwise
		// carry over.
		picker.clearSelectedImages();
		picker.setOnImagePickCompleteListener(new AndroidImagePicker.OnImagePickCompleteListener() {
			public void onImagePickComplete(List<ImageItem> items) {
				got.clear();
				got.addAll(items);
			}
		});
		picker.setSelectMode(mode);
		picker.setShouldShowCamera(true);
		out[0] = Robolectric.buildActivity(ImagesGridActivity.class).setup().get();
		final GridView g = (GridView) out[0].findViewById(R.id.gridview);
		// Waits until the adapter exists and holds 4 cells: the camera cell at position 0 and the
		// three images at positions 1 to 3.
		TestUtil.waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == 4);
		return g;
	}

	@Test
	public void pickOneImageForTheAvatar() {
		List<ImageItem> got = new ArrayList<ImageItem>();
		ImagesGridActivity[] a = new ImagesGridActivity[1];
		GridView g = openPicker(AndroidImagePicker.MODE_SINGLE, got, a);
		// In single mode the confirm button is hidden, and one tap picks at once.
		assertEquals(View.GONE, a[0].findViewById(R.id.btn_ok).getVisibility());
		// Position 2 is b.jpg, the second image, because position 0 is the camera cell.
		g.performItemClick(null, 2, 2);
		assertTrue(a[0].isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a[0]).getResultCode());
		assertEquals(1, got.size());
		assertEquals("/sdcard/DCIM/b.jpg", got.get(0).path);
		assertEquals("/sdcard/DCIM/b.jpg", AndroidImagePicker.getInstance().getSelectedImages().get(0).path);
	}

	@Test
	public void pickSeveralImagesAndTakeOneWithTheCamera() {
		List<ImageItem> got = new ArrayList<ImageItem>();
		ImagesGridActivity[] a = new ImagesGridActivity[1];
		GridView g = openPicker(AndroidImagePicker.MODE_MULTI, got, a);
		TextView ok = (TextView) a[0].findViewById(R.id.btn_ok);
		assertEquals(View.VISIBLE, ok.getVisibility());
		// Positions 1 and 3 are a.jpg and c.jpg. In multi mode a tap only toggles selection, so
		// the activity stays open.
		g.performItemClick(null, 1, 1);
		g.performItemClick(null, 3, 3);
		assertFalse(a[0].isFinishing());
		// The button label shows 2 as the count of selected images.
		assertEquals("完成(2/4)", ok.getText().toString());
		ok.performClick();
		assertTrue(a[0].isFinishing());
		assertEquals(2, got.size());
		// The results are a.jpg then c.jpg, which is both the tap order and the grid order.
		assertEquals("/sdcard/DCIM/a.jpg", got.get(0).path);
		assertEquals("/sdcard/Pictures/c.jpg", got.get(1).path);

		// the camera cell: the system camera takes the photo, which comes back as the picked image
		g = openPicker(AndroidImagePicker.MODE_MULTI, got, a);
		// Position 0 is the camera cell, so tapping it starts the capture intent for result
		// instead of selecting an image.
		g.performItemClick(null, 0, 0);
		Intent cam = shadowOf(a[0]).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		assertNotNull(cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The result carries no data intent, so the picked path can only come from FakeMedia's
		// one-row answer, shot.jpg.
		shadowOf(a[0]).receiveResult(cam, Activity.RESULT_OK, null);
		assertTrue(a[0].isFinishing());
		// The camera pick replaces the two earlier picks in got, because the listener clears the
		// list first.
		assertEquals(1, got.size());
		assertEquals("/sdcard/Pictures/shot.jpg", got.get(0).path);
	}

	@Test
	public void channelPopupReturnsTheChosenIndexOnSubmitAndNothingOnCancel() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object> got = new ArrayList<Object>();
		ChannelPopupWindow.MyOnClickListener listener = new ChannelPopupWindow.MyOnClickListener() {
			public void onresult(int code, String value) {
				got.add(code);
				got.add(value);
			}
		};
		// Opens on index 0 of four channel names, under the given title.
		ChannelPopupWindow w = new ChannelPopupWindow(a, "行业", new String[] { "餐饮", "酒店", "教育", "医疗" }, 0, listener);
		w.showAtLocation(a.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		ShadowLooper.idleMainLooper();
		View content = w.getContentView();
		assertEquals("行业", ((TextView) content.findViewById(R.id.title)).getText().toString());
		WheelView wheel = (WheelView) content.findViewById(R.id.wheel_content);
		// The drag uses a fifth of the wheel's height as one row step.
		int h = wheel.getHeight() / 5;
		// Dragging up by two row steps plus 2 px moves the selection from 0 to 2, the third name.
		drag(wheel, 50, wheel.getHeight() / 2f, 50, wheel.getHeight() / 2f - 2 * h - 2);
		// Idling lets the wheel finish settling before currentItem is read.
		ShadowLooper.idleMainLooper();
		assertEquals(2, wheel.getCurrentItem());
		// Submit dismisses the popup and reports index 2 together with the third name.
		content.findViewById(R.id.submit).performClick();
		assertFalse(w.isShowing());
		assertEquals(2, got.get(0));
		assertEquals("教育", got.get(1));

		got.clear();
		ChannelPopupWindow w2 = new ChannelPopupWindow(a, "区域", new String[] { "东区", "西区" }, 1, listener);
		w2.showAtLocation(a.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Cancel dismisses w2 without calling the listener, so got stays empty.
		w2.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(w2.isShowing());
		assertTrue(got.isEmpty());
	}
}

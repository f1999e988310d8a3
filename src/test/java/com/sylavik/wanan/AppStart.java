/*
 * Boots the stub server, builds the activity the manifest marks as the launcher under Robolectric,
 * and asks the server directly for the lists the home tab loads. It then runs the main looper
 * until the news list, goods grid, area grid and banner dots match those answers in size. Next it
 * walks the window's view tree, printing and collecting each shown text as an "id: text" line, and
 * asserts that the server's titles and names are among them. ask gives the expected data and print
 * gives what is on screen; both need the server started first.
 */
package com.sylavik.wanan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start of the app: `mvn -q test -Dtest=AppStart`. Starts the server stand-in, launches the manifest's
 * launcher Activity under Robolectric, prints each visible TextView/Button text with its view id, and fails
 * unless the home tab shows what the server sent (the banner, the menu, headlines, hot goods, the areas).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started before the activity is built, so any request the activity sends during setup
		// gets an answer; ask below needs it as well.
		TestUtil.startServer();
		// The launch intent comes from the package manager, so the activity under test is
		// whichever one the manifest declares as launcher, not a class named here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so its layout is
		// attached and isShown can be true below.
		Activity a = Robolectric.buildActivity(launcher, launch).setup().get();

		// The same endpoints and form fields the home tab uses, read without the app's code, give
		// the expected counts and texts.
		JSONArray ads = ask("app/ad/getAds.do", "flag=index_top&isGroup=0");
		JSONArray goods = ask("app/promotions/getSpecialActiv.do", "flag=rxtj&page=1&pageSize=4");
		JSONArray news = ask("app/article/getTodayHeadLineInfo.do", "page=1&pageSize=3&flag=jrtt");
		JSONArray areas = ask("app/area/getAreaByFlag.do", "flag=360828");
		final AdapterView<?> newsList = (AdapterView<?>) a.findViewById(R.id.listview);
		final AdapterView<?> goodsGrid = (AdapterView<?>) a.findViewById(R.id.panic_gridview);
		final AdapterView<?> areaGrid = (AdapterView<?>) a.findViewById(R.id.gridview_area);
		final LinearLayout dots = (LinearLayout) a.findViewById(R.id.lin_dot);
		// The area grid must hold one entry more than the server's list, so 5 areas give a count
		// of 6; the dot row must have exactly one dot per ad.
		TestUtil.waitFor(() -> newsList.getCount() == news.length() && goodsGrid.getCount() == goods.length()
				&& areaGrid.getCount() == areas.length() + 1 && dots.getChildCount() == ads.length());
		// Runs main-looper tasks posted up to 100 ms ahead, so work queued after the adapters fill
		// runs before the screen is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		System.out.println("== " + launcher.getSimpleName() + ": what the screen shows ==");
		List<String> shown = new ArrayList<String>();
		// Starting at the decor view also takes in the title bar and tab buttons, not only the
		// content area.
		print(a.getWindow().getDecorView(), shown);

		assertTrue(ads.length() > 0 && news.length() > 0 && goods.length() > 0);
		// The menu grid count is a fixed 8 and is not taken from any server answer.
		assertEquals(8, ((AdapterView<?>) a.findViewById(R.id.gridview_menu)).getCount());
		// Each check is an exact "id: text" string, so both the resource entry name and the text
		// must match.
		assertTrue(shown.contains("tv_title: 智慧万安") && shown.contains("txt_name: 美食") && shown.contains("txt_name: 头条"));
		assertEquals(ads.length(), dots.getChildCount());
		assertTrue(((android.support.v4.view.ViewPager) a.findViewById(R.id.auto_pager)).getAdapter() != null);
		for (int i = 0; i < news.length(); i++) {
			assertTrue(shown.contains("tv_title: " + news.getJSONObject(i).getString("title")));
		}
		for (int i = 0; i < goods.length(); i++) {
			assertTrue(shown.contains("tv_name: " + goods.getJSONObject(i).getString("goodsName")));
		}
		// isShown needs the buttons and all their ancestors to be visible.
		assertTrue(a.findViewById(R.id.btn_menu1).isShown() && a.findViewById(R.id.btn_menu3).isShown());
	}

	/** Prints and collects "id: text" for every shown TextView (Buttons and RadioButtons are TextViews). */
	private static void print(View v, List<String> shown) {
		// isShown is false when this view or any ancestor is hidden, so a hidden subtree is
		// skipped whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Views without an id get "(no id)"; the others get their resource entry name, such as
			// "tv_title".
			String id = v.getId() == View.NO_ID ? "(no id)" : v.getResources().getResourceEntryName(v.getId());
			String line = id + ": " + ((TextView) v).getText();
			shown.add(line);
			System.out.println(line);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), shown);
			}
		}
	}

	/** Asks the stand-in directly (no proxy) what it answers the home tab's call; its "data" list. */
	private static JSONArray ask(String path, String form) throws Exception {
		// The port comes from the http.proxyPort property, 8503 if unset; Proxy.NO_PROXY keeps
		// this connection off any proxy that property configures.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("http.proxyPort", 8503)
				+ "/wisdomWanan/" + path).openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Loops until read returns -1. Decoding only once all bytes are in keeps multibyte UTF-8
		// characters that span two buffers intact.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		// Only the "data" array is returned; an answer without one throws JSONException.
		return new JSONObject(body.toString("UTF-8")).getJSONArray("data");
	}
}

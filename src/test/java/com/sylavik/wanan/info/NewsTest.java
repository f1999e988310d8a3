/*
 * Drives the news screens under Robolectric: article lists with class tabs, paging and search, the
 * headline list, article comments with login and publishing, the news hub, and the company info
 * lists. The static helpers find the shared list and tab strip by id, click rows, read row text
 * and replay the pull-up gesture. Each test reads the screen that a row click or button opened
 * from the next started intent. Every check on loaded data waits behind TestUtil.waitFor first.
 */
package com.sylavik.wanan.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.HotInfoCommentActivity;
import com.sylavik.wanan.activity.HotInfoDetailActivity;
import com.sylavik.wanan.activity.HotInfoListActivity;
import com.sylavik.wanan.activity.LoginRegActivity;
import com.sylavik.wanan.activity.SearchListActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.activitynew.CompanyDetailActivity;
import com.sylavik.wanan.activitynew.InfoListActivity;
import com.sylavik.wanan.activitynew.NewsTopActivity;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.BaseInfoBean;
import com.sylavik.wanan.bean.NewMenuBean;
import com.sylavik.wanan.search.HotInfoSearchManager;
import com.sylavik.wanan.search.InfoListSearchManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.NewsApi;

/** Headlines and news, article comments, the news hub, the info lists. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Runs before each test, so every test here starts after TestUtil.startServer has been called
	 * and none calls it itself.
	 */
	@Before
	public void setUp() {
		TestUtil.startServer();
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call yields the
	 * next screen started and null once none is left; calling it twice for one click would lose an
	 * intent.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/**
	 * Passes a null view and reuses the position as the row id, so the item-click listener runs
	 * without a laid-out row; a listener that read the clicked view would get null.
	 */
	static void click(ListView lv, int position) {
		lv.performItemClick(null, position, position);
	}

	/**
	 * Asks the adapter for a fresh row view with no recycled view, so any position can be read
	 * whether or not the list has been laid out; the cast assumes the id names a TextView in that
	 * row.
	 */
	static String rowText(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** Pulls the list up past its end, as the user asks for the next page. */
	static void pullUp(Activity a) {
		// Takes swipe_container's first child as the scrolling view and scrolls it far down, so
		// the drag that follows starts at the end of the content and reads as a pull past it.
		View swipe = a.findViewById(R.id.swipe_container);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) swipe).getChildAt(0);
		scroll.scrollTo(0, 100000);
		// All four events share down time t and are spaced 10 ms apart: down at y 600, moves to
		// 580 and then 200, up at 200, all at x 100, which is an upward drag of 400 pixels.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 600, 580, 200, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
			swipe.dispatchTouchEvent(e);
			// Hands each event back to the MotionEvent pool once it has been dispatched, since
			// obtain took it from there.
			e.recycle();
		}
	}

	/** The tab views of the strip. */
	static ViewGroup tabs(Activity a) {
		return (ViewGroup) a.findViewById(R.id.hsv_content);
	}

	/** Runs the search the search button opened, with a keyword, and returns its result list. */
	static ListView search(Intent started, String keyword) {
		// Adds the keyword to the very intent the search button started, so the search screen
		// keeps the manager class and type the list put there.
		started.putExtra("keyword", keyword);
		SearchListActivity s = Robolectric.buildActivity(SearchListActivity.class, started).setup().get();
		ListView lv = list(s);
		// Returns only once at least one result row has arrived, so it suits keywords that match
		// something.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	/**
	 * Follows the waxw list through a first page of 10 rows, three class tabs with the strip
	 * shown, two load-more pulls, a local row and a web-link row, a tab switch and a search.
	 */
	@Test
	public void newsListTabsPagesOpensAndSearch() {
		Intent in = new Intent().putExtra("title", "万安新闻").putExtra("flag", "waxw");
		HotInfoListActivity a = Robolectric.buildActivity(HotInfoListActivity.class, in).setup().get();
		ListView lv = list(a);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals("万安新闻", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(3, tabs(a).getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_menu).getVisibility());
		assertEquals("时政要闻", ((TextView) tabs(a).getChildAt(0).findViewById(R.id.tv_menu)).getText().toString());

		// load-more brings the rest of the class, then says there is no more
		pullUp(a);
		// The first pull adds 2 rows, taking 10 to 12; the second pull finds none, so the toast
		// shows and the count stays at 12.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 12);
		pullUp(a);
		TestUtil.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, lv.getAdapter().getCount());

		// a local article opens its detail
		click(lv, 0);
		Intent detail = next(a);
		assertEquals(HotInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first row is a local article, and its id travels to the detail screen as a string
		// extra.
		assertEquals("101", detail.getStringExtra("id"));

		// the second tab: its own articles; a web-link article opens the web page screen
		tabs(a).getChildAt(1).performClick();
		// The exact count of 2 checks that the second tab replaces the rows instead of appending
		// to the 12 already shown.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 2);
		click(lv, 1);
		Intent web = next(a);
		assertEquals(SingleWebviewActivity.class.getName(), web.getComponent().getClassName());
		// A web-link row is handed over as an AdsBean in extra adb, carrying the link and a fixed
		// title instead of an article id.
		AdsBean adb = (AdsBean) web.getSerializableExtra("adb");
		assertEquals("http://203.0.113.1/wisdomWanan/page/water.html", adb.url);
		assertEquals("新闻详情", adb.title);

		// search within the current class
		a.findViewById(R.id.btn_right).performClick();
		Intent s = next(a);
		// The search screen is told which manager to build by its class name in extra bean; extra
		// type holds 12 here, the class of the tab now selected.
		assertEquals(HotInfoSearchManager.class.getName(), s.getStringExtra("bean"));
		assertEquals("12", s.getStringExtra("type"));
		ListView found = search(s, "公交");
		assertEquals(1, found.getAdapter().getCount());
	}

	/**
	 * With flag zwgk the single article loads straight away and rel_menu is hidden; with flag none
	 * nothing is listed and only the toast is checked.
	 */
	@Test
	public void classCountsDecideTheStrip() {
		// one class: no strip, its articles load at once
		HotInfoListActivity one = Robolectric.buildActivity(HotInfoListActivity.class,
				new Intent().putExtra("title", "政务公开").putExtra("flag", "zwgk")).setup().get();
		TestUtil.waitFor(() -> list(one).getAdapter().getCount() == 1);
		assertEquals(View.GONE, one.findViewById(R.id.rel_menu).getVisibility());
		// no class: a toast and no list
		Robolectric.buildActivity(HotInfoListActivity.class,
				new Intent().putExtra("title", "无栏目").putExtra("flag", "none")).setup();
		TestUtil.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void headlines() {
		// Headlines use flag NONE; this list hides both the search button and the tab strip, yet
		// its rows still open the detail screen.
		HotInfoListActivity a = Robolectric.buildActivity(HotInfoListActivity.class,
				new Intent().putExtra("title", "今日头条").putExtra("flag", "NONE")).setup().get();
		ListView lv = list(a);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.btn_right).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rel_menu).getVisibility());
		click(lv, 0);
		assertEquals(HotInfoDetailActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void commentsListAndPublish() {
		// The comment screen takes a BaseInfoBean in extra bib, and its title and creator fill the
		// header.
		BaseInfoBean bib = new BaseInfoBean();
		bib.id = "102";
		bib.title = "万安县召开经济工作会议";
		bib.create_time = "2016-03-27 09:00:00";
		bib.creator = "县融媒体中心";
		Intent in = new Intent().putExtra("bib", bib);
		HotInfoCommentActivity a = Robolectric.buildActivity(HotInfoCommentActivity.class, in).setup().get();
		assertEquals("万安县召开经济工作会议", ((TextView) a.findViewById(R.id.tv_detail_title)).getText().toString());
		assertEquals("县融媒体中心", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		EditText et = (EditText) a.findViewById(R.id.et_send);

		// not logged in: the login screen
		et.setText("好消息");
		// Sending while logged out shows a toast and starts the login screen; this is checked
		// before TestUtil.login is called.
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginRegActivity.class.getName(), next(a).getComponent().getClassName());

		// The logged-in user's phone number is what later shows as the comment's author name.
		server.StubServer.User u = TestUtil.login(a);
		// The empty send is refused before the server count is read, so the later +1 can only come
		// from the one real send.
		et.setText("");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// NewsApi.commentsOf reads the comments the server holds for article 102, so the check
		// measures the publish on the server itself.
		int before = NewsApi.commentsOf("102").size();
		et.setText("好消息");
		a.findViewById(R.id.btn_send).performClick();
		TestUtil.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send also clears the input field.
		assertEquals("", et.getText().toString());
		assertEquals(before + 1, NewsApi.commentsOf("102").size());

		// the comment shows, newest first, when the comments are opened again
		HotInfoCommentActivity again = Robolectric.buildActivity(HotInfoCommentActivity.class, in).setup().get();
		ListView lv = list(again);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == before + 1);
		assertEquals("好消息", rowText(lv, 0, R.id.tv_content));
		assertEquals(u.phone, rowText(lv, 0, R.id.tv_name));
	}

	@Test
	public void newsHub() {
		NewsTopActivity a = Robolectric.buildActivity(NewsTopActivity.class).setup().get();
		assertEquals("咨询服务", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.click_grid);
		// The grid and the page dots are awaited together, 4 cells and at least one dot, before
		// their visibility and the count of 2 dots are checked.
		TestUtil.waitFor(() -> grid.getAdapter().getCount() == 4 && ((ViewGroup) a.findViewById(R.id.lin_dot)).getChildCount() > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_dot).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.auto_pager).getVisibility());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.lin_dot)).getChildCount());

		// The news shortcut opens the same list as the first test, flag waxw with its title.
		a.findViewById(R.id.click_news).performClick();
		Intent news = next(a);
		assertEquals(HotInfoListActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("waxw", news.getStringExtra("flag"));
		assertEquals("万安新闻", news.getStringExtra("title"));

		// a category of the grid opens its news list
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals("便民信息", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
		cell.findViewById(R.id.ll).performClick();
		Intent cat = next(a);
		assertEquals("bmxx", cat.getStringExtra("flag"));
		assertEquals("便民信息", cat.getStringExtra("title"));
	}

	/**
	 * Wraps the screen title and the flag in a NewMenuBean under extra bean and sets needArea to
	 * true, for every info list this test opens.
	 */
	static InfoListActivity infoList(String name, String flag) {
		NewMenuBean bean = new NewMenuBean();
		bean.name = name;
		bean.flag = flag;
		return Robolectric.buildActivity(InfoListActivity.class, new Intent().putExtra("bean", bean).putExtra("needArea", true))
				.setup().get();
	}

	@Test
	public void infoListsTabsRowsAndSearch() {
		InfoListActivity a = infoList("旅游景点", "company.lvyou");
		ListView lv = list(a);
		// Waits for both the 3 tabs and the first rows before checking, and the banner stays
		// hidden for this list.
		TestUtil.waitFor(() -> tabs(a).getChildCount() == 3 && lv.getAdapter().getCount() > 0);
		assertEquals("旅游景点", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.auto_pager).getVisibility());
		// spots open the company detail as a spot
		click(lv, 0);
		Intent spot = next(a);
		assertEquals(CompanyDetailActivity.class.getName(), spot.getComponent().getClassName());
		assertEquals(2, spot.getIntExtra("flag", 0));
		// travel agencies as an agency
		tabs(a).getChildAt(1).performClick();
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 0);
		// Second-tab rows show the phone number behind its label prefix.
		assertTrue(rowText(lv, 0, R.id.tv_tel).startsWith("电话："));
		click(lv, 0);
		assertEquals(1, next(a).getIntExtra("flag", 0));
		a.findViewById(R.id.btn_right).performClick();
		Intent s = next(a);
		assertEquals(InfoListSearchManager.class.getName(), s.getStringExtra("bean"));
		// The search keeps the manager class in bean and puts the second tab's flag,
		// lvyou.lvxings, in type.
		assertEquals("lvyou.lvxings", s.getStringExtra("type"));

		// 住: the banner and the shops of its classes
		InfoListActivity zhu = infoList("住", "company.zhu");
		ListView zl = list(zhu);
		// With flag company.zhu the list has 2 tabs and shows the banner; its first row opens by
		// id 452 and has no flag extra at all, unlike the tour rows.
		TestUtil.waitFor(() -> tabs(zhu).getChildCount() == 2 && zl.getAdapter().getCount() > 0
				&& zhu.findViewById(R.id.auto_pager).getVisibility() == View.VISIBLE);
		assertEquals("五云大酒店", rowText(zl, 0, R.id.tv_name));
		click(zl, 0);
		Intent shop = next(zhu);
		assertEquals("452", shop.getStringExtra("id"));
		assertEquals(false, shop.hasExtra("flag"));
		zhu.findViewById(R.id.btn_right).performClick();
		// The search screen started by the button is run directly from the next started intent.
		ListView found = search(next(zhu), "五云");
		assertEquals("五云大酒店", rowText(found, 0, R.id.tv_name));

		// catering classes mark the company as bookable
		InfoListActivity food = infoList("餐饮", "chi.canying");
		TestUtil.waitFor(() -> list(food).getAdapter().getCount() > 0);
		click(list(food), 0);
		// For flag chi.canying the opened company gets boolean extra book set to true, where a
		// missing extra would read as false.
		assertTrue(next(food).getBooleanExtra("book", false));
	}
}

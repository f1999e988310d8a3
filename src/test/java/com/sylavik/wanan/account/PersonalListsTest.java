/*
 * Robolectric tests for the message list and detail, the collections screen with its tabs and
 * delete mode, the tools grid, the web page screen and the share dialogs. pull sends real touch
 * events through the swipe container to refresh or load more. collect stores items with collect.do
 * through the app's own HTTP client, so they carry the logged-in ticket. Each test then reads
 * adapters and views, follows started intents through the shadow activity, and checks server state
 * through InfoApi. Share tests read the share log that UMSocialService records, which is cleared
 * first because it persists between tests.
 */
package com.sylavik.wanan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.HotInfoDetailActivity;
import com.sylavik.wanan.activity.MyCollectActivity;
import com.sylavik.wanan.activity.MyMessageActivity;
import com.sylavik.wanan.activity.MyMessageDetailActivity;
import com.sylavik.wanan.activity.ShopHolderActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.activity.ToolsListActivity;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.ToolsBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.umshare.ShareAlertDialog;
import com.sylavik.wanan.umshare.UMShareHelper;
import com.squareup.okhttp.Request;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.InfoApi;
import server.StubServer;

/** Messages, collections, tools, the web page screen, share. */
@RunWith(RobolectricTestRunner.class)
public class PersonalListsTest {

	@Before
	public void setUp() {
		// Runs before every test, so the server is up before any screen is built.
		TestUtil.startServer();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String started(Activity a) {
		// Takes the next started activity's class name and removes that intent, so repeated calls
		// walk through the launches in order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** A finger drag over the list: down (dy > 0) to refresh, up (dy < 0) past the end to load more. */
	static void pull(Activity a, ListView list, int dy) {
		// The gesture goes to the swipe container, which wraps the list. The list is first
		// scrolled to row 0 for a pull down, or to the last row for a pull up.
		View swipe = a.findViewById(R.id.swipe_container);
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// Example: with a container 800 high, y is 400; dy = -300 gives moves to 370 and then 100,
		// then the finger lifts at 100.
		float x = swipe.getWidth() / 2f, y = swipe.getHeight() / 2f;
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The first move goes only 30 pixels in the drag's direction, before the second move
		// reaches the full distance.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * 30, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Collects as the detail screens do: collect.do with the user's ticket. */
	static void collect(Context ctx, String type, String linkId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("collectType", type);
		p.put("linkId", linkId);
		// A one-element array, because the anonymous callback cannot assign a local variable but
		// can write into this array.
		final String[] answer = { null };
		OkHttpClientManager.getInstance(ctx).postAsyn("http://203.0.113.1/wisdomWanan/app/collection/collect.do",
				new OkHttpClientManager.ResultCallback<String>() {
					public void onError(Request request, Exception e) {
						answer[0] = "error";
					}

					public void onResponse(String response) {
						answer[0] = response;
					}
				}, p);
		// Either callback makes answer non-null; an error gives "error", which fails the success
		// check below.
		TestUtil.waitFor(() -> answer[0] != null);
		assertTrue(answer[0].contains("收藏成功"));
	}

	@Test
	public void messagesPageAndOpen() {
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		assertEquals("我的消息", text(a.getWindow().getDecorView(), R.id.tv_title));
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The first page holds 10 messages.
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 10);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("年中感恩回馈", text(row, R.id.tv_title));
		assertEquals("2016-05-12 10:00:00", text(row, R.id.tv_time));
		// One load-more adds the 2 remaining messages (10 to 12); a second finds no more, shows
		// the toast and keeps 12.
		pull(a, list, -300);
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 12);
		pull(a, list, -300);
		TestUtil.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getAdapter().getCount());
		// Refresh reloads page one, so the count drops back to 10 rather than keeping the 12
		// already loaded.
		pull(a, list, 300);
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 10);

		// Row 1 must open the detail with id "6011", and the detail screen then loads that
		// message's text.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MyMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6011", detail.getStringExtra("id"));
		MyMessageDetailActivity d = Robolectric.buildActivity(MyMessageDetailActivity.class, detail).setup().get();
		TestUtil.waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_content).length() > 0);
		assertEquals("社区便民服务上线：详情请关注智慧万安客户端（消息6011）。", text(d.getWindow().getDecorView(), R.id.tv_content));
	}

	@Test
	public void collectionsByTabAndOpen() {
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		StubServer.User u = TestUtil.login(ctx);
		// One item per type: "20" shows on the goods tab, "60" on the shop tab and "10" on the
		// info tab, as the tab checks below confirm.
		collect(ctx, "20", "5113");
		collect(ctx, "60", "301");
		collect(ctx, "10", "101");
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		assertEquals("我的收藏", text(a.getWindow().getDecorView(), R.id.tv_title));
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.hsv_content);
		assertEquals("商品", text(tabs.getChildAt(0), R.id.tv_menu));
		assertEquals("店铺", text(tabs.getChildAt(1), R.id.tv_menu));
		assertEquals("资讯", text(tabs.getChildAt(2), R.id.tv_menu));
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The first tab loads when the screen opens, so only the goods item is listed.
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("万安板鸭", text(row, R.id.tv_name1));
		assertEquals("￥38.00", text(row, R.id.tv_price));
		list.performItemClick(null, 0, 0);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(CommodityDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("5113", goods.getStringExtra("id"));

		tabs.getChildAt(1).performClick();
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 1
				&& "万安老火锅".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_name2)));
		assertEquals("芙蓉镇五云路18号", text(list.getAdapter().getView(0, null, list), R.id.tv_address));
		list.performItemClick(null, 0, 0);
		assertEquals(ShopHolderActivity.class.getName(), started(a));

		tabs.getChildAt(2).performClick();
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 1
				&& "县委常委会召开扩大会议".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_name3)));
		// The shown time must equal createTime of the server's third collection, which is the info
		// item collected third.
		assertEquals(InfoApi.collections(u.id).get(2).createTime, text(list.getAdapter().getView(0, null, list), R.id.tv_time));
		list.performItemClick(null, 0, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(HotInfoDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("101", article.getStringExtra("id"));
	}

	@Test
	public void collectionsEditAndDelete() {
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		StubServer.User u = TestUtil.login(ctx);
		collect(ctx, "20", "5113");
		collect(ctx, "20", "5114");
		collect(ctx, "60", "301");
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Two goods appear and the shop collected in between does not, so the tab filters by type.
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 2);
		TextView edit = (TextView) a.findViewById(R.id.btn_right2);
		assertEquals("编辑", edit.getText().toString());
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_bottom_p).getVisibility());
		a.findViewById(R.id.btn_delete).performClick();
		assertEquals("请选择删除项", ShadowToast.getTextOfLatestToast());

		// the newest first: tick the first row (井冈山笋干) and delete it
		View row = list.getAdapter().getView(0, null, list);
		// 5114 was collected after 5113, so it is row 0.
		assertEquals("井冈山笋干", text(row, R.id.tv_name1));
		row.findViewById(R.id.btn_box).performClick();
		// tv_count shows how many rows are ticked, 1 here.
		assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_count));
		a.findViewById(R.id.btn_delete).performClick();
		TestUtil.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
		assertEquals("万安板鸭", text(list.getAdapter().getView(0, null, list), R.id.tv_name1));
		// On the server 2 remain: the other goods item and the shop.
		assertEquals(2, InfoApi.collections(u.id).size());

		// select all, delete: the goods are gone, the shop stays
		((CheckBox) a.findViewById(R.id.rel_bottom_p).findViewById(R.id.btn_box)).setChecked(true);
		a.findViewById(R.id.btn_delete).performClick();
		// An empty result shows the no-data toast.
		TestUtil.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(1, InfoApi.collections(u.id).size());
		assertEquals("60", InfoApi.collections(u.id).get(0).collectType);
	}

	@Test
	public void toolsOpenTheirPage() {
		ToolsListActivity a = Robolectric.buildActivity(ToolsListActivity.class).setup().get();
		assertEquals("便民工具", text(a.getWindow().getDecorView(), R.id.tv_title));
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		TestUtil.waitFor(() -> grid.getAdapter().getCount() > 0);
		int at = -1;
		// at stays -1 if no tool has that name, and the getView below would then fail; otherwise
		// it keeps the last match.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ToolsBean t = (ToolsBean) grid.getAdapter().getItem(i);
			if ("天气".equals(t.name)) {
				at = i;
			}
		}
		assertEquals("天气", text(grid.getAdapter().getView(at, null, grid), R.id.tv_name));
		grid.performItemClick(null, at, at);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleWebviewActivity.class.getName(), web.getComponent().getClassName());
		AdsBean adb = (AdsBean) web.getExtras().getSerializable("adb");
		assertEquals("天气", adb.title);
		assertEquals("http://m.weather.com.cn/", adb.url);
	}

	@Test
	public void webPageLoadsUrlOrHtmlWithTheTicket() {
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		StubServer.User u = TestUtil.login(ctx);
		AdsBean adb = new AdsBean();
		adb.url = "http://203.0.113.1/wisdomWanan/app/msg/msgList.do";
		adb.title = "站内消息";
		SingleWebviewActivity a = Robolectric.buildActivity(SingleWebviewActivity.class,
				new Intent().putExtra("adb", adb)).setup().get();
		assertEquals("站内消息", text(a.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(adb.url, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		// The ticket cookie is set for the server's base URL, so requests the page makes carry the
		// user's ticket.
		assertTrue(CookieManager.getInstance().getCookie("http://203.0.113.1/wisdomWanan/").contains("ticket=" + u.ticket));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		AdsBean html = new AdsBean();
		html.title = "公告";
		html.html_content = "<p>停水通知</p>";
		SingleWebviewActivity b = Robolectric.buildActivity(SingleWebviewActivity.class,
				new Intent().putExtra("adb", html)).setup().get();
		// With no url, html_content is loaded through loadDataWithBaseURL and passed through
		// unchanged.
		assertEquals("<p>停水通知</p>", shadowOf((WebView) b.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void shareThroughEachButton() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The share log is static, so it is cleared so that earlier tests leave no entries.
		UMSocialService.clearShares();
		String url = "http://203.0.113.1/wisdomWanan/app/share.html", content = "智慧万安，生活更便利", img = "http://203.0.113.1/wisdomWanan/upload/share.png";
		ShareAlertDialog d = new ShareAlertDialog(a);
		d.setShareContent(url, content, img);
		d.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("分享", text(shown.getWindow().getDecorView(), R.id.tv_title));
		// Five buttons clicked in this order give five log entries in the same order.
		int[] buttons = { R.id.share_to_wechat, R.id.share_to_wxhy, R.id.share_to_qq, R.id.share_to_qq_zone, R.id.share_to_sina };
		for (int id : buttons) {
			shown.findViewById(id).performClick();
		}
		List<UMSocialService.Share> s = UMSocialService.getShares();
		assertEquals(5, s.size());
		// The first two entries use the content as title; the first also uses it as text, the
		// second uses the URL as text.
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, s.get(0).platform);
		assertEquals(content, s.get(0).text);
		assertEquals(content, s.get(0).title);
		assertEquals(SHARE_MEDIA.WEIXIN, s.get(1).platform);
		assertEquals(url, s.get(1).text);
		assertEquals(content, s.get(1).title);
		SHARE_MEDIA[] others = { SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };
		for (int i = 0; i < 5; i++) {
			if (i >= 2) {
				assertEquals(others[i - 2], s.get(i).platform);
				assertEquals(content, s.get(i).text);
			}
			assertEquals(url, s.get(i).url);
			assertEquals(img, s.get(i).image.url);
		}
		// This button starts an SMS intent instead of logging a share, so the log stays at 5.
		shown.findViewById(R.id.share_to_txl).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body is the content, CRLF, then the URL.
		assertEquals(content + "\r\n" + url, sms.getStringExtra("sms_body"));
		assertEquals(5, UMSocialService.getShares().size());

		// the grid popup: seven platforms, a tap shares the text with the download link
		UMShareHelper h = new UMShareHelper(a, a.getWindow().getDecorView());
		h.setShareContent(content);
		h.setShareURL(url);
		// Shows the grid popup; its seven items are read from the content view of the latest
		// popup.
		h.showGridUI(480, 400);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.umshare_grid);
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals("新浪微博", text(grid.getAdapter().getView(0, null, grid), R.id.sharegird_tv));
		// Tapping item 0 logs a sixth share, with the text built as content plus the download
		// label plus the URL, and closes the popup.
		grid.performItemClick(null, 0, 0);
		UMSocialService.Share sina = UMSocialService.getShares().get(5);
		assertEquals(SHARE_MEDIA.SINA, sina.platform);
		assertEquals(content + " 下载地址：" + url, sina.text);
		assertFalse(pop.isShowing());
	}
}

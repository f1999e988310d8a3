/*
 * Drives the article, recruitment and about-us screens with Robolectric against the test server,
 * and checks PayResult's parsing on its own. The open helper builds each screen with an optional
 * id extra. The tests then wait with TestUtil.waitFor until the server's answer fills a view, and
 * assert on texts, web content, toasts and started intents. The article test checks the collect
 * state in two places: on screen through the right button's icon, and on the server through
 * InfoApi.
 */
package com.sylavik.wanan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.AboutUsActivity;
import com.sylavik.wanan.activity.HotInfoCommentActivity;
import com.sylavik.wanan.activity.HotInfoDetailActivity;
import com.sylavik.wanan.activity.JobDetailActivity;
import com.sylavik.wanan.activity.WorkhisEditAllActivity;
import com.sylavik.wanan.ali.PayResult;
import com.sylavik.wanan.bean.BaseInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.InfoApi;
import server.StubServer;

/** The article, recruitment and about-us screens the main screen reaches; PayResult. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	@Before
	public void setUp() {
		TestUtil.startServer();
	}

	/**
	 * A null id leaves the intent without an "id" extra, which is how the about-us screen is
	 * opened. setup() takes the screen through create, start and resume before it is returned.
	 */
	private static <T extends Activity> T open(Class<T> c, String id) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), c);
		if (id != null) {
			in.putExtra("id", id);
		}
		return Robolectric.buildActivity(c, in).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource the right button's image was created from, so the tests can
	 * tell the collected icon from the uncollected one.
	 */
	private static int icon(Activity a) {
		return shadowOf(((ImageButton) a.findViewById(R.id.btn_right)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void articleShowsCollectsTogglesAndOpensComments() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a start of an undeclared screen fails
		StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		HotInfoDetailActivity a = open(HotInfoDetailActivity.class, "1301");
		// The title stays empty until the article arrives, so a non-empty title marks the load as
		// done.
		TestUtil.waitFor(() -> text(a, R.id.tv_detail_title).length() > 0);
		assertEquals("万安县首届农民丰收节开幕", text(a, R.id.tv_detail_title));
		assertEquals("万安县融媒体中心", text(a, R.id.tv_name));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("群众热情高涨"));
		assertEquals(R.drawable.classify29, icon(a));

		// The first click collects the article: the icon switches and the server records it for
		// this user. The second click undoes both, so the user ends with no collections.
		a.findViewById(R.id.btn_right).performClick();
		TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.classify82_2, icon(a));
		assertTrue(InfoApi.isCollected(u, "10", "1301"));
		a.findViewById(R.id.btn_right).performClick();
		TestUtil.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.classify29, icon(a));
		assertTrue(InfoApi.collections(u.id).isEmpty());

		// The comments screen gets the whole article as a serializable extra under "bib", not only
		// its id.
		a.findViewById(R.id.tv_comment).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(HotInfoCommentActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1301", ((BaseInfoBean) in.getExtras().getSerializable("bib")).id);

		// An id the server does not know gives a toast and leaves the title empty.
		HotInfoDetailActivity unknown = open(HotInfoDetailActivity.class, "1999");
		TestUtil.waitFor(() -> "该资讯不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(unknown, R.id.tv_detail_title));
	}

	@Test
	public void recruitmentShowsAndApplyOpensTheResumeForm() {
		TestUtil.login(RuntimeEnvironment.getApplication());
		JobDetailActivity a = open(JobDetailActivity.class, "901");
		TestUtil.waitFor(() -> text(a, R.id.tv_name).length() > 0);
		assertEquals("厨师", text(a, R.id.tv_name));
		assertEquals("赣江鱼馆", text(a, R.id.tv_comname));
		assertEquals("学历：中专", text(a, R.id.tv_education));
		assertEquals("电话：0796-5700001", text(a, R.id.tv_phone));
		a.findViewById(R.id.btn_add).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(WorkhisEditAllActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("901", in.getStringExtra("id"));
	}

	@Test
	public void aboutUsShowsTheBaseInfo() {
		AboutUsActivity a = open(AboutUsActivity.class, null);
		TestUtil.waitFor(() -> text(a, R.id.tv_phone).length() > 0);
		assertEquals("0796-5701000", text(a, R.id.tv_phone));
		assertEquals("智慧万安", text(a, R.id.tv_wx));
		assertEquals("@智慧万安", text(a, R.id.tv_wb));
		assertEquals("Copyright © 2016 智慧万安 版权所有", text(a, R.id.tv_copyright));
	}

	@Test
	public void payResultSplitsTheAnswer() {
		// Each value sits between braces. getResult keeps the inner quotes and semicolons, so only
		// the outer braces are stripped from the value.
		PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={partner=\"1\";success=\"true\"}");
		assertEquals("9000", r.getResultStatus());
		assertEquals("partner=\"1\";success=\"true\"", r.getResult());
	}
}

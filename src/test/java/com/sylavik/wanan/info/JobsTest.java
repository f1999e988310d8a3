/*
 * Drives the houses list, the jobs board, the three-page resume editor, the job-wanted publishing
 * form and the apply form with Robolectric, and checks each against what the test server stores.
 * The forms are filled through shared helpers. expect clicks submit and checks the validation
 * toast, pick waits for a wheel picker and accepts its first choice, date sets a date dialog, and
 * layout measures the window so list rows exist. fillForm and fillWanted walk the validations in
 * the exact order the forms check them, so a change to that order breaks these helpers for several
 * tests.
 */
package com.sylavik.wanan.info;

import static com.sylavik.wanan.info.NewsTest.click;
import static com.sylavik.wanan.info.NewsTest.list;
import static com.sylavik.wanan.info.NewsTest.next;
import static com.sylavik.wanan.info.NewsTest.rowText;
import static com.sylavik.wanan.info.NewsTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.HouseInfoDetailActivity;
import com.sylavik.wanan.activity.HouseInfoListActivity;
import com.sylavik.wanan.activity.JobDetailActivity;
import com.sylavik.wanan.activity.JobWantDetailActivity;
import com.sylavik.wanan.activity.LoginRegActivity;
import com.sylavik.wanan.activity.MyResumeEditActivity;
import com.sylavik.wanan.activity.WorkListActivity;
import com.sylavik.wanan.activity.WorkWantSubmitActivity;
import com.sylavik.wanan.activity.WorkhisEditAllActivity;
import com.sylavik.wanan.search.HouseInfoSearchManager;
import com.sylavik.wanan.search.WorkWantSearchManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import server.JobsApi;

/** Houses, the jobs board, my resume, publishing a job-wanted post, applying to a job. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	@Before
	public void setUp() {
		TestUtil.startServer();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Does what opens a wheel picker, waits for it and takes its first choice. */
	static void pick(Runnable open) {
		// Remembering the previous popup lets the wait tell a newly opened picker from the one
		// still reported as the latest.
		PopupWindow before = popup();
		open.run();
		TestUtil.waitFor(() -> popup() != null && popup() != before && popup().isShowing());
		// Submit accepts whatever the wheel shows first, so every picked value is the first choice
		// of its list.
		popup().getContentView().findViewById(R.id.submit).performClick();
	}

	/**
	 * month is zero-based, as DatePickerDialog takes it: 1990, 4, 20 shows as 1990-05-20.
	 */
	static void date(View v, int year, int month, int day) {
		v.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks queued on the main looper, so the chosen date is on the view when this
		// returns.
		ShadowLooper.idleMainLooper();
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the form's submit, then expects the toast. */
	static void expect(Activity a, String toast) {
		a.findViewById(R.id.btn_right2).performClick();
		// Only the latest toast is read, so a submit that raised no new toast would be compared
		// against an earlier one.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The address chain: province, city, county. */
	static void area(Activity a, int id) {
		pick(() -> a.findViewById(id).performClick());
		// Once the province is submitted, the city picker and then the county picker open by
		// themselves. These picks therefore pass an empty action and only wait.
		pick(() -> {});
		pick(() -> {});
	}

	/** Fills the one-page form field by field, checking each check's toast in its order. */
	static void fillForm(Activity a) {
		expect(a, "请输入姓名");
		text(a, R.id.et_name, "张三");
		expect(a, "请选择性别");
		pick(() -> a.findViewById(R.id.btn_sex).performClick());
		assertEquals("女", shown(a, R.id.btn_sex));
		expect(a, "请输入手机号");
		// A five-digit number passes the empty check but fails the format check; the eleven-digit
		// one passes both.
		text(a, R.id.et_phone, "12345");
		expect(a, "手机号格式错误");
		text(a, R.id.et_phone, "13912345678");
		expect(a, "请选择出生年月");
		date(a.findViewById(R.id.btn_birth), 1990, 4, 20);
		assertEquals("1990-05-20", shown(a, R.id.btn_birth));
		expect(a, "请选择现居住地");
		area(a, R.id.btn_address);
		expect(a, "请选择工作年限");
		pick(() -> a.findViewById(R.id.btn_worktime).performClick());
		fillWanted(a);
		expect(a, "请输入工作经验");
		text(a, R.id.et_workex, "三年销售");
		expect(a, "请输入项目经验");
		text(a, R.id.et_proex, "门店管理");
	}

	/** The job-seeking part (page 2 of the wizard) and one work-experience row. */
	static void fillWanted(Activity a) {
		expect(a, "请选择期望地点");
		area(a, R.id.btn_hopeaddress);
		expect(a, "请选择期望工作");
		// the job picker needs an industry: the industry picker comes first, then the job one by itself
		pick(() -> a.findViewById(R.id.btn_hopework).performClick());
		pick(() -> {});
		assertEquals("餐饮服务", shown(a, R.id.btn_hopeindustry));
		assertEquals("厨师", shown(a, R.id.btn_hopework));
		expect(a, "请选择期望薪资");
		pick(() -> a.findViewById(R.id.btn_hopepay).performClick());
		expect(a, "请选择学历");
		pick(() -> a.findViewById(R.id.btn_education).performClick());
		assertEquals("高中", shown(a, R.id.btn_education));
		expect(a, "请输入毕业学校");
		text(a, R.id.et_school, "万安中学");
		expect(a, "请输入专业");
		text(a, R.id.et_professional, "文科");
		expect(a, "请选择毕业时间");
		date(a.findViewById(R.id.btn_graduation), 2008, 6, 1);
		expect(a, "请填写工作经历");
		ListView rows = (ListView) a.findViewById(R.id.listview);
		// ListView creates row views only during layout, so without this getChildAt(0) would
		// return null.
		layout(a);
		View row = rows.getChildAt(0);
		((EditText) row.findViewById(R.id.et_position)).setText("店员");
		((EditText) row.findViewById(R.id.et_comname)).setText("万安超市");
		date(row.findViewById(R.id.btn_jointime), 2009, 0, 1);
		// A row with only a join date still fails the same check; the leave date completes it.
		expect(a, "请填写工作经历");
		date(row.findViewById(R.id.btn_leavetime), 2012, 0, 1);
	}

	static void layout(Activity a) {
		View d = a.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 800);
	}

	@Test
	public void housesTabsDetailAndSearch() throws Exception {
		HouseInfoListActivity a = Robolectric.buildActivity(HouseInfoListActivity.class).setup().get();
		ListView lv = list(a);
		// The tabs and the first tab's two houses both come from the server, so the test waits for
		// both.
		TestUtil.waitFor(() -> tabs(a).getChildCount() == 3 && lv.getAdapter().getCount() == 2);
		assertEquals("房产频道", shown(a, R.id.tv_title));
		click(lv, 1);
		Intent d = next(a);
		assertEquals(HouseInfoDetailActivity.class.getName(), d.getComponent().getClassName());
		assertEquals("802", d.getStringExtra("id"));
		// the detail screen opens the house's page, which the server answers with its description
		HouseInfoDetailActivity detail = Robolectric.buildActivity(HouseInfoDetailActivity.class, d).setup().get();
		WebView page = detail.findViewById(R.id.webview);
		TestUtil.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// Fetches the loaded page directly. The \A delimiter makes next() return the whole body as
		// one token.
		try (Scanner in = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8")) {
			assertTrue(in.useDelimiter("\\A").next().contains("<p>精装修，近学校</p>"));
		}
		// The third tab holds a single house.
		tabs(a).getChildAt(2).performClick();
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 1);
		click(lv, 0);
		assertEquals("804", next(a).getStringExtra("id"));
		a.findViewById(R.id.btn_right).performClick();
		Intent s = next(a);
		// The search screen gets the manager's class name and a type string. Searching for the
		// street name then finds one house.
		assertEquals(HouseInfoSearchManager.class.getName(), s.getStringExtra("bean"));
		assertEquals("43", s.getStringExtra("type"));
		assertEquals(1, NewsTest.search(s, "中山路").getAdapter().getCount());
	}

	@Test
	public void jobsBoardTabsAndOpens() {
		WorkListActivity a = Robolectric.buildActivity(WorkListActivity.class).setup().get();
		ListView lv = list(a);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 3);
		// The add button is hidden on the job listing tab and shown on the job-wanted tab.
		assertEquals(View.GONE, a.findViewById(R.id.btn_add).getVisibility());
		assertEquals("职位：厨师", rowText(lv, 0, R.id.tv_name));
		assertEquals("学历：中专", rowText(lv, 0, R.id.tv_education));
		click(lv, 2);
		Intent job = next(a);
		assertEquals(JobDetailActivity.class.getName(), job.getComponent().getClassName());
		assertEquals("903", job.getStringExtra("id"));

		a.findViewById(R.id.btn_menu2).performClick();
		// Rows from the first tab can still be showing after the switch. The wait holds until the
		// first row's uploader text has the job-wanted form: name, three spaces, sex.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 0 && rowText(lv, 0, R.id.tv_uper).contains("   "));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_add).getVisibility());
		int last = lv.getAdapter().getCount() - 1;
		assertEquals("李师傅   男", rowText(lv, last, R.id.tv_uper));
		click(lv, last);
		Intent want = next(a);
		assertEquals(JobWantDetailActivity.class.getName(), want.getComponent().getClassName());
		assertEquals("951", want.getStringExtra("id"));
		a.findViewById(R.id.btn_right).performClick();
		Intent s = next(a);
		assertEquals(WorkWantSearchManager.class.getName(), s.getStringExtra("bean"));
		assertEquals("求职厨师", rowText(NewsTest.search(s, "厨师"), 0, R.id.tv_name));

		// publishing needs a login
		a.findViewById(R.id.btn_add).performClick();
		assertEquals(LoginRegActivity.class.getName(), next(a).getComponent().getClassName());
		TestUtil.login(a);
		a.findViewById(R.id.btn_add).performClick();
		// Once logged in, publishing is started for a result with request code 1001.
		assertEquals(1001, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void myResumeThreeStepsSavedAndShownAgain() {
		server.StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		MyResumeEditActivity a = Robolectric.buildActivity(MyResumeEditActivity.class).setup().get();
		MyResumeEditActivity w = a;
		// Page one is ready when its title shows. Its submit button reads as a next button until
		// the last page.
		TestUtil.waitFor(() -> shown(w, R.id.tv_title).equals("个人信息"));
		assertEquals("下一步", shown(a, R.id.btn_right2));
		expect(a, "请输入姓名");
		text(a, R.id.et_name, "张三");
		expect(a, "请选择性别");
		pick(() -> w.findViewById(R.id.btn_sex).performClick());
		// The remaining page-one fields are filled without checking every toast; fillForm covers
		// those checks in the other tests.
		text(a, R.id.et_phone, "13912345678");
		date(a.findViewById(R.id.btn_birth), 1990, 4, 20);
		area(a, R.id.btn_address);
		expect(a, "请选择工作年限");
		pick(() -> w.findViewById(R.id.btn_worktime).performClick());
		a.findViewById(R.id.btn_right2).performClick();
		assertEquals("求职信息", shown(a, R.id.tv_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_page2).getVisibility());
		fillWanted(a);
		a.findViewById(R.id.btn_right2).performClick();
		assertEquals("工作经验", shown(a, R.id.tv_title));
		assertEquals("完成", shown(a, R.id.btn_right2));
		// back steps back a page
		a.onBackPressed();
		assertEquals("求职信息", shown(a, R.id.tv_title));
		a.findViewById(R.id.btn_right2).performClick();
		// Going forward again, the last page's two text fields are still empty and are checked in
		// order.
		expect(a, "请输入工作经验");
		text(a, R.id.et_workex, "三年销售");
		expect(a, "请输入项目经验");
		text(a, R.id.et_proex, "门店管理");
		a.findViewById(R.id.btn_right2).performClick();
		TestUtil.waitFor(() -> w.isFinishing());
		// The saved resume holds the server's codes for the first choice of each picker, for
		// example sex 0 and degree 10, alongside the typed texts.
		JsonObject r = JobsApi.resumeOf(u.id);
		assertEquals("张三", r.get("relName").getAsString());
		assertEquals("0", r.get("sex").getAsString());
		assertEquals("10", r.get("highestDegree").getAsString());
		assertEquals("711", r.get("jobId").getAsString());
		assertEquals("1990-05-20", r.get("birthDay").getAsString());
		assertEquals("万安超市", r.getAsJsonArray("workExperience").get(0).getAsJsonObject().get("companyName").getAsString());

		// the next open shows what was saved
		MyResumeEditActivity b = Robolectric.buildActivity(MyResumeEditActivity.class).setup().get();
		TestUtil.waitFor(() -> shown(b, R.id.et_name).equals("张三"));
		assertEquals("女", shown(b, R.id.btn_sex));
		assertEquals("厨师", shown(b, R.id.btn_hopework));
		assertEquals("高中", shown(b, R.id.btn_education));
		assertEquals("三年销售", shown(b, R.id.et_workex));
		assertEquals("2012-01-01", rowText((ListView) b.findViewById(R.id.listview), 0, R.id.btn_leavetime));
	}

	@Test
	public void publishJobWantedPost() {
		TestUtil.login(RuntimeEnvironment.getApplication());
		WorkWantSubmitActivity f = Robolectric.buildActivity(WorkWantSubmitActivity.class).setup().get();
		// This form shows the title field and checks it before every other field.
		assertEquals(View.VISIBLE, f.findViewById(R.id.lin_title).getVisibility());
		assertEquals("发布", shown(f, R.id.btn_right2));
		expect(f, "请输入求职信息标题");
		text(f, R.id.et_title, "求职店员");
		fillForm(f);
		// a work experience row edited after another was added keeps its text when that one is removed
		ListView rows = (ListView) f.findViewById(R.id.listview);
		// Row 0's add button adds a second row, and the second row's button then removes it. The
		// edit made on row 0 in between must survive the removal.
		rows.getChildAt(0).findViewById(R.id.btn_add).performClick();
		layout(f);
		((EditText) rows.getChildAt(0).findViewById(R.id.et_position)).setText("收银员");
		rows.getChildAt(1).findViewById(R.id.btn_add).performClick();
		layout(f);
		assertEquals(1, rows.getChildCount());
		assertEquals("收银员", ((EditText) rows.getChildAt(0).findViewById(R.id.et_position)).getText().toString());
		f.findViewById(R.id.btn_right2).performClick();
		TestUtil.waitFor(() -> f.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The form finishes with RESULT_OK for the screen that started it for a result. The
		// board's job-wanted tab then shows the new post on its first row.
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());

		WorkListActivity board = Robolectric.buildActivity(WorkListActivity.class).setup().get();
		board.findViewById(R.id.btn_menu2).performClick();
		ListView lv = list(board);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 0 && rowText(lv, 0, R.id.tv_uper).contains("   "));
		assertEquals("求职店员", rowText(lv, 0, R.id.tv_name));
		assertEquals("张三   女", rowText(lv, 0, R.id.tv_uper));
	}

	@Test
	public void applyToAJob() {
		server.StubServer.User u = TestUtil.login(RuntimeEnvironment.getApplication());
		WorkhisEditAllActivity f = Robolectric.buildActivity(WorkhisEditAllActivity.class,
				new Intent().putExtra("id", "902")).setup().get();
		assertEquals("查看简历", shown(f, R.id.tv_title));
		assertEquals("投递", shown(f, R.id.btn_right2));
		// The apply form has no title field, so fillForm's first check is the name.
		assertEquals(View.GONE, f.findViewById(R.id.lin_title).getVisibility());
		// Counted before submitting, so the new application is the one at index before.
		int before = JobsApi.applicationsTo("902").size();
		fillForm(f);
		f.findViewById(R.id.btn_right2).performClick();
		TestUtil.waitFor(() -> f.isFinishing());
		assertEquals("投递成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, JobsApi.applicationsTo("902").size());
		assertEquals("13912345678", JobsApi.applicationsTo("902").get(before).get("phone").getAsString());
		// Applying also saves the filled form as the user's resume.
		assertEquals("张三", JobsApi.resumeOf(u.id).get("relName").getAsString());
	}
}

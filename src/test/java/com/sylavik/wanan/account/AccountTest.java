/*
 * Robolectric tests for login, registration, password reset, the me tab, user info, nickname,
 * avatar upload, the more screen and feedback, all run against the stub server. Each test builds
 * activities, fills fields and clicks through small helpers, then waits on the main looper for a
 * toast or view text. It checks both the screen and the server's in-memory state: users, sent
 * codes, uploads and feedback. Tests that need a signed-in user call TestUtil.login before
 * building the screen under test, so the screen starts with the stored uid and ticket. FakeMedia
 * stands in for the media provider so the image picker lists exactly one file.
 */
package com.sylavik.wanan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.activity.AboutUsActivity;
import com.sylavik.wanan.activity.FeedbackActivity;
import com.sylavik.wanan.activity.ForgetActivity;
import com.sylavik.wanan.activity.LoginRegActivity;
import com.sylavik.wanan.activity.MyCollectActivity;
import com.sylavik.wanan.activity.MyCommentActivity;
import com.sylavik.wanan.activity.MyOrderActivity;
import com.sylavik.wanan.activity.NicknameEditActivity;
import com.sylavik.wanan.activity.RegActivity;
import com.sylavik.wanan.activity.ScoreShopScoreRecordActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.activity.UserInfoEditActivity;
import com.sylavik.wanan.activitynew.NewMyReserveListActivity;
import com.sylavik.wanan.activitynew.PersonalMoreActivity;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.fragment.Fragment4;
import com.sylavik.wanan.util.PreferenceUtil;
import com.sylavik.wanan.util.imagepicker.demo.ImagesGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import server.AccountApi;
import server.Images;
import server.StubServer;

/** Log in, register, reset the password, the me tab, user info, nickname, avatar, more, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Runs before every test. The server's user and code maps are read as static fields, and
		// each test uses a new phone number so it doesn't collide with users other tests made.
		TestUtil.startServer();
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// performClick runs the listener at once, so local input checks show their toast right
		// away; only answers from the server need waitFor.
		a.findViewById(id).performClick();
	}

	static void waitToast(String text) {
		// Only the newest toast counts: a match that was replaced by a later toast never passes,
		// and one already showing before the click passes at once.
		TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The me tab, hosted in a plain FragmentActivity. */
	static Fragment4 meTab(FragmentActivity host) {
		// The tab goes into android.R.id.content of a bare FragmentActivity, so it can be tested
		// without the app's main screen.
		Fragment4 f = new Fragment4();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Without executePendingTransactions the commit stays queued and f.getView() would still
		// be null for the caller.
		host.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	@Test
	public void registerOnLoginScreen() {
		String phone = TestUtil.newPhone();
		LoginRegActivity a = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
		// btn_menu2 switches the login screen to its register panel, and the test asserts that
		// visibility before filling the form.
		click(a, R.id.btn_menu2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_reg).getVisibility());
		set(a, R.id.et_reg_phone, phone);
		click(a, R.id.btn_code);
		// Waiting for the toast means the server has answered, so the code is already stored under
		// the phone plus "/20" when the form reads it.
		waitToast("验证码已发送");
		((CheckBox) a.findViewById(R.id.radio_agree)).setChecked(true);
		set(a, R.id.et_reg_code, StubServer.codes.get(phone + "/20"));
		set(a, R.id.et_reg_password, "abc123");
		set(a, R.id.et_reg_password2, "abc123");
		click(a, R.id.btn_reg_submit);
		waitToast("注册成功,请登录");
		// On success the screen puts the phone into the login field and swaps the panels, rather
		// than closing.
		assertEquals(phone, text(a.getWindow().getDecorView(), R.id.et_phone));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lin_reg).getVisibility());
		// The server keeps the MD5 of the password, so a match with md5("abc123") shows the typed
		// password was the one sent.
		assertEquals(StubServer.md5("abc123"), StubServer.usersByPhone.get(phone).md5);
	}

	@Test
	public void registerChecks() {
		String phone = TestUtil.newPhone();
		LoginRegActivity a = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
		click(a, R.id.btn_menu2);
		set(a, R.id.et_reg_phone, phone);
		set(a, R.id.et_reg_code, "1");
		set(a, R.id.et_reg_password, "abc123");
		set(a, R.id.et_reg_password2, "abc123");
		click(a, R.id.btn_reg_submit);
		// The client's checks fire in this order: agreement, phone format, code present, password
		// length 6 to 15, passwords equal. Each is asserted without waiting, so each is rejected
		// before any request.
		assertEquals("请同意用户使用手册", ShadowToast.getTextOfLatestToast());
		((CheckBox) a.findViewById(R.id.radio_agree)).setChecked(true);
		set(a, R.id.et_reg_phone, "12345");
		click(a, R.id.btn_reg_submit);
		assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_reg_phone, phone);
		set(a, R.id.et_reg_code, "");
		click(a, R.id.btn_reg_submit);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_reg_code, "1");
		set(a, R.id.et_reg_password, "abc");
		click(a, R.id.btn_reg_submit);
		assertEquals("请输入6-15位密码", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_reg_password, "abc123");
		set(a, R.id.et_reg_password2, "abc124");
		click(a, R.id.btn_reg_submit);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// a wrong code: the server's message, and no user
		set(a, R.id.et_reg_password2, "abc123");
		// A code is requested first, so the code "1" typed above is wrong for a number that has
		// one, and the failure comes from the server.
		click(a, R.id.btn_code);
		waitToast("验证码已发送");
		click(a, R.id.btn_reg_submit);
		waitToast("验证码错误");
		assertFalse(StubServer.usersByPhone.containsKey(phone));
		// the agreement opens in the web page screen
		click(a, R.id.btn_role);
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// activity.
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleWebviewActivity.class.getName(), web.getComponent().getClassName());
		AdsBean adb = (AdsBean) web.getSerializableExtra("adb");
		// The agreement page is passed as a Serializable AdsBean under the "adb" extra, carrying
		// both URL and title.
		assertEquals("http://203.0.113.1/wisdomWanan/app/user/user_protocol.do", adb.url);
		assertEquals("用户使用手册", adb.title);
	}

	@Test
	public void registerOnRegScreen() {
		String phone = TestUtil.newPhone();
		RegActivity a = Robolectric.buildActivity(RegActivity.class).setup().get();
		set(a, R.id.et_phone, phone);
		click(a, R.id.btn_code);
		TextView code = (TextView) a.findViewById(R.id.btn_code);
		// While counting down, the button text ends with the seconds suffix and the button is
		// disabled.
		TestUtil.waitFor(() -> code.getText().toString().endsWith("s后可重新获取"));
		assertFalse(code.isEnabled());
		set(a, R.id.et_code, StubServer.codes.get(phone + "/20"));
		set(a, R.id.et_password, "abc123");
		click(a, R.id.btn_submit);
		waitToast("注册成功,请登录");
		// RegActivity closes itself on success, while LoginRegActivity above only switches panels.
		assertTrue(a.isFinishing());
		assertNotNull(StubServer.usersByPhone.get(phone));
	}

	@Test
	public void logInThenRequestsCarryTheTicket() {
		StubServer.User u = TestUtil.newUser();
		// The nickname is set on the server's user after creation, so the me tab can only show it
		// by fetching it.
		u.nickname = "小安" + u.id;
		LoginRegActivity a = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
		set(a, R.id.et_phone, u.phone);
		set(a, R.id.et_password, "123456");
		click(a, R.id.btn_submit);
		waitToast("登陆成功");
		assertTrue(a.isFinishing());
		// A good login stores the server's uid and ticket in preferences before the screen closes.
		assertEquals(u.id, PreferenceUtil.readStr(a, "uid"));
		assertEquals(u.ticket, PreferenceUtil.readStr(a, "ticket"));
		// the me tab's getUserInfo.do sends no parameters: the server knows the user by the ticket alone
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment4 f = meTab(host);
		// The host is a fresh activity built after the login screen finished, so only what login
		// stored connects it to the user.
		TestUtil.waitFor(() -> u.nickname.equals(text(f.getView(), R.id.tv_name)));
	}

	@Test
	public void logInChecks() {
		StubServer.User u = TestUtil.newUser();
		LoginRegActivity a = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
		// With every field empty, the first check to fire is the missing phone.
		click(a, R.id.btn_submit);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_phone, "2345");
		click(a, R.id.btn_submit);
		assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_phone, u.phone);
		click(a, R.id.btn_submit);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_password, "123");
		click(a, R.id.btn_submit);
		assertEquals("请输入6-15位密码", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_password, "654321");
		click(a, R.id.btn_submit);
		waitToast("用户名或密码错误");
		assertFalse(a.isFinishing());
		// readStr may give null or "" for a missing key; both count as not logged in.
		assertEquals("", PreferenceUtil.readStr(a, "uid") == null ? "" : PreferenceUtil.readStr(a, "uid"));
		// the forget button opens the reset screen
		click(a, R.id.btn_forget);
		assertEquals(ForgetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetPassword() {
		StubServer.User u = TestUtil.newUser();
		ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		assertEquals("重置密码", text(a.getWindow().getDecorView(), R.id.tv_title));
		set(a, R.id.et_phone, u.phone);
		click(a, R.id.btn_code);
		TextView code = (TextView) a.findViewById(R.id.btn_code);
		// The code is read only once the button has turned disabled; reset codes are stored under
		// the phone plus "/30", not "/20".
		TestUtil.waitFor(() -> !code.isEnabled());
		set(a, R.id.et_code, StubServer.codes.get(u.phone + "/30"));
		set(a, R.id.et_password, "newpass1");
		set(a, R.id.et_password2, "newpass2");
		click(a, R.id.btn_submit);
		// Mismatched passwords are rejected locally, so the code is not used up before the real
		// submit.
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_password2, "newpass1");
		click(a, R.id.btn_submit);
		waitToast("重置成功,请登录");
		assertTrue(a.isFinishing());
		// the old password fails, the new one works
		LoginRegActivity l = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
		set(l, R.id.et_phone, u.phone);
		set(l, R.id.et_password, "123456");
		// The same screen is reused for both attempts: first the old password must fail, then the
		// new one must succeed.
		click(l, R.id.btn_submit);
		waitToast("用户名或密码错误");
		set(l, R.id.et_password, "newpass1");
		click(l, R.id.btn_submit);
		waitToast("登陆成功");
	}

	@Test
	public void meTab() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Logging in before meTab builds the fragment means its first request already carries the
		// ticket.
		StubServer.User u = TestUtil.login(host);
		u.headImg = "http://203.0.113.1/wisdomWanan/upload/head" + u.id + ".png";
		Fragment4 f = meTab(host);
		View v = f.getView();
		// no nickname: the phone (username) is shown
		TestUtil.waitFor(() -> u.headImg.equals(PreferenceUtil.readStr(host, "head_img_url")));
		assertEquals(u.phone, text(v, R.id.tv_name));
		GridView grid = (GridView) v.findViewById(R.id.gridview_menu);
		// Six menu entries, and targets lists the screen each position must open, in order.
		assertEquals(6, grid.getAdapter().getCount());
		Class<?>[] targets = { MyOrderActivity.class, MyCollectActivity.class, NewMyReserveListActivity.class,
				ScoreShopScoreRecordActivity.class, MyCommentActivity.class, PersonalMoreActivity.class };
		for (int i = 0; i < targets.length; i++) {
			// A null view is allowed; position and id are both i.
			grid.performItemClick(null, i, i);
			assertEquals(targets[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
		v.findViewById(R.id.img_head).performClick();
		assertEquals(UserInfoEditActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		v.findViewById(R.id.btn_right1).performClick();
		Intent msg = shadowOf(host).getNextStartedActivity();
		assertEquals(SingleWebviewActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("http://203.0.113.1/wisdomWanan/app/msg/msgList.do", ((AdsBean) msg.getSerializableExtra("adb")).url);
	}

	@Test
	public void userInfoAndNickname() {
		// Built but not set up: it serves only as the Context for preferences and the cookie
		// store.
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		StubServer.User u = TestUtil.login(ctx);
		// UserInfoEditActivity and NicknameEditActivity both show this preference value, not a
		// value from the server.
		PreferenceUtil.writeStr(ctx, "nick_name", "旧昵称");
		UserInfoEditActivity a = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		assertEquals("个人信息", text(a.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("旧昵称", text(a.getWindow().getDecorView(), R.id.tv_nickname));
		assertEquals(u.phone, text(a.getWindow().getDecorView(), R.id.tv_phone));
		click(a, R.id.rel_resetpass);
		assertEquals(ForgetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.rel_name);
		assertEquals(NicknameEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		NicknameEditActivity n = Robolectric.buildActivity(NicknameEditActivity.class).setup().get();
		assertEquals("旧昵称", text(n.getWindow().getDecorView(), R.id.et_nickname));
		set(n, R.id.et_nickname, "");
		// An empty nickname is rejected locally.
		click(n, R.id.btn_right2);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		set(n, R.id.et_nickname, "新昵称");
		click(n, R.id.btn_right2);
		waitToast("修改成功");
		assertTrue(n.isFinishing());
		// Saving updates both the server's user and the local nick_name preference.
		assertEquals("新昵称", u.nickname);
		assertEquals("新昵称", PreferenceUtil.readStr(n, "nick_name"));
		// back on user info, the new nickname shows
		UserInfoEditActivity b = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		assertEquals("新昵称", text(b.getWindow().getDecorView(), R.id.tv_nickname));
		// log out: the preferences are cleared and the screen closes
		click(b, R.id.rel_logout);
		assertTrue(b.isFinishing());
		assertTrue(android.text.TextUtils.isEmpty(PreferenceUtil.readStr(b, "uid")));
	}

	@Test
	public void changeAvatar() throws Exception {
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		StubServer.User u = TestUtil.login(ctx);
		// Eight known bytes in a temp file, compared later with the bytes the server received.
		File pic = File.createTempFile("avatar", ".jpg");
		byte[] bytes = { 1, 2, 3, 4, 5, 6, 7, 8 };
		FileOutputStream out = new FileOutputStream(pic);
		out.write(bytes);
		out.close();
		FakeMedia.path = pic.getAbsolutePath();
		// Grants media, storage and camera permissions on the application before the picker is
		// built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
		// Registers FakeMedia under the "media" authority, which is the authority of the
		// MediaStore image URIs the picker queries.
		Robolectric.setupContentProvider(FakeMedia.class, "media");

		UserInfoEditActivity a = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		click(a, R.id.rel_head);
		// The intent is kept so the result can be sent back against the same request below.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ImagesGridActivity.class.getName(), pick.getComponent().getClassName());
		ImagesGridActivity g = Robolectric.buildActivity(ImagesGridActivity.class, pick).setup().get();
		GridView grid = (GridView) g.findViewById(R.id.gridview);
		// FakeMedia returns one row, yet the grid holds 2 items, so the picture is at position 1,
		// and that is the one clicked.
		TestUtil.waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		// Sends RESULT_OK with no data back to the user info screen; the upload toast that follows
		// is what the test waits for.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		waitToast("头像上传成功");
		assertTrue(u.headImg.startsWith("http://203.0.113.1/wisdomWanan/upload/"));
		// The uploads map is keyed by the part of headImg starting at "upload/", and its bytes
		// must equal the file's exactly.
		assertTrue(Arrays.equals(bytes, Images.uploads.get(u.headImg.substring(u.headImg.indexOf("upload/")))));
		boolean refresh = false;
		// Scans every broadcast sent during the test for the refresh_userinfo action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			refresh |= "refresh_userinfo".equals(i.getAction());
		}
		assertTrue(refresh);
		// the me tab then shows the new avatar's URL from getUserInfo.do
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		meTab(host);
		TestUtil.waitFor(() -> u.headImg.equals(PreferenceUtil.readStr(host, "head_img_url")));
	}

	@Test
	public void moreAndFeedback() throws Exception {
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		StubServer.User u = TestUtil.login(ctx);
		// A 4096-byte file in the cache dir, so the size label cannot read "0KB" before clearing.
		FileOutputStream out = new FileOutputStream(new File(ctx.getCacheDir(), "junk.bin"));
		out.write(new byte[4096]);
		out.close();
		PersonalMoreActivity m = Robolectric.buildActivity(PersonalMoreActivity.class).setup().get();
		assertEquals("更多", text(m.getWindow().getDecorView(), R.id.tv_title));
		assertFalse("0KB".equals(text(m.getWindow().getDecorView(), R.id.txt_memory_used)));
		click(m, R.id.btn_clear);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		// Clearing must delete the file from the cache and set the label back to "0KB" at once.
		assertFalse(new File(ctx.getCacheDir(), "junk.bin").exists());
		assertEquals("0KB", text(m.getWindow().getDecorView(), R.id.txt_memory_used));
		click(m, R.id.btn_about);
		assertEquals(AboutUsActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		click(m, R.id.btn_report);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		click(f, R.id.btn_submit);
		// An empty feedback is rejected locally.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		String content = "希望增加公交查询 " + u.id;
		set(f, R.id.et_content, content);
		click(f, R.id.btn_submit);
		waitToast("提交成功,感谢您的反馈");
		assertTrue(f.isFinishing());
		Map<String, String> kept = null;
		// Iterates while holding the list's own monitor, so code that locks the same list cannot
		// change it mid-loop.
		synchronized (AccountApi.feedback) {
			for (Map<String, String> fb : AccountApi.feedback) {
				if (content.equals(fb.get("content"))) {
					kept = fb;
				}
			}
		}
		// If no entry matches the content, kept is still null and this line fails with
		// NullPointerException.
		assertEquals(u.id, kept.get("userId"));
		assertEquals("android", kept.get("phoneType"));
	}

	/** The media store the picker reads: one picture, the file the test wrote. */
	public static class FakeMedia extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATE_ADDED });
			// Only the external images URI gets the row; any other URI gets an empty cursor with
			// the same three columns.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				c.addRow(new Object[] { path, "avatar.jpg", 1L });
			}
			return c;
		}

		/**
		 * Only query is used; type, insert, delete and update return null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}
}

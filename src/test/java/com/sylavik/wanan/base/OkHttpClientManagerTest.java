/*
 * Exercises OkHttpClientManager's asynchronous posts against the local stub server, which each
 * test starts and gives a route of its own. Result records the body or error a call delivers and
 * whether the callback ran on the main looper, and tests poll done() until one of them arrives.
 * The cases cover a login ticket cookie accepted on two hosts, cancelling a call by its tag, and a
 * multipart upload of fields and files.
 */
package com.sylavik.wanan.base;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import com.squareup.okhttp.Request;
import com.sylavik.wanan.TestUtil;
import com.sylavik.wanan.okhttp.OkHttpClientManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** What a call answered, and whether its callback ran on the main thread. */
	static class Result extends OkHttpClientManager.ResultCallback<String> {
		String body;
		Exception error;
		boolean onMain;

		@Override
		public void onError(Request request, Exception e) {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			error = e;
		}

		@Override
		public void onResponse(String response) {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			body = response;
		}

		/**
		 * Finished once either callback has stored its value.
		 */
		boolean done() {
			return body != null || error != null;
		}
	}

	/**
	 * Posts form params through the shared manager, with an optional tag that cancel can later
	 * match.
	 */
	private Result post(String url, Map<String, String> params, String tag) {
		Result r = new Result();
		OkHttpClientManager.getInstance(context).postAsyn(url, r, params, tag);
		return r;
	}

	@Test
	public void ticketCookieGoesToBothHostsAfterLoginAndCallbacksRunOnMain() throws Exception {
		TestUtil.startServer();
		// The route answers with the phone of the user the request identifies, or fails when there
		// is none, so it shows which session the client sent.
		StubServer.route("test/whoami", req -> req.user() == null ? StubServer.fail("no user") : StubServer.ok(req.user().phone));
		String phone = TestUtil.newPhone();
		StubServer.addUser(phone, StubServer.md5("123456"));

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", phone);
		params.put("password", StubServer.md5("123456"));
		// A null value goes along with the real fields, and the login is still expected to
		// succeed.
		params.put("deviceId", null);
		Result login = post("http://203.0.113.1/wisdomWanan/app/user/login.do", params, null);
		TestUtil.waitFor(login::done);
		assertNull(login.error);
		assertTrue(login.onMain);
		JSONObject data = new JSONObject(login.body).getJSONObject("data");
		// as LoginRegActivity does after login.do
		OkHttpClientManager.mPersistentCookieStore.add(null, new HttpCookie("ticket", data.getString("ticket")));

		// The same ticket must identify the user on both hosts, so the cookie is expected on
		// requests to either.
		for (String host : new String[] { "203.0.113.1", "203.0.113.10" }) {
			Result me = post("http://" + host + "/wisdomWanan/test/whoami", new HashMap<String, String>(), null);
			TestUtil.waitFor(me::done);
			assertTrue(me.onMain);
			assertEquals(phone, new JSONObject(me.body).getString("data"));
		}
	}

	@Test
	public void cancelledCallReportsSocketClosed() {
		TestUtil.startServer();
		StubServer.route("test/slow", req -> {
			// The route sleeps 1.5 s so that the cancel below arrives while the call is still
			// open.
			Thread.sleep(1500);
			return StubServer.ok();
		});
		Result r = post("http://203.0.113.1/wisdomWanan/test/slow", new HashMap<String, String>(), "slowTag");
		OkHttpClientManager.getInstance(context).cancel("slowTag");
		TestUtil.waitFor(r::done);
		assertNull(r.body);
		// Cancelling reaches onError with the socket's message, still on the main thread.
		assertEquals("Socket closed", r.error.getMessage());
		assertTrue(r.onMain);
	}

	@Test
	public void multipartPostsFieldsAndFilesUnderTheirKeys() throws Exception {
		TestUtil.startServer();
		// Echoes uid and note and puts each file's content under the key it was sent with.
		StubServer.route("test/parts", req -> {
			JSONObject o = new JSONObject();
			o.put("uid", req.param("uid"));
			o.put("note", req.param("note"));
			for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
				o.put(f.getKey(), new String(f.getValue(), "UTF-8"));
			}
			return o.toString();
		});
		File a = new File(context.getCacheDir(), "a.jpg");
		File b = new File(context.getCacheDir(), "b.png");
		write(a, "image-a");
		write(b, "image-b");
		// LinkedHashMap keeps insertion order; the null "empty" field is included and the post is
		// still expected to succeed.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", "42");
		params.put("note", "好评");
		params.put("empty", null);
		Result r = new Result();
		OkHttpClientManager.getInstance(context).postAsyn("http://203.0.113.1/wisdomWanan/test/parts", r,
				new File[] { a, b }, new String[] { "img0", "img1" }, "partsTag", params);
		TestUtil.waitFor(r::done);
		assertNull(r.error);
		JSONObject o = new JSONObject(r.body);
		assertEquals("42", o.getString("uid"));
		assertEquals("好评", o.getString("note"));
		assertEquals("image-a", o.getString("img0"));
		assertEquals("image-b", o.getString("img1"));
	}

	private static void write(File f, String s) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes("UTF-8"));
		out.close();
	}
}

package com.sylavik.wanan;

import static org.junit.Assert.fail;

import android.content.Context;

import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.PreferenceUtil;

import org.robolectric.shadows.ShadowLooper;

import java.net.HttpCookie;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The one shared test helper: starts the server stand-in, waits for its answers, makes users. */
public class TestUtil {

	/**
	 * For nanoTime % 1000000 = 123456, the start is 13800000000 + 12345600 = 13812345600. The
	 * random start makes clashes with numbers left on the server by earlier runs unlikely.
	 */
	private static final AtomicLong phones = new AtomicLong(13800000000L + System.nanoTime() % 1000000 * 100);

	public static void startServer() {
		StubServer.start();
	}

	/** Runs the main looper until the condition holds (the server's answers arrive on it), 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		// Idles the main looper before each check, then sleeps 20 ms so background threads can
		// post their answers. The test fails after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A new phone number that the app's phone check accepts. */
	public static String newPhone() {
		return String.valueOf(phones.incrementAndGet());
	}

	/** A new user with the password "123456", registered on the stand-in. */
	public static StubServer.User newUser() {
		// Starting the server here lets newUser be called without a setUp that starts it.
		startServer();
		return StubServer.addUser(newPhone(), StubServer.md5("123456"));
	}

	/** A new user, logged in as LoginRegActivity leaves the app after login.do. */
	public static StubServer.User login(Context context) {
		StubServer.User u = newUser();
		PreferenceUtil.writeStr(context, "uid", u.id);
		PreferenceUtil.writeStr(context, "user_name", u.phone);
		PreferenceUtil.writeStr(context, "ticket", u.ticket);
		// The client manager is created first, then the ticket cookie goes into its cookie store
		// as login would leave it.
		OkHttpClientManager.getInstance(context);
		OkHttpClientManager.mPersistentCookieStore.add(null, new HttpCookie("ticket", u.ticket));
		return u;
	}
}

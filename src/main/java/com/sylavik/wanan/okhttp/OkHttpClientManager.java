/*
 * Wraps one OkHttpClient for form and multipart POSTs. Each request is built with an optional tag,
 * enqueued on OkHttp's threads, and its outcome is posted through a main-looper Handler to a
 * ResultCallback. Cookies go through TicketCookieManager into an in-memory MemoryCookieStore, so a
 * session set by one response is sent on later requests. Cancellation is checked when the result
 * reaches the main thread, so a canceled call always ends in onError.
 */
package com.sylavik.wanan.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求管理：所有请求都是异步POST，结果在主线程回调。
 * 同一个tag可以对应多个请求，cancel(tag)会把它们全部取消，被取消的请求以"Socket closed"回调onError。
 */
public class OkHttpClientManager {

	/**
	 * Created lazily by getInstance, and the same object is returned for the life of the process.
	 */
	private static OkHttpClientManager mInstance;
	/** 登录后的ticket等cookie，没有URI和域名的cookie会发往所有地址 */
	public static CookieStore mPersistentCookieStore;
	private OkHttpClient mOkHttpClient;
	private CookieManager mCookieManager;
	/**
	 * Bound to the main looper, so both callback methods run on the UI thread.
	 */
	private Handler mDelivery;

	private OkHttpClientManager() {
		// The store is created before the manager that wraps it, and the manager is installed as
		// the client's cookie handler. OkHttp then reads and writes cookies through it on every
		// request.
		mPersistentCookieStore = new MemoryCookieStore();
		mCookieManager = new TicketCookieManager(mPersistentCookieStore);
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setCookieHandler(mCookieManager);
		mDelivery = new Handler(Looper.getMainLooper());
	}

	/**
	 * Double-checked creation: the first caller builds the instance inside the lock, and every
	 * later caller gets that same instance.
	 */
	public static OkHttpClientManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (OkHttpClientManager.class) {
				if (mInstance == null) {
					mInstance = new OkHttpClientManager();
				}
			}
		}
		return mInstance;
	}

	public CookieManager getmCookieManager() {
		return mCookieManager;
	}

	/**
	 * 表单POST
	 */
	public void postAsyn(String url, ResultCallback<String> callback, Map<String, String> params, String tag) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		// params must be non-null. Entries with a null key or value are left out, so {a:"1",
		// b:null} sends only a=1.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				builder.add(entry.getKey(), entry.getValue());
			}
		}
		deliverResult(buildRequest(url, builder.build(), tag), callback);
	}

	/**
	 * 表单POST，不设tag
	 */
	public void postAsyn(String url, ResultCallback<String> callback, Map<String, String> params) {
		// With no tag, cancel(tag) cannot reach this request.
		postAsyn(url, callback, params, null);
	}

	/**
	 * 上传文件：params作为表单字段，files[i]作为名为fileKeys[i]的文件字段
	 */
	public void postAsyn(String url, ResultCallback<String> callback, File[] files, String[] fileKeys,
			String tag, Map<String, String> params) {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				builder.addFormDataPart(entry.getKey(), entry.getValue());
			}
		}
		// files[i] is paired with fileKeys[i], so fileKeys must be at least as long as files or
		// indexing throws.
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// The MIME type comes from the file name through guessMimeType. For example, photo.jpg
			// gets the platform's mapped type, and an unknown extension gets
			// application/octet-stream.
			RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file);
			builder.addFormDataPart(fileKeys[i], file.getName(), fileBody);
		}
		deliverResult(buildRequest(url, builder.build(), tag), callback);
	}

	/**
	 * 取消所有使用该tag的请求
	 */
	public void cancel(String tag) {
		mOkHttpClient.cancel(tag);
	}

	private Request buildRequest(String url, RequestBody body, String tag) {
		Request.Builder builder = new Request.Builder().url(url).post(body);
		// A tag is attached only when one is given. Requests sent without a tag are never matched
		// by cancel(tag).
		if (tag != null) {
			builder.tag(tag);
		}
		return builder.build();
	}

	private String guessMimeType(String name) {
		String type = URLConnection.getFileNameMap().getContentTypeFor(name);
		return type == null ? "application/octet-stream" : type;
	}

	private void deliverResult(final Request request, final ResultCallback<String> callback) {
		// The Call is kept so that the delivery runnables can ask isCanceled at the moment they
		// run on the main thread.
		final Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				sendFailedCallback(call, request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// A non-2xx response has its body closed before the error is reported, to
					// release the connection. It then reaches onError as an IOException such as
					// "HTTP 404".
					if (!response.isSuccessful()) {
						response.body().close();
						sendFailedCallback(call, request, new IOException("HTTP " + response.code()), callback);
						return;
					}
					// The body is read fully on OkHttp's background thread, so only a String
					// crosses to the main thread. A read failure goes to the catch and becomes
					// onError.
					String body = response.body().string();
					sendSuccessCallback(call, request, body, callback);
				} catch (IOException e) {
					sendFailedCallback(call, request, e, callback);
				}
			}
		});
	}

	private void sendFailedCallback(final Call call, final Request request, final Exception e,
			final ResultCallback<String> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// Whatever the real exception was, a canceled call is reported with the fixed
				// message "Socket closed". This gives callers one message by which to recognise
				// cancellation.
				if (call.isCanceled()) {
					callback.onError(request, new IOException("Socket closed"));
				} else {
					callback.onError(request, e);
				}
			}
		});
	}

	private void sendSuccessCallback(final Call call, final Request request, final String body,
			final ResultCallback<String> callback) {
		// Because the cancel check runs inside the posted runnable, cancel(tag) still suppresses
		// onResponse even when it happens after the body arrived but before the main thread runs
		// this.
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// 回调前已被取消的请求不再交付结果
				if (call.isCanceled()) {
					callback.onError(request, new IOException("Socket closed"));
				} else {
					callback.onResponse(body);
				}
			}
		});
	}

	/**
	 * Each request ends in exactly one of these two methods, always on the main thread.
	 */
	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	/**
	 * 内存中的cookie：带URI添加的cookie按主机保存，不带URI添加的cookie对所有地址有效
	 */
	private static class MemoryCookieStore implements CookieStore {
		private final Map<URI, List<HttpCookie>> map = new HashMap<URI, List<HttpCookie>>();

		/**
		 * Reduces a URI to scheme http plus its host. This makes http and https requests, and all
		 * paths on a host, share one list. The result is null when the URI or its host is missing.
		 */
		private URI hostKey(URI uri) {
			if (uri == null || uri.getHost() == null) {
				return null;
			}
			try {
				return new URI("http", uri.getHost(), null, null);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public synchronized void add(URI uri, HttpCookie cookie) {
			URI key = hostKey(uri);
			List<HttpCookie> list = map.get(key);
			if (list == null) {
				list = new ArrayList<HttpCookie>();
				map.put(key, list);
			}
			// HttpCookie equality compares name, domain and path, so removing first replaces an
			// equal cookie instead of duplicating it. A max-age of 0 therefore only deletes.
			list.remove(cookie);
			if (cookie.getMaxAge() != 0) {
				list.add(cookie);
			}
		}

		@Override
		public synchronized List<HttpCookie> get(URI uri) {
			List<HttpCookie> result = new ArrayList<HttpCookie>();
			String host = uri.getHost();
			// An empty or missing request path is treated as "/".
			String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
			for (Map.Entry<URI, List<HttpCookie>> entry : map.entrySet()) {
				for (HttpCookie cookie : entry.getValue()) {
					if (cookie.hasExpired()) {
						continue;
					}
					boolean hostMatch;
					// A cookie with a domain matches by the domain-match rule or by the host it
					// was stored under. A host-only cookie matches only its stored host, except
					// that cookies under the null key match every request.
					if (cookie.getDomain() != null) {
						hostMatch = host != null && HttpCookie.domainMatches(cookie.getDomain(), host)
								|| entry.getKey() != null && entry.getKey().getHost().equalsIgnoreCase(host);
					} else {
						hostMatch = entry.getKey() == null || entry.getKey().getHost().equalsIgnoreCase(host);
					}
					// Plain prefix test: a cookie path of "/api" matches "/api/user". A cookie
					// without a path matches any path.
					boolean pathMatch = cookie.getPath() == null || path.startsWith(cookie.getPath());
					// contains prevents the same cookie from being returned twice when it is
					// stored under more than one host key.
					if (hostMatch && pathMatch && !result.contains(cookie)) {
						result.add(cookie);
					}
				}
			}
			return result;
		}

		@Override
		public synchronized List<HttpCookie> getCookies() {
			List<HttpCookie> result = new ArrayList<HttpCookie>();
			for (List<HttpCookie> list : map.values()) {
				for (HttpCookie cookie : list) {
					if (!cookie.hasExpired() && !result.contains(cookie)) {
						result.add(cookie);
					}
				}
			}
			return result;
		}

		@Override
		public synchronized List<URI> getURIs() {
			List<URI> result = new ArrayList<URI>();
			// Cookies stored without a host have no URI to report, so their null key is left out.
			for (URI key : map.keySet()) {
				if (key != null) {
					result.add(key);
				}
			}
			return result;
		}

		@Override
		public synchronized boolean remove(URI uri, HttpCookie cookie) {
			// Uses the same host key as add. A URI with no host therefore removes from the
			// null-key list.
			List<HttpCookie> list = map.get(hostKey(uri));
			return list != null && list.remove(cookie);
		}

		@Override
		public synchronized boolean removeAll() {
			// Returns true whenever any key existed, even if its list was already empty.
			boolean changed = !map.isEmpty();
			map.clear();
			return changed;
		}
	}

	/**
	 * 发送时把store给出的cookie都以name=value写入Cookie头（java.net.CookieManager自带的实现会丢掉没有path的cookie）
	 */
	private static class TicketCookieManager extends CookieManager {

		TicketCookieManager(CookieStore store) {
			// ACCEPT_ALL makes the inherited put store every Set-Cookie from responses into the
			// given store.
			super(store, CookiePolicy.ACCEPT_ALL);
		}

		@Override
		public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
			StringBuilder cookieHeader = new StringBuilder();
			for (HttpCookie cookie : getCookieStore().get(uri)) {
				// Secure cookies are sent only on https requests.
				if (cookie.getSecure() && !"https".equalsIgnoreCase(uri.getScheme())) {
					continue;
				}
				if (cookieHeader.length() > 0) {
					cookieHeader.append("; ");
				}
				// Only name=value is written, with no path, domain or version attributes. Multiple
				// cookies are joined by "; ".
				cookieHeader.append(cookie.getName()).append('=').append(cookie.getValue());
			}
			if (cookieHeader.length() == 0) {
				// An empty map means OkHttp adds no Cookie header at all.
				return Collections.emptyMap();
			}
			Map<String, List<String>> result = new HashMap<String, List<String>>();
			result.put("Cookie", Collections.singletonList(cookieHeader.toString()));
			return result;
		}
	}
}

/*
 * Shows one web page in a WebView for the AdsBean passed in the launching intent under "adb", and
 * uses its title as the screen title. onCreate reads the bean, shows the progress dialog and calls
 * initView. initView sets up the WebView and copies the stored ticket into its cookie store
 * through synCookies. It then loads either the bean's URL or its inline HTML, and the Chrome
 * client hides the progress dialog once loading reaches 100.
 */
package com.sylavik.wanan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.okhttp.OkHttpClientManager;
import com.sylavik.wanan.util.PreferenceUtil;

/**普通网页webview
 */
public class SingleWebviewActivity extends BaseActivity implements View.OnClickListener {
	private WebView webview;
	private AdsBean adb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_webview);
		httpManager = OkHttpClientManager.getInstance(context);
		// The launching intent must carry extras holding "adb". With no extras this line throws,
		// and a null bean fails in initView at adb.title.
		adb = (AdsBean)getIntent().getExtras().getSerializable("adb");
		// Shown before loading starts, and hidden only by onProgressChanged below.
		showProgress();
		initView();
		setResult(RESULT_OK);
	}

	@Override
	protected void initView() {
		setOnClick(R.id.btn_left, this);
		setText(R.id.tv_title, adb.title);
		
		webview = (WebView)findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links and redirects load in this same WebView, and returning true marks
				// the URL as handled here.
				view.loadUrl(url);
				return true;
			}
		});
		
		// 页面加载完成后隐藏进度框
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress >= 100){
					hideProgress();
				}
				super.onProgressChanged(view, newProgress);
			};
		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER); // 设置字体，常用的大小为smaller
		// Runs before loadUrl so the first request already carries the ticket cookie.
		synCookies();
		// A non-empty URL wins over html_content. When both are empty nothing is loaded.
		if(!TextUtils.isEmpty(adb.url)){
			webview.loadUrl(adb.url);
		}else if(!TextUtils.isEmpty(adb.html_content)){
			// No base URL is given, so relative links inside the HTML have no site to resolve
			// against.
			webview.loadDataWithBaseURL(null, adb.html_content, "text/html", "UTF-8", null);
		}
		
	}
	
	public void synCookies() {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);  
        // Drops session cookies left from earlier pages before the ticket is set.
        cookieManager.removeSessionCookie();// 移除  
        httpManager.getmCookieManager().getCookieStore().getCookies();
		// Forms "ticket=<stored value>" as a single cookie string for the server path below.
		String ticket ="ticket="+PreferenceUtil.readStr(context, "ticket");
		cookieManager.setCookie("http://203.0.113.1/wisdomWanan/", ticket);
		// Flushes the cookie changes through CookieSyncManager, whose instance was created at the
		// top of this method.
		CookieSyncManager.getInstance().sync();
    }
	
	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}

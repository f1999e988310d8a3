/*
 * All work starts in the constructor. The installed check runs on the calling thread, the
 * unified-order request on a new background thread, and the PayReq is sent from the main looper.
 * Both signatures come from the same sign method over name-sorted TreeMaps, each with its own
 * fresh nonce.
 */
package com.sylavik.wanan.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.sylavik.wanan.R;
import com.sylavik.wanan.util.LogUtil;
import com.sylavik.wanan.util.MD5Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Starts a WeChat payment as soon as it is made: places the order with WeChat's unified-order API
 * (signed with the merchant key the server sent) for a prepay id, then hands the signed PayReq to
 * the WeChat app. The outcome reaches the pay screens as the broadcast "wx_pay_result" with the int
 * extra "errCode" (0 paid, -1 failed, -2 cancelled); when WeChat is not installed, or no prepay id
 * comes back, or WeChat refuses the request, that broadcast is sent from here with -1 so the
 * waiting screen stops waiting.
 */
public class WXPayUtils {

	private static final String TAG = "WXPayUtils";
	private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	/**
	 * The application context is kept, so this object holds no reference to the calling screen
	 * while the background thread runs.
	 */
	private Context context;
	private IWXAPI msgApi;
	private String notify_url;
	private String out_trade_no;
	private String total_fee;
	private String key;
	private String appid;
	private String mch_id;
	private String spbill_create_ip;

	public WXPayUtils(Context context, String notify_url, String out_trade_no,
			String total_fee, String key, String appid, String mch_id,
			String spbill_create_ip) {
		this.context = context.getApplicationContext();
		this.notify_url = notify_url;
		this.out_trade_no = out_trade_no;
		this.total_fee = total_fee;
		this.key = key;
		this.appid = appid;
		this.mch_id = mch_id;
		this.spbill_create_ip = spbill_create_ip;

		// The app id is registered with the WeChat SDK before any request goes through msgApi.
		msgApi = WXAPIFactory.createWXAPI(this.context, null, false);
		msgApi.registerApp(appid);
		if (!msgApi.isWXAppInstalled()) {
			LogUtil.e(TAG, "微信未安装");
			sendResult(-1);
			return;
		}
		// The blocking network call runs off the main thread, and its result is posted to the main
		// looper for sendReq.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String prepayId = getPrepayId();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A null prepay id skips sendReq; a false return from sendReq also leads
						// to the -1 broadcast.
						if (prepayId == null || !msgApi.sendReq(genPayReq(prepayId))) {
							sendResult(-1);
						}
					}
				});
			}
		}).start();
	}

	/** 统一下单，返回prepay_id；失败时为null */
	private String getPrepayId() {
		// TreeMap keeps keys in name order, which both the signature and the XML body use. sign is
		// put in only after it is computed, so it is not part of its own input.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", appid);
		params.put("body", context.getString(R.string.app_name));
		params.put("mch_id", mch_id);
		params.put("nonce_str", genNonceStr());
		params.put("notify_url", notify_url);
		params.put("out_trade_no", out_trade_no);
		params.put("spbill_create_ip", spbill_create_ip);
		params.put("total_fee", total_fee);
		params.put("trade_type", "APP");
		params.put("sign", sign(params));

		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Values are wrapped in CDATA, so characters such as & and < need no escaping.
			xml.append("<").append(e.getKey()).append("><![CDATA[").append(e.getValue())
					.append("]]></").append(e.getKey()).append(">");
		}
		xml.append("</xml>");
		try {
			Request request = new Request.Builder().url(UNIFIED_ORDER_URL)
					.post(RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xml.toString()))
					.build();
			// Any exception from the call or from parsing yields null. A response without
			// prepay_id also yields null, from the map lookup.
			String response = new OkHttpClient().newCall(request).execute().body().string();
			LogUtil.e(TAG, response);
			return decodeXml(response).get("prepay_id");
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			return null;
		}
	}

	/**
	 * The package value is fixed at "Sign=WXPay" and the timestamp is in Unix seconds. The
	 * signature covers the six fields under lower-case names that differ from PayReq's field
	 * names.
	 */
	private PayReq genPayReq(String prepayId) {
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = mch_id;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("noncestr", req.nonceStr);
		params.put("package", req.packageValue);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("timestamp", req.timeStamp);
		req.sign = sign(params);
		return req;
	}

	/** 微信支付签名：参数按名排序拼成k=v&...&key=商户密钥，MD5后转大写 */
	private String sign(Map<String, String> sortedParams) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sortedParams.entrySet()) {
			sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
		}
		// e.g. {appid=a, mch_id=m} becomes "appid=a&mch_id=m&key=K" before hashing.
		sb.append("key=").append(key);
		return MD5Util.md5(sb.toString()).toUpperCase();
	}

	private String genNonceStr() {
		// Joins a random number below 10000 with nanoTime and hashes the result through MD5Util.
		return MD5Util.md5(String.valueOf(new Random().nextInt(10000)) + System.nanoTime());
	}

	/**
	 * Maps each child element's name to its text and skips the root xml element; a repeated name
	 * keeps its last value.
	 */
	private Map<String, String> decodeXml(String content) throws Exception {
		Map<String, String> xml = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(content));
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
				xml.put(parser.getName(), parser.nextText());
			}
			event = parser.next();
		}
		return xml;
	}

	/**
	 * Sent as an ordinary broadcast through the application context, so any receiver registered
	 * for this action gets it.
	 */
	private void sendResult(int errCode) {
		Intent intent = new Intent("wx_pay_result");
		intent.putExtra("errCode", errCode);
		context.sendBroadcast(intent);
	}
}

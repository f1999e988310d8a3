/*
 * Stand-in for the UMeng social share SDK (com.umeng.socialize, 4.x API), which no package registry
 * serves. Nothing is sent anywhere: UMSocialService records each share for tests to read.
 * The one configuration all services share: it keeps the platform handlers (set here directly or
 * through a handler's addToSocialSDK()), one per platform, so a share can read its handler's target
 * URL. No SSO authorization is ever started, so getSsoHandler(requestCode) finds none.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private static final SocializeConfig config = new SocializeConfig();

	private Map<SHARE_MEDIA, UMSsoHandler> handlers = new HashMap<SHARE_MEDIA, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getPlatform(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
		return handlers.get(platform);
	}
}

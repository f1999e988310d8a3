/*
 * Stand-in for the UMeng social share SDK (com.umeng.socialize, 4.x API), which no package registry
 * serves. Nothing is sent anywhere: UMSocialService records each share for tests to read.
 * The platforms the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SMS
}

/*
 * Stand-in for the UMeng social share SDK (com.umeng.socialize, 4.x API), which no package registry
 * serves. Nothing is sent anywhere: UMSocialService records each share for tests to read.
 * An image given either as a drawable resource id or as a URL (resId is 0 then).
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	public final int resId;
	public final String url;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.resId = 0;
		this.url = url;
	}
}

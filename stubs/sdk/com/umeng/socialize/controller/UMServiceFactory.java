/*
 * Stand-in for the UMeng social share SDK (com.umeng.socialize, 4.x API), which no package registry
 * serves. Nothing is sent anywhere: UMSocialService records each share for tests to read.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}

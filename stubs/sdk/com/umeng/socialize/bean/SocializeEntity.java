/*
 * Stand-in for the UMeng social share SDK (com.umeng.socialize, 4.x API), which no package registry
 * serves. Nothing is sent anywhere: UMSocialService records each share for tests to read.
 * The entity handed to SnsPostListener.onComplete; the app only receives it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}

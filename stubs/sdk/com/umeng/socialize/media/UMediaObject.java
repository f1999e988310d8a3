/*
 * Stand-in for the UMeng social share SDK (com.umeng.socialize, 4.x API), which no package registry
 * serves. Nothing is sent anywhere: UMSocialService records each share for tests to read.
 * Anything that can be shared as media.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}

package com.sylavik.wanan.application;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * Robolectric starts this in place of AppApplication. Each test gets a new Application in the same JVM, but
 * Glide's view tag id is a static that may be set only once per process, so it is cleared before
 * AppApplication.onCreate sets it again.
 */
public class TestAppApplication extends AppApplication {

	@Override
	public void onCreate() {
		try {
			Field tagId = ViewTarget.class.getDeclaredField("tagId");
			tagId.setAccessible(true);
			// Both statics are cleared. A null tagId alone is not enough while
			// isTagUsedAtLeastOnce is still true from the previous test's Application.
			tagId.set(null, null);
			Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
			used.setAccessible(true);
			used.set(null, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}

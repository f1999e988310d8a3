/*
 * Application subclass that runs once at process start. It sets a dedicated resource id for
 * Glide's view tag, keeps a static reference to itself for getIns, and stores the screen width and
 * height in Save_Value_Static's static fields. Each display helper gets the WindowManager from the
 * application context and queries its default display.
 */
package com.sylavik.wanan.application;

import android.app.Application;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.request.target.ViewTarget;
import com.sylavik.wanan.R;
import com.sylavik.wanan.util.Save_Value_Static;

public class AppApplication extends Application {
	private static AppApplication app;
	
	@Override
	public void onCreate() {
		super.onCreate();
		ViewTarget.setTagId(R.id.glide_tag); // Glide使用指定的tag id
		app = this;
		Save_Value_Static.mScreenWidth = getWindowWidth();
		Save_Value_Static.mScreenHeight = getWindowHeight();
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static AppApplication getIns() {
		return app;
	}
	
	//得到屏幕宽度
	public int getWindowWidth(){
		WindowManager wm = (WindowManager)getApplicationContext() 
		.getSystemService(Context.WINDOW_SERVICE); 
		return wm.getDefaultDisplay().getWidth();
	}
	//得到屏幕高度
	public int getWindowHeight(){
		WindowManager wm = (WindowManager)getApplicationContext() 
		.getSystemService(Context.WINDOW_SERVICE); 
		return wm.getDefaultDisplay().getHeight();
	}
	public Display getDefaultDisplay(){
		WindowManager wm = (WindowManager)getApplicationContext() 
		.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
}

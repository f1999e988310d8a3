/*
 * Wraps an Android PopupWindow so that callers can show it next to a stored anchor view or any
 * given view, with outside touches enabled. The constructor sets the background and
 * outside-touchable before any show call. Each show method turns focus on before displaying, and
 * dismiss turns it off again.
 */
package com.sylavik.wanan.umshare;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class PopWindowHelper {
	private View dependView;
	private PopupWindow popupWindow;

	public PopWindowHelper(View dependView, View contentView, int width,
			               int height) {
		this.dependView = dependView;
		this.popupWindow = new PopupWindow(contentView, width, height);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    this.popupWindow.setOutsideTouchable(true);  
	}

	public void showAtLocation() {
		this.popupWindow.setFocusable(true);
		// Gravity 0 with zero offsets places the window at the anchor view's top-left origin.
		showAtLocation(this.dependView, 0, 0, 0);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		this.popupWindow.setFocusable(true);
		this.popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void showAsDropDown() {
		this.popupWindow.setFocusable(true);
		showAsDropDown(this.dependView, 0, 0);
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		this.popupWindow.setFocusable(true);
		this.popupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void setAnimationStyle(int animationStyle) {
		this.popupWindow.setAnimationStyle(animationStyle);
	}

	public void dismiss() {
		this.popupWindow.setFocusable(false);
		this.popupWindow.dismiss();
	}

	public boolean isShowing() {
		return this.popupWindow.isShowing();
	}
}

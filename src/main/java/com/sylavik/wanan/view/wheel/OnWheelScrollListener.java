/*
 * Callback told when a wheel starts and stops scrolling.
 */
package com.sylavik.wanan.view.wheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);

}

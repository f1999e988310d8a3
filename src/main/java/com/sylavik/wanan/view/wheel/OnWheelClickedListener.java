/*
 * Callback given a wheel and the index of the clicked item.
 */
package com.sylavik.wanan.view.wheel;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);

}

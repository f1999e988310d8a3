/*
 * Callback given a wheel with its previous and new item index.
 */
package com.sylavik.wanan.view.wheel;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);

}

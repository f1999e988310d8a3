/*
 * Text-based wheel data: item strings, item count and maximum length.
 */
package com.sylavik.wanan.view.wheel;

public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();

}

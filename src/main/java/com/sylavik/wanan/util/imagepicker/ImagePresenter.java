/*
 * Single-method callback that displays the image at a URL string in an ImageView, using a resize
 * value.
 */
package com.sylavik.wanan.util.imagepicker;

import android.widget.ImageView;

public interface ImagePresenter {

    void onPresentImage(ImageView imageView, String url, int resize);

}

/*
 * Callback that receives the list of image sets once they are loaded.
 */
package com.sylavik.wanan.util.imagepicker.data;

import com.sylavik.wanan.util.imagepicker.bean.ImageSet;

import java.util.List;

public interface OnImagesLoadedListener {

	void onImagesLoaded(List<ImageSet> imageSetList);

}

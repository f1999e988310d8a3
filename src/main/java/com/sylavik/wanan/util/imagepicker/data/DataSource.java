/*
 * Supplies media items by handing them to an images-loaded listener.
 */
package com.sylavik.wanan.util.imagepicker.data;

public interface DataSource {
	
	void provideMediaItems(OnImagesLoadedListener loaderListener);

}

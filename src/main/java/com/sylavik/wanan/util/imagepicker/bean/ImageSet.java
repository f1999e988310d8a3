/*
 * Serializable group of images with a name, path, cover and item list; two groups are equal when
 * both path and name match, ignoring case.
 */
package com.sylavik.wanan.util.imagepicker.bean;

import java.io.Serializable;
import java.util.List;

public class ImageSet implements Serializable{
	public String name;
	public String path;
	public ImageItem cover;
	public List<ImageItem> imageItems;

	@Override
	public boolean equals(Object o) {
		try {
			ImageSet other = (ImageSet) o;
			return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}

}

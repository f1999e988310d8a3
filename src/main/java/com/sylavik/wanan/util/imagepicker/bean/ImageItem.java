/*
 * Serializable image record whose equality and hash both come from its path.
 */
package com.sylavik.wanan.util.imagepicker.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
    public String name;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // A failed cast is caught and logged, then identity equality decides, so an object of
        // another type equals only itself.
        try {
            ImageItem other = (ImageItem) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // An empty path falls back to the identity hash.
        if (TextUtils.isEmpty(path)) {
            return super.hashCode();
        }
        return path.hashCode();
    }


}

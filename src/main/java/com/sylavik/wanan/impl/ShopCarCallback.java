/*
 * Declares onDelete with a string id and setPrice with a double.
 */
package com.sylavik.wanan.impl;

public interface ShopCarCallback {
    public void onDelete(String id);

    public void setPrice(double price);
}

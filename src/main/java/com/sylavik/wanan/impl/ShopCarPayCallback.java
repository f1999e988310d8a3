/*
 * Declares one callback, onPay, that receives the goods ids as a string.
 */
package com.sylavik.wanan.impl;

public interface ShopCarPayCallback {
    void onPay(String goodsIds);
}

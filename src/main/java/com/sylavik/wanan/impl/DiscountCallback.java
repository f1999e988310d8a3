/*
 * Declares one callback, onReceive, that receives a list position.
 */
package com.sylavik.wanan.impl;

//领取优惠券
public interface DiscountCallback {
    void onReceive(int position);
}

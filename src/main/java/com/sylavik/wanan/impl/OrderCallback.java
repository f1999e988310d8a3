/*
 * Declares five per-position callbacks: cancel, check, comment, refund and pay.
 */
package com.sylavik.wanan.impl;

//订单列表
public interface OrderCallback {
    void onCancel(int position);

    void onCheck(int position);

    void onComment(int position);

    void onRefund(int position);

    void onPay(int position);
}

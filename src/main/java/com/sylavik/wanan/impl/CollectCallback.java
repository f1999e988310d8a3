/*
 * Declares a single callback, onSetCount, that reports an int count.
 */
package com.sylavik.wanan.impl;

//收藏列表编辑状态
public interface CollectCallback {
    public void onSetCount(int count);
}

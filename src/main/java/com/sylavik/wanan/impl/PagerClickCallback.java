/*
 * Declares one onClick callback that receives a position.
 */
package com.sylavik.wanan.impl;

/**
 *  pager点击接口回传接口
 */
public interface PagerClickCallback {
    void onClick(int position);
}

/*
 * Declares a single callback, onHideProgress, taking no arguments.
 */
package com.sylavik.wanan.impl;

/**
 * 城市列表数据接口回传接口
 */
public interface CityListCallback {
    public void onHideProgress();
}

/*
 * Declares one callback, onAddChild, taking no arguments and returning nothing.
 */
package com.sylavik.wanan.impl;

public interface WorkExpCallback {
    public void onAddChild();
}

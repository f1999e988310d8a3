/*
 * Declares one callback, onClick, that receives a list position.
 */
package com.sylavik.wanan.impl;

public interface CommentZanCallback {
    void onClick(int position);
}

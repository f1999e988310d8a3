/*
 * Declares delete, edit and check callbacks, each receiving a list position.
 */
package com.sylavik.wanan.impl;

//收货列表列表编辑状态
public interface ReceiptAddressCallback {
    public void onDelete(int position);

    public void onEdit(int position);

    public void onCheck(int position);
}

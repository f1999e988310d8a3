/*
 * Lazily creates one shared instance holding an update name, an update code and a description.
 */
package com.sylavik.wanan.util;

public class MyThread {

    private static MyThread mMyThread;

    public String g2UpdateName = "";
    public int g2ValueCode;
    public String apk_update_desc = "";

    public static MyThread getMyThread() {
        if (mMyThread == null) {
            mMyThread = new MyThread();
        }
        return mMyThread;
    }

}

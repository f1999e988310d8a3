/*
 * Static holders for a ticket and the screen size, which stays zero until assigned.
 */
package com.sylavik.wanan.util;

public class Save_Value_Static {

    public static String Userticket;
    public static int mScreenWidth = 0;
    public static int mScreenHeight = 0;

}

package com.sylavik.wanan.bean;

/**
 * info:区域地址
 */
public class AddressBean{
    public String aname;    //区域名
    /**
     * Level codes are strings such as "0", so compare them with equals, not ==.
     */
    public String nlevel;   //区域类型 0：省 1：市区 2：县区
    public String id;       //区域ID
}

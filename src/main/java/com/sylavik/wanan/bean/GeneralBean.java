/*
 * Id and name pair; the name goes into cname, and the empty constructor leaves both null.
 */
package com.sylavik.wanan.bean;

/**
 * info: General 概括
 */
public class GeneralBean {
    public String id;
    public String cname;    //名字

    public GeneralBean() {
    }

    public GeneralBean(String id, String name) {
        this.id = id;
        this.cname = name;
    }
}

/*
 * Menu entry with a label and an icon resource id; the constructor sets only these two, so the
 * other fields stay null.
 */
package com.sylavik.wanan.bean;

public class BaseMenuBean {
    public String name;     //应用名称
    public int imgres;      //图标资源id
    public String content;  //应用简介(阅读点击进来显示)
    public String url;      //跳转对应URL
    public String menuId;

    public BaseMenuBean(String name, int res) {
        this.name = name;
        imgres = res;
    }
}

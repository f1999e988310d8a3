/*
 * Menu node with hierarchy ids and a flag of 0 or 1; one constructor sets only name and flag, and
 * the other sets nothing.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;

public class NewMenuBean implements Serializable {
    public String id;
    public String nlevel;
    public String name;
    public String icon;
    public String cname;
    public String left_id;
    public String right_id;
    public String remark;
    public String flag;     //0禁用 1可用

    public NewMenuBean(String name, String flag) {
        this.name = name;
        this.flag = flag;
    }

    public NewMenuBean() {
    }
}

/*
 * Two-level grouping: an id and cname like GeneralBean, plus a children list of GeneralBean that
 * starts empty.
 */
package com.sylavik.wanan.bean;

import java.util.ArrayList;
import java.util.List;

public class GeneralParentBean{
    public String id;
    public String cname;

    public List<GeneralBean> children = new ArrayList<>();

    public GeneralParentBean() {
    }

    public GeneralParentBean(String id, String name) {
        this.id = id;
        this.cname = name;
    }
}

/*
 * A product attribute's name and its value, both as strings.
 */
package com.sylavik.wanan.bean;

public class AttrValueBean {
    public String attrName;   //产品属性名称
    public String attrValue;  //产品属性值
}

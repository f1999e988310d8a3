package com.sylavik.wanan.bean;

/**
 * 商铺的优惠活动信息
 */
public class ShopActiveBean {
    public String id;
    public String companyName;   //公司名称
    public String pic;           //店铺图路径
    public String create_time;   //创建时间
    public String introduction;  //活动简介
    public String logoPic;       //logo图片
}

package com.sylavik.wanan.bean;

public class NewCompanyBean {
    public String id;           //商铺id
    public String distance;     //距离
    public String phone;        //商铺联系方式
    public String logoPic;      //logo图
    public String address;      //商铺地址
    public String score;			//星级评分
    public String isIndex;      //是否显示在首页(0否; 1是)
    public String shopName;     //店铺名称
}

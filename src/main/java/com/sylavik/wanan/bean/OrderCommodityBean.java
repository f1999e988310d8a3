package com.sylavik.wanan.bean;

public class OrderCommodityBean{
    public String attr_name;
    public String goodsname;  //购买商品名
    public String subgoodsmdf;//小商品编号
    public String avalue;  //小商品属性
    public String pic_url;    //购买商品小图路径
    public String subtotal;   //小计
    public String subOrderid; //子订单编号
    public String price;      //单价
    public String quantity;   //数量
    public String companyName;//店铺名称
}

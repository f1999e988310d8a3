/*
 * Product record for list display with its prices, rating and sales figures all as strings. It
 * keeps a retail price, a member or points price in prom_price and an original price, plus
 * minPrice and maxPrice spanning the variant prices.
 */
package com.sylavik.wanan.bean;

public class PanicCommodityBean {

    public String id;           //商品id
    public String goodsName;    //商品名称(名字)
    public String pic;          //商品图片
    public String price;        //商品价格(零售价)
    public String prom_price;   //商品价格(会员价)SCORE商品(积分)
    public String mainGoodsMdf; //组装商品主图拼图
    public String subGoodsMdf;  //规格商品拼图
    public String ishot;
    public String isnew;
    public String isperfect;
    public String isspecial_price;


    public String score;       //商品评分
    public String original_price;//商品原价
    public String maxPrice;     //商品最大金额
    public String minPrice;     //商品最小金额
    public String commentCount; //商品评论量
    public String orderCount;   //商品成交数(销量)
    public String amount;
    public String freeExpress;	//是否免运费
}

/*
 * Points-exchange item record in which credit is an int and everything else is a string, including
 * the status code; it is Serializable for passing between screens.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;

public class ScoreCommodifyBean implements Serializable {
    public String id;
    public int credit;          //消耗金额
    public String transNumber;  //物流运单号
    public String goodsMdf;     //商品简单拼图
    public String goodsName;    //商品名称
    public String detail;       //详情HTML
    public String status;       //商品状态(1已兑换2已发货3已完成)
    public String pic;
    public String res_url;
    public String useTime;
    public String create_time;
    public String price;
}

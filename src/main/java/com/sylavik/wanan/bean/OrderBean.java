package com.sylavik.wanan.bean;

public class OrderBean {
    public String id;             //订单id
    public String goodsMdf;       //产品拼图
    public String attrName;       //属性名称(尺寸,颜色等)
    public String attrValue;      //属性值(13寸,红色等)
    public String goodscount;     //下列商品数量
    public String goodsPictur;    //商品图片
    public String goodsName;      //商品名称
    public String mdf;
    public String price;          //价格
    public String order_number;   //订单ID号
    /**
     * 0 is the normal shop, 1 is group buying, 2 is a booking.
     */
    public String order_type;     //订单类型:0默认 1团购 2预定(0常规商城;1团购;2预定)
    /**
     * Money is held as a double here, so sums can show rounding drift.
     */
    public double totalprice;     //商品总价
    public String trans_method;   //配送方式
    public String order_time;     //下单时间
    public String pay_method;     //支付方式(0货到付款,1支付宝,2微信)
    /**
     * 2 means paid; any other code means not yet paid or failed.
     */
    public String pay_status;     //支付状态(0未付款,1妥投,2支付成功,3支付失败,4在线支付异步通知)
    public double totalmoney;     //订单总金额
    public String trans_number;   //物流单号
    public String comp_mark;      //看此IDcompare商品是不是该商家的商品(用于比较的,不显示)
    public String status;         //订单状态(0待发货，1已发货，2已完成，3全部)
    public double first_money;    //定金
    public String companyName;    //店铺名称
}

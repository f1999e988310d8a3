package com.sylavik.wanan.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailBean {

    public String ordermdf;       //订单编码
    public String status;         //订单状态(0待发货，1已发货，2已完成，3全部)
    public String order_number;   //订单ID号
    public String trans_method;   //配送方式
    public String order_time;     //下单时间
    public String pay_method;     //支付方式(0货到付款,1支付宝,2微信)
    public String pay_status;     //支付状态(0未付款,1妥投,2支付成功,3支付失败,4在线支付异步通知)
    /**
     * A string here, unlike the double totals in OrderBean.
     */
    public String total_money;     //订单总金额
    public String trans_number;   //物流单号
    public String trans_comp;     //物流公司
    public String name;     //订单联系人
    public String cellphone;     //订单联系方式
    public String order_address;     //订单地址
    public String detail_address;     //订单的详细地址

    public String pay_rate; //支付相关的编号
    public String shopmdf; //店铺拼图
    public String shopname; //店铺名称
    public String express_money; //配送费用
    public String use_scores; //使用的积分
    public String voucher_title; //使用的优惠卷名称

    public List<OrderCommodityBean> goods = new ArrayList<>();
}

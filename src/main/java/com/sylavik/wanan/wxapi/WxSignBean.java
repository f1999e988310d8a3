package com.sylavik.wanan.wxapi;

/**
 * What the server sends (wxpay/payOrder.do) for WeChat to pay one order; WXPayUtils takes it from
 * here.
 */
public class WxSignBean {
	/*服务器notify的回调地址*/
	public String notify_url;
	/*商户订单号*/
	public String out_trade_no;
	/*订单总金额，单位为分*/
	public String total_fee;
	/*商户API密钥，用于签名*/
	public String key;
	/*微信开放平台应用ID*/
	public String appid;
	/*微信支付商户号*/
	public String mch_id;
	/*终端IP*/
	public String spbill_create_ip;
}

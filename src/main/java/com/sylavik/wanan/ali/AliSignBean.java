/*
 * Carries the merchant and order fields for an Alipay payment request as public strings, among
 * them the total fee, callback URL, charset, sign type and the key used for signing; it holds no
 * logic.
 */
package com.sylavik.wanan.ali;

public class AliSignBean {
    /*商户的唯一的parnter和seller_id*/
    public String partner;
    public String seller_id;
    /*商品的标题/交易标题/订单标题/订单关键字等。*/
    public String subject;
    /*该笔订单的资金总额*/
    public String total_fee;
    /*订单描述*/
    public String body;
    /*服务器notify的回调地址	*/
    public String notify_url;
    /*商户可以自定义订单号	*/
    public String out_trade_no;
    /*接口名称*/
    public String service;
    /*参数编码字符集	*/
    public String _input_charset;
    /*支付类型*/
    public String payment_type;
    /*签名方式*/
    public String sign_type;
    /*商户的私钥*/
    public String private_key;
}

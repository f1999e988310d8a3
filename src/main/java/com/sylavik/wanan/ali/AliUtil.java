package com.sylavik.wanan.ali;

/**
 * Builds the order-info string the Alipay SDK pays: each field of the server's AliSignBean as
 * key="value", joined by '&'. The caller signs that string with Rsa and appends sign and sign_type.
 */
public class AliUtil {

	/** 商户的私钥, as the server sent it with the last order built here */
	public static String private_key;

	public static String getNewOrderInfo(AliSignBean asb) {
		private_key = asb.private_key;
		// Values go in unescaped, and a null field is written as the text "null". The signature
		// covers this exact string, so the field order and quoting must stay as they are.
		StringBuilder sb = new StringBuilder();
		// 合作者身份ID
		sb.append("partner=\"").append(asb.partner).append("\"");
		// 卖家支付宝账号
		sb.append("&seller_id=\"").append(asb.seller_id).append("\"");
		// 商户网站唯一订单号
		sb.append("&out_trade_no=\"").append(asb.out_trade_no).append("\"");
		// 商品名称
		sb.append("&subject=\"").append(asb.subject).append("\"");
		// 商品详情
		sb.append("&body=\"").append(asb.body).append("\"");
		// 商品金额
		sb.append("&total_fee=\"").append(asb.total_fee).append("\"");
		// 服务器异步通知页面路径
		sb.append("&notify_url=\"").append(asb.notify_url).append("\"");
		// 接口名称
		sb.append("&service=\"").append(asb.service).append("\"");
		// 支付类型
		sb.append("&payment_type=\"").append(asb.payment_type).append("\"");
		// 参数编码字符集
		sb.append("&_input_charset=\"").append(asb._input_charset).append("\"");
		return sb.toString();
	}
}

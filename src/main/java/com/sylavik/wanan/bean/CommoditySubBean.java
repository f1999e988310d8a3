/*
 * One purchasable variant of a product with its price, stock and attribute; count starts at 1, the
 * default quantity selected.
 */
package com.sylavik.wanan.bean;

public class CommoditySubBean {
	public String price;      //销售价
	public String mdf;        //拼图图片
	public String pic;		  //组装品小图
	public String cargo_number;//小商品货号
	public String quantity; //小商品库存
	public String promotion_price; //会员价
	public String attr_id;
	public String attr_name;
	public String avalue;

	public int count = 1;
	public int amount;
}

/*
 * Product record used on list and detail screens and for the data returned after an order is
 * created; most fields are strings kept as received. The three lists at the end start empty, so
 * code reading attributes, sub-products or comments gets an empty list rather than null until they
 * are filled.
 */
package com.sylavik.wanan.bean;

import java.util.ArrayList;
import java.util.List;

public class CommodityBean {

	/**
	 * Quantity the user is buying of this main product; saleCount, by contrast, counts past sales.
	 */
	public int count;     //大商品购买的数量
	public String id;     //主商品id
	public String mdf;     //大商品编码
	public String goods_name; //商品名称(名字)
	public String price;      //商品价格(零售价)
	public String act_id;      //活动id
	public int saleCount;      //销量(购买此商品的数量)
	public String subGoodsMdf; //小商品编码，生成订单以后返回显示
	public String goodsMdf;    //大商品编码，生成订单以后返回显示
	public String goodsName;   //商品名称，生成订单以后返回显示
	public String goodsNumber; //商品货号，生成订单以后返回显示
	public String commentCount;//商品的评论数，生成订单以后返回显示
	public String orderCount;  //商品的成交数，生成订单以后返回显示
	public String companyId;   //商品所属商铺编号，生成订单以后返回显示
	public String companyName; //商品所属商铺名称，生成订单以后返回显示
	public String companyLogo; //商品所属商铺logo图片
	public String isself;      //是否自营
	public String payRate;		   //商品支持的支付方式(1为支持微信支付,2为支持支付宝支付,3为支持微信和支付宝支付)
	public String createTime;
	public String prom_price; //商品的零售价格
	public String phone;
	public String pic;        //显示用的图片
	public String flag;
	public String minPrice;   //小商品最小金额
	public String maxPrice;   //小商品最大金额
	public String qq;
	public String roundPic;
	public String mainGoodsPic; //主图，通过小图拼接，生成订单以后返回
	public String mainGoodsMdf; //主图拼图结果
	//----------------------(以下为详情要显示的，而列表无)
	public List<AttrValueBean> attrValue = new ArrayList<AttrValueBean>();
	public List<CommoditySubBean> subList = new ArrayList<CommoditySubBean>();
	public List<CommodityCommentBean> goodComments = new ArrayList<CommodityCommentBean>();
}

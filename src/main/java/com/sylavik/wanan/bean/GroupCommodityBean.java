/*
 * Group-buy product record that combines product, shop and delivery fields for list and detail
 * screens, declared Serializable for passing between screens. Unlike in CommodityBean, isself and
 * payRate are ints here. The attribute, sub-product and comment lists start empty, so detail code
 * sees empty lists until they are filled.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupCommodityBean implements Serializable {


    public String id;
    public String mdf;
    public String score;     //商品评分
    public int isself;       //是否自营
    public String price;
    public String goodsNumber; //商品货号，生成订单以后返回显示
    public String goodsMdf;
    public String goodsName;
    public String goods_name; //商品名称(名字)
    public String cell_phone; //联系电话
    public String logo_pic;   //店铺logo
    public String flag;        //商品状态
    public String detailDesc;  //详情HTML
    public String star;        //店铺的星级评分
    public String notice;      //店铺的公告
    public String company_name;//店铺的店铺名称
    public String address;
    public String phone;		//配送电话
    public String qq;			//配送qq
    public String roundPic;
    public String mainGoodsMdf;
    public String subGoodsMdf;
    public String description;
    public String intro;
    /**
     * Three image fields serve different screens: resUrl for lists, imgUrl for the detail page and
     * pic for general display.
     */
    public String resUrl;   //列表显示图片
    public String url;
    public String telephone;   //电话
    public String shopName;   //店铺名称
    public String shopAddress;  //店铺的地址
    public String shopPrice;
    /**
     * The codes line up as flags: 3 is 1 plus 2, meaning both WeChat and Alipay are supported.
     */
    public int payRate;		   //商品支持的支付方式(1为支持微信支付,2为支持支付宝支付,3为支持微信和支付宝支付)
    public String companyId;   //商品所属商铺编号，生成订单以后返回显示
    public String companyName; //商品所属商铺名称，生成订单以后返回显示
    public String companyLogo; //商品所属商铺logo图片
    public int saleCount;      //销量(购买此商品的数量)
    public String orderCount;  //商品的成交数，生成订单以后返回显示
    public String commentCount;//商品的评论数，生成订单以后返回显示
    public String imgUrl;		//详情页面显示的图片
    public String mainGoodsPic; //主图，通过小图拼接，生成订单以后返回
    public String pic;//显示用的图片
    public String minPrice;//小商品最小金额
    public String maxPrice;//小商品最大金额
    /**
     * Here count is the number of sub-products, not a purchase quantity as in CommodityBean.
     */
    public int count;//小商品数量
    public String createTime;
    //----------------------(以下为详情要显示的，而列表无)
    public List<AttrValueBean> attrValue = new ArrayList<AttrValueBean>();
    public List<CommoditySubBean> subList = new ArrayList<>();
    public List<CommodityCommentBean> goodComments = new ArrayList<>();

    public String isCollect;

}

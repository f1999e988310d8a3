/*
 * Local shop record with opening hours, contact, rating and distance, declared Serializable so it
 * can be passed between screens. Its comment list holds LifeShopCommentBean entries and starts
 * empty rather than null.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LifeShopBean implements Serializable {
	public String id;             //商铺id
	public String busStartTime;   //开始时间
	public String busEndTime;     //结束时间
	public String contentMan;     //联系人
	public String commentCount;   //商铺评论数量
	public String description;    //商铺简介
	public String score;          //商铺分数
	public String isIndex;        //是否为首页显示(0否1是)
	public String phone;          //商铺联系电话
	public String address;        //商铺地址
	public String resUrl;
	public String logoPic;        //商铺的大图
	public String shopName;       //商铺名称
	public String distance;       //商家距离
	public String mdf;
	public List<LifeShopCommentBean> comment = new ArrayList<LifeShopCommentBean>();
}

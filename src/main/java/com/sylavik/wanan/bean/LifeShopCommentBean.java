/*
 * One comment on a local shop, with all values as strings; it is Serializable so it can travel
 * inside LifeShopBean.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;

public class LifeShopCommentBean implements Serializable {
	public String score;       //评论分数
	public String username;    //用户名
	public String isAno;       //是否匿名评论(0不是，1是)
	public String commTime;    //评论时间
	public String mdf;
	public String content;     //评论内容
	public String pic;
	public String shopName;    //发表评论商铺名
	public String head_url;
}

package com.sylavik.wanan.bean;

import java.io.Serializable;

/**
 * info: 基础资讯
 */
public class BaseInfoBean implements Serializable {
	public String id;
	public int likeCount;     //点赞数
	public int commentNumber; //评论数
	/**
	 * 0 opens the item inside the app, 1 opens a web address.
	 */
	public int openType;      //打开类型(0本地;1网址)
	public String instruction;//简介
	public String icon;       //logo图或者列表显示的图
	public String pic;        //指得是轮播图（首页多张图片，活动是一张图片）
	public String url;        //网址
	public String title;
	public String update_time; //更新时间
	public String openUrl;    //网址
	public String name;       //名称
	public String pic_url;    //答题logo图片路径
	public String create_time;
	public String flag;
	public String creator;
	public String tel;
}

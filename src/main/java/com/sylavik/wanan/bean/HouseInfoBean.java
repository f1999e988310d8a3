/*
 * Housing listing record with its counts as ints and its text fields as strings, declared
 * Serializable for passing between screens.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;

/**
* 安家模块的具体字段信息
 */

public class HouseInfoBean implements Serializable{
	public String id;
	public int likeCount;     //点赞数
	public String intro;      //简介
	public String title;
	public String url;     //网址
	public String detail;     //详情路径
	public String qq;
	public String create_time;
	public String address;
	public int commentCount;   //评论数
}

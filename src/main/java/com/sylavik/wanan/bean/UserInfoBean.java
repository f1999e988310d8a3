/*
 * User profile with ints for sex, points, and collection and voucher counts, and strings for names
 * and contact details.
 */
package com.sylavik.wanan.bean;

public class UserInfoBean {
	public int sex;
	public int score;          //积分
	public int collectCount;   //数据库名称未改
	public int voucherCount;   //数据库名称未改
	public String name;        //真实名称
	public String phone;
	public String nickname;    //昵称
	public String email;
	public String username;
	public String head_img;
	public String isResume;
}

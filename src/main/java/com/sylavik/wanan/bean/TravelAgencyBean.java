package com.sylavik.wanan.bean;

/**
 * info:旅行社数据实体类
 */
public class TravelAgencyBean {
	public String id;
	public String title;//旅行社名称
	public String name;//联系人
	public String phone;//联系电话
	public String picUrl;//图片路径
	public String address;//详细地址
	public String latitude;
	public String longitude;
	public String commFiles;
}

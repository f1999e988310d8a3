/*
 * Tour route record with a title, content, picture, creator and times.
 */
package com.sylavik.wanan.bean;

public class TourismLineBean {
	public String id;
	public String title;//标题
	public String content;//内容
	public String picUrl;//图片路径
	public String creator;
	public String createTime;
	public String commFiles;
	public String updateTime;
}

package com.sylavik.wanan.bean;

/**
 * info:景点列表具体信息字段(bean类)
 */
public class ViewSpotBean {
	public String id; 
	public String title;//标题
	public String littleTitle;//副标题
	public String picUrl;//图片路径
	public String price;//门票金额
	public String isIndex;//是否为首页（0否；1是）
	public String content;//具体内容
	public String areaCode;//县区Id
	public String longitude;//经度
	public String latitude;//纬度
	public String commFiles;//附件
	public String address;//景点地址
	public String openTime;//景点开放时间
	public String closeTime;//景点关闭时间
	public String phone;//购票热线
	public String userDistance;//距离
	public String remark;//备注
	public String createTime;//创建时间
	public String updateTime;//更新时间
	public String creator;//创建人
}

/*
 * One schedule entry of a tour route, with a title, content and a list of inner Spot records that
 * starts empty.
 */
package com.sylavik.wanan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * info:旅游线路日程数据实体类
 */
public class ScheduleLineBean {
	public List<Spot> spots = new ArrayList<Spot>();
	public class Spot{
		public String id;
		public String spotName;//景点名称
		public String picUrl;//景点图片
	}
	public String id;
	public String scheduleTitle;//日程标题
	public String content;//日程内容
}

/*
 * Holds one job posting as plain public fields with no behavior: title, salary, industry, work
 * area, required experience, company and contact details, a collected flag and content; only
 * lowest_degree is an int.
 */
package com.sylavik.wanan.bean;

public class WorkJobBean {
	public String job_id;
	public String job_value;//岗位名字
	public String create_user;
	public String update_time;
	public String job_salary;
	public String recruit_id;
	public String create_time;
	public String industry_id;
	public String industry_vlaue;//行业
	public String work_area_id;
	public String work_area_value;//工作地点
	public String work_time;//工作经验
	public int lowest_degree;
	public String recruit_name;
	public String company_name;
	public String company_detail;
	public String link_user;
	public String link_phone;
	public String link_address;
	public String isCollect;//是否收藏
	public String content;
	
}

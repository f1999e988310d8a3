package com.sylavik.wanan.bean;

import java.util.List;

public class WorkJobWantBean {
	public String resume_id;
	public String resume_name;
	public String user_id;
	public String user_name;
	public String birth_day;
	public String sex;
	public String work_time;//working time
	public String phone;
	public String now_area_value;//toplevel now address  value
	public String now_area_id;//toplevel    now address  id
	public String now_address;
	public WantInfoBean wantInfo;
	public String update_time;
	
	public List<WorkExpBean> workExps;
	
	/**
	 * This is a non-static inner class, so each instance needs an enclosing WorkJobWantBean; code
	 * that builds one on its own must write outer.new WantInfoBean().
	 */
	public class WantInfoBean {
		public String want_id;//	ID
		public String resume_id;//简历ID
		public String job_id;//	岗位ID
		public String job_value;//岗位名称
		public String industry_id;//行业ID
		public String industry_vlaue;//行业名称
		public String want_area_id;//意向城市ID
		public String want_area_value;//	意向城市名称
		public String job_salary;//意向薪资
		public String school_name;//毕业学校
		public String major;//专业
		public String grad_time;//毕业时间
		public int highest_degree;//学历
		public String work_exp;//工作时间
		public String project_exp;//项目经验
	}
	
	
}

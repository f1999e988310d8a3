package com.sylavik.wanan.bean;

import java.util.ArrayList;
import java.util.List;

public class UserResumeBean{
	public String resumeId;      //简历表id
	public String resumeName;    //简历名字
	public String relName;       //真实姓名
	public String jobId;         //期望工作岗位ID
	public String jobValue;      //期望工作岗位
	public String jobSalaryValue;//期望薪资值
	public String jobSalary;     //期望薪资ID
	public String phone;
	public String industryValue; //行业值
	public String industryId;    //行业ID
	public String major;         //专业
	public String schoolName;    //毕业学校名
	public String workExp;			//工作经验
	public String nowAreaId;     //当前区域ID
	public String nowAreaValue;  //当前区域值
	public String wantAreaId;    //期望区域ID
	public String wantAreaValue; //期望区域值
	public String workTime;      //从业时间
	public String workTimeValue; //从业时间描述
	public String gradTime;      //毕业时间
	public String createTime;    //简历创建时间
	public String birthDay;      //生日
	/**
	 * Degree codes run from 1, primary school, to 9, doctorate.
	 */
	public String highestDegree; //最高学历(1小学 2中学 3职中 4高中 5中专 6大专 7本科 8硕士 9博士)
	public String sex;           //性别(0男 1女)
	public String projectExp;		//项目经验

	public List<WorkExpBean> workExperience = new ArrayList<WorkExpBean>();
}

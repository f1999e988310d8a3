package com.sylavik.wanan.bean;

public class WorkExpBean{
	public String id;             //简历工作经验id
	public String wantId;         //简历id
	public String companyName;    //上一个公司名字
	public String jobName;        //上一个岗位名字
	public String entryTime;      //工作入职时间(yyyy年MM月)
	public String leaveTime;      //离职时间(yyyy年MM月)
	
}

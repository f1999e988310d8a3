package com.sylavik.wanan.bean;

public class WorkBean{

    public static final String TYPE_WANT = "type_want";     //想要工作
    public static final String TYPE_RECRUIT = "type_recruit"; //找工人

    public String company_name;       //公司名称
    public String recruit_id;         //我要工作ID
    public String recruit_name;       //我要工作名称
    public String user_name;      //用户名(1证明没有找过工作)
    public String job_name;     //工作标题
    public String job_salary;     //职位薪酬
    public int highest_degree;        //想找工作的学历
    public int lowest_degree;
    public String want_area_value;    //想找工作的区域
    public String work_area_value;
    public String work_time;      //招聘工作时间
    public String update_time;
    public String resume_name;
    /**
     * A value that is not empty means this user has already looked for work.
     */
    public String resume_id;      //不为空表示已经找过工作
    public int sex;           //性别 0 男 1 女
}

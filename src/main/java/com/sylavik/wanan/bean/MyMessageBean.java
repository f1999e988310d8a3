package com.sylavik.wanan.bean;

public class MyMessageBean{
    public String id;          //消息id
    public String title;       //标题
    public String create_time; //创建时间
    public String content;     //内容
}

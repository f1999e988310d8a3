package com.sylavik.wanan.bean;

public class InfoCommentBean{
	public String id;              //评论ID
	public int likeCount;          //点赞数
	public String headUrl;          //评论人头像
	public String comment_user;     //评论人
	public String com_text;         //评论内容
	public String com_time;         //评论时间
}

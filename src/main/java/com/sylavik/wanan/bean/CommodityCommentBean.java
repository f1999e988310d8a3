package com.sylavik.wanan.bean;

import java.io.Serializable;

/**
 * info:商品详情下的评论
 */
public class CommodityCommentBean implements Serializable {
    public String grade;     //评分分数
    public String head_url;  //头像路径
    public String id;        //数据库id
    public String goodId;    //商品的id
    public String goodsName; //商品的名字
    /**
     * 0 means shown by name, 1 means anonymous.
     */
    public String isAno;     //是否匿名发表(0否1是)
    public String is_ano;
    public String commTime;  //评论时间
    public String comment_time;
    public String content;    //评论内容
    public String pic;        //发表的图片(分解取第一张显示)
    public String imgs;       //发表的所有图片
    public String avalue;        //商品属性值
    public String username;        //用户名
    public String score;      //打多少分
    public String userId; //用户的id
    public String userName;   //用户名
    public String res_url;    //资源图片路径
}

package com.sylavik.wanan.bean;

public class MyCollectBean{
    /**
     * Collect type codes are strings; compare them with equals against collect_type.
     */
    public static final String TYPE_NEWS = "10";  //资讯
    public static final String TYPE_JOB = "50";  //招聘
    public static final String TYPE_SHOP = "60";  //商家
    public static final String TYPE_COMMODITY = "20";  //商品
    public static final String TYPE_GROUP = "80";  //团购

    public boolean isChoose = false;

    public String company_name;       //公司名称
    public String collect_time;       //收藏时间
    public String address;            //地址
    public String keyWord;            //关键词
    public String price;              //价格
    public int star;
    public String url;                //图片
    public String title;              //标题
    public String link_id;            //对应的ID
    public String collect_type;       //收藏类型 10：资讯 20：商品 60:商家 80：团购
    public String id;                 //收藏ID
}

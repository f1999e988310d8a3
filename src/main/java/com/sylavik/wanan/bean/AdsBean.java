/*
 * Serializable ad record that can open its own target screen: intentToDetail picks an activity
 * from ad_type and starts it with the given Context. Goods, company and article ads pass link_id
 * under the extra key "id", and hyperlink ads pass the whole bean under "adb". A null or unmatched
 * ad_type starts nothing.
 */
package com.sylavik.wanan.bean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylavik.wanan.activity.CommodityDetailActivity;
import com.sylavik.wanan.activity.GroupDetailActivity;
import com.sylavik.wanan.activity.HotInfoDetailActivity;
import com.sylavik.wanan.activity.ShopHolderActivity;
import com.sylavik.wanan.activity.SingleWebviewActivity;

import java.io.Serializable;

/**
 * info:广告
 */
public class AdsBean implements Serializable {
    /**
     * These values are compared against ad_type in intentToDetail with String.equals, so a match
     * must be exact and is case-sensitive.
     */
    public static final String TYPE_GOODS = "goods";           //跳转到商品
    public static final String TYPE_COMPANY = "company";         //跳转到店铺
    public static final String TYPE_ARTICLE = "article";         //跳转到资讯文章
    public static final String TYPE_HYPERLINK = "hyperlink";       //跳转的url

    public String ad_type;//   广告类型 指示该广告是对应哪个模块
    public String url;//         跳转的url
    public String intro;      //广告描述
    public String link_name; //广告名称
    /**
     * intentToDetail reads this as the target id for goods, company and article ads; hyperlink ads
     * ignore it.
     */
    public String link_id; //资源id 跟广告类型各有不同。比如广告类型为商品，资源id就是商品id
    public String flag;    //广告状态 0关闭 1开启
    public String id;//        广告ID
    public String img;     //广告图片
    public String title;      //广告名称
    public String areaId;      //所属地区对应的id
    public String html_content;//Web视图内容


    //跳转到详情
    public void intentToDetail(Context context) {
        // A missing ad_type makes the whole method do nothing instead of throwing on equals.
        if (ad_type != null) {
            if (ad_type.equals(TYPE_GOODS)) {
                Intent intent = new Intent(context, CommodityDetailActivity.class);
                intent.putExtra("id", link_id);
                context.startActivity(intent);
            } else if (ad_type.equals(TYPE_COMPANY)) {
                Intent intent = new Intent(context, ShopHolderActivity.class);
                intent.putExtra("id", link_id);
                context.startActivity(intent);
            } else if (ad_type.equals(TYPE_ARTICLE)) {
                Intent intent = new Intent(context, HotInfoDetailActivity.class);
                intent.putExtra("id", link_id);
                context.startActivity(intent);
            } else if (ad_type.equals(TYPE_HYPERLINK)) {
                // The web screen receives the full bean, so url, title and html_content all travel
                // with it; this is why the class is Serializable.
                Intent intent = new Intent(context, SingleWebviewActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("adb", this);
                intent.putExtras(b);
                context.startActivity(intent);
            } else if (ad_type.equals(TYPE_HYPERLINK)) {//跳转到团购详情
                Intent intent = new Intent(context, GroupDetailActivity.class);
                intent.putExtra("id", link_id);
                context.startActivity(intent);
            }
        }
    }

}

/*
 * Shop profile received for display and declared Serializable so it can be passed between screens.
 * star is a numeric rating, while is_supply and isCollect are kept as strings holding 0 or 1.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;

/**
 * 商铺信息
 */
public class CompanyBean implements Serializable {
    public String id;
    public String manager_id;
    public String company_name;
    public String qq;
    public String telephone;
    public String address;
    public String intro;
    public int star;                    //星级
    public String description;
    public String fans_number;          //粉丝数
    public String industry_name;        //行业
    public String scale_name;           //规模
    public String nature_name;          //性质
    public String logo_pic;
    public String classify_id;
    public String is_supply;            //货源(0非; 1是)
    public String isCollect;            //该店铺是否被收藏 1为收藏
}

/*
 * Promotion record with a picture, a button name, an intro, start and end dates, an on or off flag
 * and a progress status, all kept as strings.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;

public class SellBean implements Serializable {
    public String id;
    public String act_pic;         //店铺图路径
    public String act_exp_isfree;  //有无免运费
    public String act_name;        //按钮名称
    public String act_intro;       //活动简介
    public String act_startdate;   //活动开始时间
    public String act_enddate;     //活动结束时间
    public String flag;            //状态(0不启动，1启动)
    public String status;          //进行状态(进行中,特惠中,已结束)
}

/*
 * Shop record with hours, contact, address, rating and a list of CommodityCommentBean entries that
 * starts empty. isCheck records whether the shop is selected in a list and starts false; the class
 * is Serializable for passing between screens.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewGroupCommodityBean implements Serializable {


        public String id;           //商铺id
        public String busStartTime; //开始时间
        public String busEndTime;   //结束时间
        public String contentMan;   //联系人
        public String description;  //商铺简介
        public String phone;        //商铺联系方式
        public String address;      //店铺地址
        public String shopName;     //店铺名称
        public List<CommodityCommentBean> comment = new ArrayList<>();
        public String score;			//星级评分
        public String commentCount;   //商铺评论数量
        public String mdf;
        public String resUrl;   //列表显示图片
        public boolean isCheck;    //是否选中商家


}

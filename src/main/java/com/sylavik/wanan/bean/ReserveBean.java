package com.sylavik.wanan.bean;

import java.io.Serializable;

public class ReserveBean implements Serializable {
    public String id;
    public String shopName; //店铺的名称
    public String pic;      //单件最外面包无的小图
    public String remark;   //备注
    public String reTime;   //预约时间
    /**
     * 0 means not yet used, 1 used, 2 invalid.
     */
    public String status;   //预约的状态（0=待使用 1=已使用 2=无效）
    public String reNumber; //订单号
    public String reMdf;
    public String realName; //订单联系人
    public String phone;
    public String shopId;   //店铺的ID
    public String flag;     //无用
}

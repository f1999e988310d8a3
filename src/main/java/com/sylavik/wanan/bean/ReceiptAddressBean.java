/*
 * Delivery address record with contact, region, street and postcode, Serializable for passing
 * between screens; isdefault is an int, unlike the string fields.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;

public class ReceiptAddressBean implements Serializable{
    public String id;         //地址ID
    public String name;       //收货人姓名
    public String cellphone;  //收货人电话
    public String area;
    public String areaValue;  //区域值
    public String address;    //区域地址(具体到街道)
    public int isdefault;     //默认(0＝普通 1＝默认)
    public String postcode;   //邮编
    public String create_time;
    public String price;
}

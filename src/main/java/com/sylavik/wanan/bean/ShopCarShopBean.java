/*
 * One shop's group in the cart: its goods list starts empty, and isChoose and isEdit start false.
 */
package com.sylavik.wanan.bean;

import java.util.ArrayList;
import java.util.List;

public class ShopCarShopBean{
    public boolean isChoose = false;        //是否选中店铺
    public boolean isEdit = false;          //是否处于编辑状态
    public String companyId;
    public String companyName;         //公司店铺名称
    public int count;
    public double price;
    public List<ShopCarCommodityBean> goods = new ArrayList<>();
}

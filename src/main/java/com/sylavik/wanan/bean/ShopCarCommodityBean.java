/*
 * Cart line item whose identity is its mainGoodsMdf: equals treats two items with the same value
 * as the same product, so list lookups that use equals find them regardless of quantity or
 * selection.
 */
package com.sylavik.wanan.bean;

public class ShopCarCommodityBean {
    public String goodsId;        //商品id
    public String mainGoodsMdf;   //拼图
    public String subGoodsMdf;    //子商品编号
    public String gstandard;      //规格
    public String goodsName;      //商品名称
    public String img;            //列表小图
    public String create_time;    //商品添加时间
    public String phone;          //配送电话
    public String amount;         //销售价格
    public String companyId;      //商品所属商铺id
    public String companyName;    //店铺名称
    public String payRate;
    public String userid;
    public double goodsprice;
    public int quantity;
    public boolean isChoose = false;  //是否选中

    public String cartId;
    public String attrName;
    public String attrValue;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        //类型不同则不相等
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ShopCarCommodityBean mobj = (ShopCarCommodityBean) obj;
        //mainGoodsMdf相同视为同一商品
        if (mobj.mainGoodsMdf.equals(mainGoodsMdf)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }
}

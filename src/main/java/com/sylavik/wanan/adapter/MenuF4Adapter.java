/*
 * Reuses the menu grid's binding code with a second row layout and six entries of its own.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.BaseMenuBean;

/**
 * “我的”菜单：固定 6 项，顺序与 Fragment4 的点击处理一致
 */
public class MenuF4Adapter extends MenuF1Adapter {

	/**
	 * The protected parent constructor adds nothing, so the list holds only these six items, at
	 * positions 0 to 5.
	 */
	public MenuF4Adapter(Context context) {
		super(context, R.layout.item_basemenu_grid2);
		list.add(new BaseMenuBean("我的订单", R.drawable.btnf4n1));
		list.add(new BaseMenuBean("我的收藏", R.drawable.btnf4n2));
		list.add(new BaseMenuBean("我的预约", R.drawable.btnf4n3));
		list.add(new BaseMenuBean("积分记录", R.drawable.btnf4n4));
		list.add(new BaseMenuBean("我的评论", R.drawable.btnf4n5));
		list.add(new BaseMenuBean("更多", R.drawable.btnf4n6));
	}
}

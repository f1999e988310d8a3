/*
 * Binds products to item_commodity grid cells showing an image, a name and a price. Cell views are
 * reused through a ViewHolder tag. The adapter keeps the caller's list and sets no click
 * listeners, so clicks are left to whatever hosts the grid.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.CommodityBean;
import com.sylavik.wanan.util.DoubleUtil;

import java.util.List;

/**
 * 商品宫格：图片、名称、价格；点击由宿主处理
 */
public class CommodityAdapter extends BaseAdapter {

	private List<CommodityBean> list;
	private Context context;
	private LayoutInflater inflater;

	public CommodityAdapter(Context context, List<CommodityBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_commodity, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CommodityBean entity = list.get(position);
		// 商品列表返回 goods_name，促销活动列表返回 goodsName
		vh.tv_name.setText(TextUtils.isEmpty(entity.goods_name) ? entity.goodsName : entity.goods_name);
		// The price is formatted by DoubleUtil.formatPrice and prefixed with the ￥ sign.
		vh.tv_price.setText("￥" + DoubleUtil.formatPrice(entity.price));
		// The image is center-cropped into the cell, with the loading icon shown during the load
		// and on failure. Calling into on a recycled ImageView replaces its earlier load.
		Glide.with(context).load(entity.pic).centerCrop().placeholder(R.drawable.icon_loading)
				.error(R.drawable.icon_loading).into(vh.img_head);
		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView tv_name;
		TextView tv_price;
	}
}

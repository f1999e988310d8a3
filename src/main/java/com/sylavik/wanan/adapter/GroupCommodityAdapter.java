/*
 * Binds a list of GroupCommodityBean items to rows of item_group_commodity. Each row shows the
 * goods name, the price passed through DoubleUtil.formatPrice behind a ￥ sign, the shop price
 * struck through, and an image loaded by Glide. Each row is inflated once, and its child views are
 * cached in a ViewHolder stored as the row's tag, so a recycled row skips findViewById.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.GroupCommodityBean;
import com.sylavik.wanan.util.DoubleUtil;

import java.util.List;

public class GroupCommodityAdapter extends BaseAdapter {

	private List<GroupCommodityBean> list;

	public GroupCommodityAdapter(Context context, List<GroupCommodityBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a different item once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_group_commodity, null);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tv_oldprice = (TextView) convertView.findViewById(R.id.tv_oldprice);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		GroupCommodityBean entity = list.get(position);

		vh.tv_content.setText(entity.goodsName);
		vh.tv_price.setText("￥" + DoubleUtil.formatPrice(entity.price));
		// setFlags replaces every paint flag with strike-through alone, so anti-aliasing has to be
		// turned back on in the next line. Doing both on each bind keeps recycled rows alike.
		vh.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		vh.tv_oldprice.getPaint().setAntiAlias(true);
		vh.tv_oldprice.setText("￥" + entity.shopPrice);

		// Glide shows icon_loading while loading and on failure. Loading into a reused ImageView
		// replaces the request that view had for an earlier item.
		Glide.with(context).load(entity.imgUrl).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);

		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView tv_price;
		TextView tv_oldprice;
		TextView tv_content;
	}

	/**
	 * Built once from the constructor's context and used for every row inflation.
	 */
	private LayoutInflater inflater;
	private Context context;
}

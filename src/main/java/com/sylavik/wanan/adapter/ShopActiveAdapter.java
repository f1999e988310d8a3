/*
 * Lists shop events, one row per ShopActiveBean: the shop's logo, name and posting time above the
 * event picture and its summary. getView inflates item_shop_active only for new rows and keeps its
 * five child views in a ViewHolder stored as the tag. On each call it rebinds every text and both
 * pictures.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.ShopActiveBean;

import java.util.List;

/**
 * 店铺活动列表：店铺logo、名称、发布时间，活动图片和活动简介
 */
public class ShopActiveAdapter extends BaseAdapter {

	private List<ShopActiveBean> list;
	private Context context;
	private LayoutInflater inflater;

	public ShopActiveAdapter(Context context, List<ShopActiveBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list means zero rows.
		return (list != null) ? list.size() : 0;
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_shop_active, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.img_shop = (ImageView) convertView.findViewById(R.id.img_shop);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ShopActiveBean entity = list.get(position);
		vh.tv_name.setText(entity.companyName);
		vh.tv_time.setText(entity.create_time);
		vh.tv_content.setText(entity.introduction);
		// Both images use icon_loading while loading and on failure. Each into call replaces the
		// request left on that recycled ImageView, so a picture from an earlier row does not land
		// here.
		Glide.with(context).load(entity.logoPic).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);
		Glide.with(context).load(entity.pic).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_shop);

		return convertView;
	}

	class ViewHolder {
		ImageView img_head, img_shop;
		TextView tv_name, tv_time, tv_content;
	}
}

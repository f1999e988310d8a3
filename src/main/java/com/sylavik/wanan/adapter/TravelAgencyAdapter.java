/*
 * Lists travel agencies, one row per TravelAgencyBean with logo, agency name, contact person,
 * phone and address. Rows come from item_travel_agency, and their views are cached in a ViewHolder
 * kept as the tag. Each getView call rebinds all five from the bean at that position.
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
import com.sylavik.wanan.bean.TravelAgencyBean;

import java.util.List;

/**
 * 旅游社列表：logo、旅行社名称、联系人、电话和地址
 */
public class TravelAgencyAdapter extends BaseAdapter {

	private List<TravelAgencyBean> list;
	private Context context;
	private LayoutInflater inflater;

	public TravelAgencyAdapter(Context context, List<TravelAgencyBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.item_travel_agency, null);
			vh.logo = (ImageView) convertView.findViewById(R.id.logo);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_linkman = (TextView) convertView.findViewById(R.id.tv_linkman);
			vh.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		TravelAgencyBean entity = list.get(position);
		// The logo is loaded from picUrl, with icon_loading during loading and on failure.
		Glide.with(context).load(entity.picUrl).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.logo);
		// The agency name comes from title, while the bean's name field holds the contact person.
		vh.tv_name.setText(entity.title);
		// Contact, phone and address each get a fixed label in front, so a phone of 12345 shows as
		// 电话：12345.
		vh.tv_linkman.setText("联系人：" + entity.name);
		vh.tv_phone.setText("电话：" + entity.phone);
		vh.tv_address.setText("地址：" + entity.address);

		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		TextView tv_name, tv_linkman, tv_phone, tv_address;
	}
}

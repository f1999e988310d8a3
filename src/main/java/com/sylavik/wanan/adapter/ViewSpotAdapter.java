/*
 * Lists scenic spots, one row per ViewSpotBean with picture, title, subtitle, starting price and
 * address. getView inflates item_viewspot for a new row and caches its five views in a ViewHolder
 * stored as the tag. On each call, for a new or a recycled row, it rebinds every one of them from
 * the bean at that position.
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
import com.sylavik.wanan.bean.ViewSpotBean;

import java.util.List;

/**
 * 热门景点列表：图片、标题、副标题、起价和地址
 */
public class ViewSpotAdapter extends BaseAdapter {

	private List<ViewSpotBean> list;
	private Context context;
	private LayoutInflater inflater;

	public ViewSpotAdapter(Context context, List<ViewSpotBean> list) {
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
			convertView = inflater.inflate(R.layout.item_viewspot, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ViewSpotBean entity = list.get(position);
		// picUrl is centre-cropped into img_head, with icon_loading during the load and on
		// failure.
		Glide.with(context).load(entity.picUrl).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);
		vh.tv_name.setText(entity.title);
		vh.tv_label.setText(entity.littleTitle);
		// The price gets the suffix 元起, so a price of 88 shows as 88元起.
		vh.tv_price.setText(entity.price + "元起");
		vh.tv_address.setText(entity.address);

		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView tv_name, tv_label, tv_price, tv_address;
	}
}

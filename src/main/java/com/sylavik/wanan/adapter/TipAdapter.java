/*
 * Lists travel tips, one row per TipBean with a picture, a name and an English name. New rows are
 * inflated from item_tip and their views cached in a ViewHolder kept as the tag. Recycled rows
 * reuse that holder, and all three views are rebound from the bean at that position.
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
import com.sylavik.wanan.bean.TipBean;

import java.util.List;

/**
 * 旅游小贴士列表：图片、中文名和英文名
 */
public class TipAdapter extends BaseAdapter {

	private List<TipBean> list;
	private Context context;
	private LayoutInflater inflater;

	public TipAdapter(Context context, List<TipBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = inflater.inflate(R.layout.item_tip, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_subname = (TextView) convertView.findViewById(R.id.tv_subname);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		TipBean entity = list.get(position);
		// pic_url is loaded centre-cropped, with icon_loading shown until it arrives or if it
		// fails.
		Glide.with(context).load(entity.pic_url).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);
		vh.tv_name.setText(entity.name);
		vh.tv_subname.setText(entity.english_name);

		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView tv_name, tv_subname;
	}
}

/*
 * Shows shops as rows with the shop name, a labeled phone number, a labeled address and a logo
 * loaded through Glide. Rows are reused through a ViewHolder and have no click handling here.
 */
package com.sylavik.wanan.adapternew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.NewCompanyBean;

import java.util.List;

public class HorizontalItemAdapter extends BaseAdapter {

	private List<NewCompanyBean> list;
	private Context context;
	private LayoutInflater inflater;

	public HorizontalItemAdapter(Context context, List<NewCompanyBean> biblist) {
		super();
		this.list = biblist;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated only when there is no view to recycle. Otherwise the cached holder
		// is taken from the tag.
		if (convertView == null) {

			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_horizontal, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The cast is needed because getItem returns Object here.
		final NewCompanyBean bean = (NewCompanyBean) getItem(position);
		
		vh.tv_name.setText(bean.shopName);
		// Fixed labels are prepended to the values. By string concatenation, a null phone or
		// address would appear as "null".
		vh.tv_tel.setText("电话："+bean.phone);
		vh.tv_address.setText("地址："+bean.address);
		// The logo is cropped to fill the view, with icon_loading shown while loading and on
		// failure.
		Glide.with(context).load(bean.logoPic).centerCrop().placeholder(R.drawable.icon_loading).
		error(R.drawable.icon_loading).into(vh.img_head);

		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_tel, tv_address;
		ImageView img_head;
	}
}

/*
 * Binds attribute name and value pairs to item_attr rows, one pair per row, reusing each row's
 * views through a ViewHolder tag. The adapter keeps the caller's list, so changes to that list
 * show after the adapter is notified.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.AttrValueBean;

import java.util.List;

/**
 * 商品属性面板：每行一个属性名和属性值
 */
public class AttrAdapter extends BaseAdapter {

	private List<AttrValueBean> list;
	private LayoutInflater inflater;

	public AttrAdapter(Context context, List<AttrValueBean> list) {
		super();
		this.list = list;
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
		// Only a new row is inflated and searched for its views. A recycled row takes them from
		// its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_attr, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AttrValueBean entity = list.get(position);
		// Name and value are bound from the bean at this position on every call, overwriting
		// whatever a recycled row showed before.
		vh.tv_name.setText(entity.attrName);
		vh.tv_value.setText(entity.attrValue);
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_value;
	}
}

/*
 * Fills a grid of service tools, one cell per ToolsBean with its icon and name. Cells are inflated
 * from item_tools_grid only when none is recycled. Their two views are cached in a ViewHolder in
 * the tag, and both are rebound on every call. The adapter sets no click handling, so taps are
 * left to the grid's own listener.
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
import com.sylavik.wanan.bean.ToolsBean;

import java.util.List;

/**
 * 便民工具网格：每格显示工具图标和名称
 */
public class ToolsAdapter extends BaseAdapter {

	private List<ToolsBean> list;
	private Context context;
	private LayoutInflater inflater;

	public ToolsAdapter(Context context, List<ToolsBean> list) {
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
			convertView = inflater.inflate(R.layout.item_tools_grid, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ToolsBean entity = list.get(position);
		vh.tv_name.setText(entity.name);
		// The icon comes from pic through Glide, with icon_loading shown during the load and on
		// error.
		Glide.with(context).load(entity.pic).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);

		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView tv_name;
	}
}

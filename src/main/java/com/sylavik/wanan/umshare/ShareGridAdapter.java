/*
 * Adapter that fills a grid with one cell per UMShareInfo, showing the item's icon and name, and
 * recycles cells through a view holder.
 */
package com.sylavik.wanan.umshare;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.wanan.R;

import java.util.List;

/**
 * 分享平台网格：每格显示平台图标和名称，顺序与传入的列表一致
 */
public class ShareGridAdapter extends BaseAdapter {

	private List<UMShareInfo> list;
	private LayoutInflater inflater;

	public ShareGridAdapter(Activity activity, List<UMShareInfo> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list gives a grid with zero cells.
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
		// New cells are inflated from item_share_line and their two child views are cached in a
		// ViewHolder set as the tag. Recycled cells reuse that holder, so every cell must come
		// from this layout.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_share_line, null);
			vh.sharegird_iv = (ImageView) convertView.findViewById(R.id.sharegird_iv);
			vh.sharegird_tv = (TextView) convertView.findViewById(R.id.sharegird_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Each bind sets both icon and text, so a recycled cell never keeps the previous item's
		// content.
		UMShareInfo entity = list.get(position);
		vh.sharegird_iv.setImageResource(entity.getIconRes());
		vh.sharegird_tv.setText(entity.getName());

		return convertView;
	}

	class ViewHolder {
		ImageView sharegird_iv;
		TextView sharegird_tv;
	}
}

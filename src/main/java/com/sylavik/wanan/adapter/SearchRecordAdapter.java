/*
 * Lists past search terms, one string per row in item_serach_record, reusing rows through a
 * ViewHolder kept in the view's tag.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylavik.wanan.R;

import java.util.List;

/**
 * 搜索历史记录；没有记录时 list 为 null，按空列表显示
 */
public class SearchRecordAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;

	public SearchRecordAdapter(Context context, List<String> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.item_serach_record, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The row text is the stored string itself, set on every call, so a recycled row shows its
		// new term.
		vh.tv_name.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
	}
}

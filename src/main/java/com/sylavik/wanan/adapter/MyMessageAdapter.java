/*
 * Lists the user's messages, one row per MyMessageBean showing only its title and creation time.
 * Rows are recycled through a ViewHolder kept in the view's tag. Both texts are rebound on every
 * getView call, so a reused row never keeps the previous message's text.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.MyMessageBean;

import java.util.List;

/**
 * 我的消息列表：每行显示消息标题和创建时间
 */
public class MyMessageAdapter extends BaseAdapter {

	private List<MyMessageBean> list;
	private LayoutInflater inflater;

	public MyMessageAdapter(Context context, List<MyMessageBean> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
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
			convertView = inflater.inflate(R.layout.item_my_message, null);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		MyMessageBean entity = list.get(position);
		vh.tv_title.setText(entity.title);
		vh.tv_time.setText(entity.create_time);

		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_time;
	}
}

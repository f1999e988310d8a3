/*
 * Binds property listings to the shared item_info row, showing title, intro, time and comment
 * count. The row's image view is hidden, because this adapter loads no picture. Row views are
 * reused through a ViewHolder tag, and the caller's list is read directly.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.HouseInfoBean;

import java.util.List;

/**
 * 房产列表：与资讯列表共用 item_info，显示标题、简介、时间和评论数；房产没有图片，图片位隐藏
 */
public class HouseInfoAdapter extends BaseAdapter {

	private List<HouseInfoBean> list;
	private LayoutInflater inflater;

	public HouseInfoAdapter(Context context, List<HouseInfoBean> list) {
		super();
		this.list = list;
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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_info, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			// The image is hidden once, at inflation. Nothing here shows it again, so recycled
			// rows stay hidden too.
			vh.img_head.setVisibility(View.GONE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		HouseInfoBean entity = list.get(position);
		vh.tv_title.setText(entity.title);
		vh.tv_content.setText(entity.intro);
		vh.tv_time.setText(entity.create_time);
		// The count follows a fixed label; for example, commentCount 3 shows "评论 3".
		vh.tv_comment.setText("评论 " + entity.commentCount);

		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView tv_title, tv_content, tv_time, tv_comment;
	}
}

/*
 * Lists headline news on the home page, one row per BaseInfoBean with picture, title, time and
 * comment count but no summary. New rows are inflated from item_info_home, with their views cached
 * in a ViewHolder as the tag. Every getView call rebinds all four from the bean at that position.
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
import com.sylavik.wanan.bean.BaseInfoBean;

import java.util.List;

/**
 * 首页今日头条：图片、标题、时间、评论数；点击由 Fragment1 处理
 */
public class HomeInfoAdapter extends BaseAdapter {

	private List<BaseInfoBean> list;
	private Context context;
	private LayoutInflater inflater;

	public HomeInfoAdapter(Context context, List<BaseInfoBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	/**
	 * Typed as BaseInfoBean, so getView and other callers use the item without a cast.
	 */
	@Override
	public BaseInfoBean getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_info_home, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BaseInfoBean entity = getItem(position);
		vh.tv_title.setText(entity.title);
		vh.tv_time.setText(entity.create_time);
		// A comment count of 3 shows as 评论 3.
		vh.tv_comment.setText("评论 " + entity.commentNumber);
		// icon is centre-cropped, with icon_loading during the load and on failure; a new load
		// into the reused ImageView replaces the old request.
		Glide.with(context).load(entity.icon).centerCrop().placeholder(R.drawable.icon_loading)
				.error(R.drawable.icon_loading).into(vh.img_head);
		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView tv_title;
		TextView tv_time;
		TextView tv_comment;
	}
}

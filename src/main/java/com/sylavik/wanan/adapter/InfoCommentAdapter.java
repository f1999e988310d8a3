/*
 * Lists comments on a news item, each with avatar, commenter, time, text and like count, and
 * passes taps on the like count to a CommentZanCallback with the row's position. Rows are recycled
 * through a ViewHolder kept in the view's tag. Each getView call rebinds every field and installs
 * a fresh click listener, so a reused row reports the position it now shows. The adapter never
 * changes likeCount itself, so a new count appears only after the host updates the bean and
 * refreshes the list.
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
import com.sylavik.wanan.bean.InfoCommentBean;
import com.sylavik.wanan.impl.CommentZanCallback;

import java.util.List;

/**
 * 要闻评论列表：头像、评论人、时间、内容和点赞数；点赞数的点击交给回调处理
 */
public class InfoCommentAdapter extends BaseAdapter {

	private List<InfoCommentBean> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Told the position of the row whose like count was tapped, once per tap.
	 */
	private CommentZanCallback callback;

	public InfoCommentAdapter(Context context, List<InfoCommentBean> list, CommentZanCallback callback) {
		super();
		this.list = list;
		this.context = context;
		this.callback = callback;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_info_comment, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		InfoCommentBean entity = list.get(position);
		// Uses default_user_icon while the avatar loads and when it fails, so a missing headUrl
		// still shows a picture.
		Glide.with(context).load(entity.headUrl).centerCrop().placeholder(R.drawable.default_user_icon).error(R.drawable.default_user_icon).into(vh.img_head);
		vh.tv_name.setText(entity.comment_user);
		vh.tv_time.setText(entity.com_time);
		vh.tv_content.setText(entity.com_text);
		// A like count of 5 shows as 赞 5.
		vh.tv_count.setText("赞 " + entity.likeCount);
		// 点赞
		vh.tv_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView tv_name, tv_time, tv_content, tv_count;
	}
}

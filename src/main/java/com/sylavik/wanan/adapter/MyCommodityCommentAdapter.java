/*
 * Binds CommodityCommentBean entries to item_mycommoditycomment rows, filling in a user name, the
 * avalue text, the comment body and its time, a Glide-loaded picture and a five-star row derived
 * from the score string. Rows are recycled through a ViewHolder stored in the view tag. Each bind
 * overwrites every view, so a reused row keeps nothing from the entry it showed before. The
 * adapter only reads the caller's list and never changes it.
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
import com.sylavik.wanan.bean.CommodityCommentBean;

import java.util.List;

public class MyCommodityCommentAdapter extends BaseAdapter {
	/**
	 * Shared with the caller; a null list reads as zero rows in getCount.
	 */
	private List<CommodityCommentBean> list;
	private Context context;
	private LayoutInflater inflater;
	
	public MyCommodityCommentAdapter(Context context, List<CommodityCommentBean> list){
		this.list=list;
		this.context=context;
		inflater = LayoutInflater.from(context);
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
		// The position is the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// New rows are inflated and their child views found once; recycled rows reuse the holder
		// saved in the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_mycommoditycomment, null);
			 vh.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
		     vh.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
		     vh.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
		     vh.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
		     vh.img_head=(ImageView) convertView.findViewById(R.id.img_head);
		     vh.img_star1=(ImageView) convertView.findViewById(R.id.img_star1);
		     vh.img_star2=(ImageView) convertView.findViewById(R.id.img_star2);
		     vh.img_star3=(ImageView) convertView.findViewById(R.id.img_star3);
		     vh.img_star4=(ImageView) convertView.findViewById(R.id.img_star4);
		     vh.img_star5=(ImageView) convertView.findViewById(R.id.img_star5);
			convertView.setTag(vh);
		} else {
			vh= (ViewHolder) convertView.getTag();
		}
		CommodityCommentBean entity = list.get(position);
		vh.tv_name.setText(entity.userName);
		vh.tv_type.setText(entity.avalue);
		vh.tv_content.setText(entity.content);
		vh.tv_time.setText(entity.commTime);
		// Glide crops the picture to fill the view and shows icon_loading both while loading and
		// when loading fails.
		Glide.with(context).load(entity.pic).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);
		// Values 1 to 5 fill that many stars from the left; any other value, or a score that is
		// null or not an integer, shows five empty stars.
		int scoreValue;
		try {
			// score is text, so it is parsed first; values such as "4.5" or " 4" with a space fail
			// to parse and end in the default case.
			scoreValue = Integer.parseInt(entity.score);
		} catch (NumberFormatException e) {
			scoreValue = 0;
		}
		// Every case sets all five star views, the first N to classify16 and the rest to
		// classify17; a score of 2 gives two classify16 then three classify17.
		switch (scoreValue) {
			case 5:
				vh.img_star1.setImageResource(R.drawable.classify16);vh.img_star2.setImageResource(R.drawable.classify16);vh.img_star3.setImageResource(R.drawable.classify16);vh.img_star4.setImageResource(R.drawable.classify16);vh.img_star5.setImageResource(R.drawable.classify16);
				break;
			case 4:
				vh.img_star1.setImageResource(R.drawable.classify16);vh.img_star2.setImageResource(R.drawable.classify16);vh.img_star3.setImageResource(R.drawable.classify16);vh.img_star4.setImageResource(R.drawable.classify16);vh.img_star5.setImageResource(R.drawable.classify17);
				break;
			case 3:
				vh.img_star1.setImageResource(R.drawable.classify16);vh.img_star2.setImageResource(R.drawable.classify16);vh.img_star3.setImageResource(R.drawable.classify16);vh.img_star4.setImageResource(R.drawable.classify17);vh.img_star5.setImageResource(R.drawable.classify17);
				break;
			case 2:
				vh.img_star1.setImageResource(R.drawable.classify16);vh.img_star2.setImageResource(R.drawable.classify16);vh.img_star3.setImageResource(R.drawable.classify17);vh.img_star4.setImageResource(R.drawable.classify17);vh.img_star5.setImageResource(R.drawable.classify17);
				break;
			case 1:
				vh.img_star1.setImageResource(R.drawable.classify16);vh.img_star2.setImageResource(R.drawable.classify17);vh.img_star3.setImageResource(R.drawable.classify17);vh.img_star4.setImageResource(R.drawable.classify17);vh.img_star5.setImageResource(R.drawable.classify17);
				break;
			default:
				vh.img_star1.setImageResource(R.drawable.classify17);vh.img_star2.setImageResource(R.drawable.classify17);vh.img_star3.setImageResource(R.drawable.classify17);vh.img_star4.setImageResource(R.drawable.classify17);vh.img_star5.setImageResource(R.drawable.classify17);
				break;
		}
		return convertView;
	}
	
	class ViewHolder{
		private TextView tv_name,tv_type,tv_content,tv_time;
		private ImageView img_head,img_star1,img_star2,img_star3,img_star4,img_star5;
	}
}

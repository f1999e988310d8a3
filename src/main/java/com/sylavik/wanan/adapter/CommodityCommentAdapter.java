/*
 * Builds list rows for product comments from a list of CommodityCommentBean. Each row shows an
 * avatar, a name (anonymous when isAno is "1"), time, content, an optional spec line, a score with
 * five star icons, and up to four photos taken from a comma-separated pic string. Rows are
 * recycled through a ViewHolder kept in the view tag, so every bind sets each field again. Tapping
 * a photo calls goIntoImage, which opens MyImagePreviewActivity with the photo's index and the
 * full pic string.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.MyImagePreviewActivity;
import com.sylavik.wanan.bean.CommodityCommentBean;

import java.util.List;

public class CommodityCommentAdapter extends BaseAdapter {
	
	private Context context;
	private List<CommodityCommentBean> list;
	private LayoutInflater inflater ;
	
	public CommodityCommentAdapter(Context context, List<CommodityCommentBean> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView still read the list directly, so
		// positions must stay below this count.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}
	
	/**
	 * Holds the views found once when a row is inflated, so recycled rows skip the findViewById
	 * calls.
	 */
	class ViewHolder {
		public ImageView img_head;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_content;
		public TextView tv_avalue;
		public TextView tv_score;
		public ImageView img_star1;
		public ImageView img_star2;
		public ImageView img_star3;
		public ImageView img_star4;
		public ImageView img_star5;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public LinearLayout lin_img;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_commodity_comment, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tv_avalue = (TextView) convertView.findViewById(R.id.tv_avalue);
			vh.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			vh.img_star1 = (ImageView) convertView.findViewById(R.id.img_star1);
			vh.img_star2 = (ImageView) convertView.findViewById(R.id.img_star2);
			vh.img_star3 = (ImageView) convertView.findViewById(R.id.img_star3);
			vh.img_star4 = (ImageView) convertView.findViewById(R.id.img_star4);
			vh.img_star5 = (ImageView) convertView.findViewById(R.id.img_star5);
			vh.img1 = (ImageView) convertView.findViewById(R.id.img1);
			vh.img2 = (ImageView) convertView.findViewById(R.id.img2);
			vh.img3 = (ImageView) convertView.findViewById(R.id.img3);
			vh.img4 = (ImageView) convertView.findViewById(R.id.img4);
			vh.lin_img = (LinearLayout) convertView.findViewById(R.id.lin_img);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();
		
		final CommodityCommentBean entity = list.get(position);
		
		// 头像
		Glide.with(context).load(entity.head_url).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);
		
		// Only the exact value "1" hides the name. A null, an empty string or any other value
		// shows username.
		if(!TextUtils.isEmpty(entity.isAno) && entity.isAno.equals("1")){
			vh.tv_name.setText("匿名用户");
		}else{
			vh.tv_name.setText(entity.username);
		}
				
		vh.tv_time.setText(entity.commTime);
		// content must be non-null, because trim is called on it directly.
		vh.tv_content.setText(entity.content.trim());
		
		// Only a null avalue hides the spec line. An empty string still shows the label with
		// nothing after it.
		if(entity.avalue!=null){
			vh.tv_avalue.setVisibility(View.VISIBLE);
			vh.tv_avalue.setText("规格："+entity.avalue);
		}else{
			vh.tv_avalue.setVisibility(View.GONE);
		}
		
		// An empty score is filled from grade, and the bean itself is changed, so later binds of
		// the same row read the filled value.
		if(TextUtils.isEmpty(entity.score))
			entity.score = entity.grade;
		
		vh.tv_score.setText(entity.score+"分");
		
		// A score that is null or not a number, or outside 1 to 5, shows five empty stars.
		int scoreValue;
		try {
			scoreValue = Integer.parseInt(entity.score);
		} catch (NumberFormatException e) {
			scoreValue = 0;
		}
		// Case N draws the first N stars as classify16 and the rest as classify17. For example,
		// "3" gives three classify16 stars followed by two classify17 stars.
		switch (scoreValue) {
		case 1:
			vh.img_star1.setImageResource(R.drawable.classify16);
			vh.img_star2.setImageResource(R.drawable.classify17);
			vh.img_star3.setImageResource(R.drawable.classify17);
			vh.img_star4.setImageResource(R.drawable.classify17);
			vh.img_star5.setImageResource(R.drawable.classify17);
			break;
		case 2:
			vh.img_star1.setImageResource(R.drawable.classify16);
			vh.img_star2.setImageResource(R.drawable.classify16);
			vh.img_star3.setImageResource(R.drawable.classify17);
			vh.img_star4.setImageResource(R.drawable.classify17);
			vh.img_star5.setImageResource(R.drawable.classify17);
			break;
		case 3:
			vh.img_star1.setImageResource(R.drawable.classify16);
			vh.img_star2.setImageResource(R.drawable.classify16);
			vh.img_star3.setImageResource(R.drawable.classify16);
			vh.img_star4.setImageResource(R.drawable.classify17);
			vh.img_star5.setImageResource(R.drawable.classify17);
			break;
		case 4:
			vh.img_star1.setImageResource(R.drawable.classify16);
			vh.img_star2.setImageResource(R.drawable.classify16);
			vh.img_star3.setImageResource(R.drawable.classify16);
			vh.img_star4.setImageResource(R.drawable.classify16);
			vh.img_star5.setImageResource(R.drawable.classify17);
			break;
		case 5:
			vh.img_star1.setImageResource(R.drawable.classify16);
			vh.img_star2.setImageResource(R.drawable.classify16);
			vh.img_star3.setImageResource(R.drawable.classify16);
			vh.img_star4.setImageResource(R.drawable.classify16);
			vh.img_star5.setImageResource(R.drawable.classify16);
			break;
		default:
			vh.img_star1.setImageResource(R.drawable.classify17);
			vh.img_star2.setImageResource(R.drawable.classify17);
			vh.img_star3.setImageResource(R.drawable.classify17);
			vh.img_star4.setImageResource(R.drawable.classify17);
			vh.img_star5.setImageResource(R.drawable.classify17);
			break;
		}
		// Copied into a final local so the click listeners below can capture it.
		final String myImgs;
		myImgs = entity.pic;
		if (! TextUtils.isEmpty(entity.pic)) {
			vh.lin_img.setVisibility(View.VISIBLE);
			// Only the first four URLs are shown. For example, "a.jpg,b.jpg,c.jpg" splits into
			// three, which shows img1 to img3 and hides img4. A trailing comma adds no entry,
			// because split drops trailing empty strings.
			String[] imgs = entity.pic.split(",");
			if (imgs.length == 1) {
				vh.img1.setVisibility(View.VISIBLE);
				vh.img2.setVisibility(View.GONE);
				vh.img3.setVisibility(View.GONE);
				vh.img4.setVisibility(View.GONE);
				Glide.with(context).load(imgs[0])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img1);
			}
			if (imgs.length == 2) {
				vh.img1.setVisibility(View.VISIBLE);
				vh.img2.setVisibility(View.VISIBLE);
				vh.img3.setVisibility(View.GONE);
				vh.img4.setVisibility(View.GONE);
				Glide.with(context).load(imgs[0])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img1);
				Glide.with(context).load(imgs[1])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img2);
			}
			if (imgs.length == 3) {
				vh.img1.setVisibility(View.VISIBLE);
				vh.img2.setVisibility(View.VISIBLE);
				vh.img3.setVisibility(View.VISIBLE);
				vh.img4.setVisibility(View.GONE);
				Glide.with(context).load(imgs[0])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img1);
				Glide.with(context).load(imgs[1])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img2);
				Glide.with(context).load(imgs[2])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img3);
			}
			if (imgs.length >= 4) {
				vh.img1.setVisibility(View.VISIBLE);
				vh.img2.setVisibility(View.VISIBLE);
				vh.img3.setVisibility(View.VISIBLE);
				vh.img4.setVisibility(View.VISIBLE);
				Glide.with(context).load(imgs[0])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img1);
				Glide.with(context).load(imgs[1])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img2);
				Glide.with(context).load(imgs[2])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img3);
				Glide.with(context).load(imgs[3])
						.centerCrop()
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_loading)
						.into(vh.img4);
			}
			// All four listeners are set on every bind so that a recycled row previews its current
			// comment's photos. Hidden image views receive no taps.
			vh.img1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					goIntoImage(0, myImgs);

				}
			});
			vh.img2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					goIntoImage(1, myImgs);

				}
			});
			vh.img3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					goIntoImage(2, myImgs);

				}
			});
			vh.img4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					goIntoImage(3, myImgs);

				}
			});
			
		}else{
			// With no photos the whole photo strip is hidden, which covers any images left over
			// from a recycled row.
			vh.lin_img.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Passes the tapped index together with the whole comma-separated string, not just the one
	 * URL.
	 */
	private void goIntoImage(int position, String imgs) {
		Intent intent = new Intent(context, MyImagePreviewActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("img", imgs);
		context.startActivity(intent);
	}

}

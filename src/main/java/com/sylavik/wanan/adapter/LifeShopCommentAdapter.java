/*
 * Binds LifeShopCommentBean entries to item_commodity_comment rows. Each row shows an avatar, the
 * author name or an anonymous label, the comment time, the text, a score with five star images,
 * and up to four thumbnails taken from a comma-separated pic string. Child views are cached in a
 * ViewHolder kept as the row tag, so every bind must reset each view it may have changed for an
 * earlier item. Tapping a thumbnail starts MyImagePreviewActivity with that thumbnail's index and
 * the unsplit pic string.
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
import com.sylavik.wanan.bean.LifeShopCommentBean;

import java.util.List;

public class LifeShopCommentAdapter extends BaseAdapter {

	private List<LifeShopCommentBean> list;

	public LifeShopCommentAdapter(Context context, List<LifeShopCommentBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a different item once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_commodity_comment, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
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
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		LifeShopCommentBean entity = list.get(position);

		// The avatar is requested on every bind so a recycled row never keeps the last author's
		// picture. Failures fall back to icon_loading.
		Glide.with(context).load(entity.head_url).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);

		// Only the exact text "1" marks an anonymous comment, which shows 匿名用户 in place of the
		// username. Null or any other value shows the username.
		if (!TextUtils.isEmpty(entity.isAno) && entity.isAno.equals("1")) {
			vh.tv_name.setText("匿名用户");
		} else {
			vh.tv_name.setText(entity.username);
		}
		vh.tv_time.setText(entity.commTime);
		vh.tv_content.setText(entity.content);
		// A blank score is written back as "0" on the bean, giving "0分" and no stars. Non-integer
		// text shows as written with no stars.
		if (TextUtils.isEmpty(entity.score)) {
			entity.score = "0";
		}
		vh.tv_score.setText(entity.score + "分");

		// Integer.parseInt rejects surrounding spaces, so " 4" falls to 0 here. It accepts a
		// leading sign, so "+3" gives three stars.
		int scoreValue;
		try {
			scoreValue = Integer.parseInt(entity.score);
		} catch (NumberFormatException e) {
			scoreValue = 0;
		}
		switch (scoreValue) {
		// Each case sets all five images because a recycled row keeps its previous stars. Case N
		// gives the first N images classify16 and the rest classify17.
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

		// Zero, negative and above-five scores all show five classify17 images.
		default:
			vh.img_star1.setImageResource(R.drawable.classify17);
			vh.img_star2.setImageResource(R.drawable.classify17);
			vh.img_star3.setImageResource(R.drawable.classify17);
			vh.img_star4.setImageResource(R.drawable.classify17);
			vh.img_star5.setImageResource(R.drawable.classify17);
			break;
		}
		// Captured as a final local so the click listeners below can read this row's string. They
		// hold the string itself, not the bean.
		final String myImgs = entity.pic;
		if (TextUtils.isEmpty(entity.pic)) {
			// With no pictures the whole strip is hidden, so the four thumbnails' own visibility
			// and listeners are left as they were.
			vh.lin_img.setVisibility(View.GONE);
		} else {
			vh.lin_img.setVisibility(View.VISIBLE);
			// Example: "a.jpg,b.jpg,c.jpg" splits into three entries, so img1 to img3 show and
			// img4 is hidden. split drops trailing empty entries, so "a.jpg," counts as one.
			String[] imgs = entity.pic.split(",");
			if (imgs.length == 1) {
				vh.img1.setVisibility(View.VISIBLE);
				vh.img2.setVisibility(View.GONE);
				vh.img3.setVisibility(View.GONE);
				vh.img4.setVisibility(View.GONE);
				Glide.with(context).load(imgs[0]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img1);
			}
			if (imgs.length == 2) {
				vh.img1.setVisibility(View.VISIBLE);
				vh.img2.setVisibility(View.VISIBLE);
				vh.img3.setVisibility(View.GONE);
				vh.img4.setVisibility(View.GONE);
				Glide.with(context).load(imgs[0]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img1);
				Glide.with(context).load(imgs[1]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img2);
			}
			if (imgs.length == 3) {
				vh.img1.setVisibility(View.VISIBLE);
				vh.img2.setVisibility(View.VISIBLE);
				vh.img3.setVisibility(View.VISIBLE);
				vh.img4.setVisibility(View.GONE);
				Glide.with(context).load(imgs[0]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img1);
				Glide.with(context).load(imgs[1]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img2);
				Glide.with(context).load(imgs[2]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img3);
			}
			// With more than four entries only the first four are shown, though all of them still
			// travel to the preview in the unsplit string.
			if (imgs.length >= 4) {
				vh.img1.setVisibility(View.VISIBLE);
				vh.img2.setVisibility(View.VISIBLE);
				vh.img3.setVisibility(View.VISIBLE);
				vh.img4.setVisibility(View.VISIBLE);
				Glide.with(context).load(imgs[0]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img1);
				Glide.with(context).load(imgs[1]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img2);
				Glide.with(context).load(imgs[2]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img3);
				Glide.with(context).load(imgs[3]).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img4);
			}
			// All four listeners are set whatever the count. A GONE thumbnail receives no touches,
			// so only the shown ones can open the preview. The fixed indices 0 to 3 match the
			// positions in imgs.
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
		}

		return convertView;
	}

	/**
	 * Holds the row's child views found at inflation time, including the strip that wraps the four
	 * thumbnails.
	 */
	class ViewHolder {
		ImageView img_head, img_star1, img_star2, img_star3, img_star4, img_star5;
		TextView tv_name, tv_score, tv_time, tv_content;
		ImageView img1, img2, img3, img4;
		LinearLayout lin_img;
	}

	/**
	 * Built once from the constructor's context. The context is also used by Glide and to start
	 * the preview.
	 */
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Starts the preview from the adapter's context, with the tapped index under the extra
	 * "position" and the whole comma-separated string under "img".
	 */
	private void goIntoImage(int position, String imgs) {
		Intent intent = new Intent(context, MyImagePreviewActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("img", imgs);
		context.startActivity(intent);
	}
}

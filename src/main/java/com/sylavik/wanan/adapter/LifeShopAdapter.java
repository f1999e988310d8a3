/*
 * Binds LifeShopBean entries to item_life_shop rows showing the shop name, distance, address, a
 * Glide-loaded logo, a score with 分 appended, and a strip of five star images. The score string
 * drives both the text and, through starCount, how many of the five images get classify16 instead
 * of classify17. A recommendation icon is drawn to the right of the name when isIndex is "1".
 * Child views are looked up once per inflated row and kept in a ViewHolder tag for reuse.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.LifeShopBean;

import java.util.List;

public class LifeShopAdapter extends BaseAdapter {

	private List<LifeShopBean> list;

	public LifeShopAdapter(Context context, List<LifeShopBean> list) {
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
			convertView = inflater.inflate(R.layout.item_life_shop, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			vh.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.img_star1 = (ImageView) convertView.findViewById(R.id.img_star1);
			vh.img_star2 = (ImageView) convertView.findViewById(R.id.img_star2);
			vh.img_star3 = (ImageView) convertView.findViewById(R.id.img_star3);
			vh.img_star4 = (ImageView) convertView.findViewById(R.id.img_star4);
			vh.img_star5 = (ImageView) convertView.findViewById(R.id.img_star5);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		LifeShopBean entity = list.get(position);

		vh.tv_name.setText(entity.shopName);
		vh.tv_distance.setText(entity.distance);
		vh.tv_address.setText(entity.address);

		// The logo is requested on every bind so a recycled row does not keep the last shop's
		// picture. Failures fall back to icon_loading.
		Glide.with(context).load(entity.logoPic).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);

		// A blank score is replaced on the bean itself, so it stays "0" for later binds and for
		// any other reader of the list. This also guarantees starCount never receives null.
		if (TextUtils.isEmpty(entity.score)) {
			entity.score = "0";
		}
		vh.tv_score.setText(entity.score + "分");
		// Both branches set the drawables because a recycled row may still carry the icon from an
		// earlier shop.
		if (entity.isIndex.equals("1")) {
			vh.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icon_tuijian), null);
		} else {
			vh.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		// A decimal score such as "4.5" counts by its whole part; any non-number gives no stars.
		switch (starCount(entity.score)) {
		// Each case sets all five images, since a recycled row keeps the images of its last shop.
		// Case N gives the first N images classify16 and the rest classify17.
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

		// Zero, negatives and whole parts above five all land here, so a score of "7" shows five
		// classify17 images, the same as "0".
		default:
			vh.img_star1.setImageResource(R.drawable.classify17);
			vh.img_star2.setImageResource(R.drawable.classify17);
			vh.img_star3.setImageResource(R.drawable.classify17);
			vh.img_star4.setImageResource(R.drawable.classify17);
			vh.img_star5.setImageResource(R.drawable.classify17);
			break;
		}
		
		return convertView;
	}

	/**
	 * Truncates toward zero by casting the parsed double: "3.9" gives 3, "5.0" gives 5 and "-0.5"
	 * gives 0.
	 */
	private int starCount(String score) {
		try {
			return (int) Double.parseDouble(score);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Holds the row's child views found at inflation time, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView img_head, img_star1, img_star2, img_star3, img_star4, img_star5;
		TextView tv_name, tv_score, tv_distance, tv_address;
	}

	/**
	 * Built once from the constructor's context and used for every row inflation. The context is
	 * also used by Glide and for resources.
	 */
	private LayoutInflater inflater;
	private Context context;
}

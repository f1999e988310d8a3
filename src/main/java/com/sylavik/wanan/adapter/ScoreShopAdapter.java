/*
 * Fills a grid of score-shop goods, each cell showing a square image, a name and a credit price.
 * The constructor computes the image side once as one third of the display width. getView applies
 * that side to each newly inflated cell before storing its ViewHolder as the tag, so recycled
 * cells keep the size. Every bind reloads the image and text for the item at that position.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.ScoreCommodifyBean;

import java.util.List;

public class ScoreShopAdapter extends BaseAdapter {

	private List<ScoreCommodifyBean> list ;
	private Context context;
	private LayoutInflater inflater;
	private int size;
	
	public ScoreShopAdapter(Context context,List<ScoreCommodifyBean> list){
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Example: a display 1080 pixels wide gives 360-pixel images, and integer division drops
		// any remainder.
		size = wm.getDefaultDisplay().getWidth()/ 3;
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
		if(convertView == null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_score_shop, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			// This cast requires the image's parent in item_score_shop to be a LinearLayout, or a
			// ClassCastException follows.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) vh.img_head.getLayoutParams();
			p.width = size;
			p.height = size;
			vh.img_head.setLayoutParams(p);
			
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		ScoreCommodifyBean entity = list.get(position);
		vh.tv_name.setText(entity.goodsName);
		// Concatenation makes a CharSequence, so setText never treats a numeric credit as a string
		// resource id.
		vh.tv_score.setText(entity.credit + "");
		Glide.with(context).load(entity.pic).centerCrop().placeholder(R.drawable.icon_loading)
		.error(R.drawable.icon_loading).into(vh.img_head);
		return convertView;
	}

	class ViewHolder{
		ImageView img_head;
		TextView tv_name,tv_score;
	}
}

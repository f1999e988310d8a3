/*
 * Binds a list of MyCollectBean entries to item_collect rows, choosing one of three sub-layouts
 * (rel1, rel2, rel3) from each entry's collect_type and reusing inflated rows through a ViewHolder
 * kept in the view tag. In edit mode, switched by setEdit, each row shows a check box. A click on
 * it flips the entry's isChoose flag in the shared list, redraws the list and reports the new
 * number of chosen entries to the CollectCallback. checkAll sets every flag at once, and
 * getChooseCount derives the reported number by scanning the same flags.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.MyCollectBean;
import com.sylavik.wanan.impl.CollectCallback;
import com.sylavik.wanan.util.DoubleUtil;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the isChoose flags this adapter writes are seen by whoever owns the
	 * list; getCount treats a null list as zero rows.
	 */
	private List<MyCollectBean> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * May be null, in which case a check-box click still toggles and redraws but reports no count.
	 */
	private CollectCallback callback;
	/**
	 * Starts false, so rows open without check boxes until setEdit(true) is followed by a refresh.
	 */
	private boolean isEdit = false;
	public MyCollectAdapter(Context context, List<MyCollectBean> list,CollectCallback callback){
		this.list=list;
		this.context=context;
		inflater = LayoutInflater.from(context);
		this.callback=callback;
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
		// The position doubles as the id, so an entry's id changes when entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// Child views are looked up only when a row is first inflated; a recycled row gets its
		// ViewHolder back from the tag, so each branch below has to set every view it can change.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_collect, null);
			 vh.btn_box=(ImageView) convertView.findViewById(R.id.btn_box);
		     vh.img_head=(ImageView) convertView.findViewById(R.id.img_head);
		     vh.img_star1=(ImageView) convertView.findViewById(R.id.img_star1);
		     vh.img_star2=(ImageView) convertView.findViewById(R.id.img_star2);
		     vh.img_star3=(ImageView) convertView.findViewById(R.id.img_star3);
		     vh.img_star4=(ImageView) convertView.findViewById(R.id.img_star4);
		     vh.img_star5=(ImageView) convertView.findViewById(R.id.img_star5);
		     vh.tv_name1=(TextView) convertView.findViewById(R.id.tv_name1);
		     vh.tv_name2=(TextView) convertView.findViewById(R.id.tv_name2);
		     vh.tv_name3=(TextView) convertView.findViewById(R.id.tv_name3);
		     vh.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
		     vh.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
		     vh.tv_score=(TextView) convertView.findViewById(R.id.tv_score);
		     vh.rel1=(RelativeLayout) convertView.findViewById(R.id.rel1);
		     vh.rel2=(RelativeLayout) convertView.findViewById(R.id.rel2);
		     vh.rel3=(RelativeLayout) convertView.findViewById(R.id.rel3);//我的足迹
		     vh.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
		     vh.view_padding=convertView.findViewById(R.id.view_padding);
			convertView.setTag(vh);
		} else {
			vh= (ViewHolder) convertView.getTag();
		}
		final MyCollectBean entity = list.get(position);
		// The image is loaded for every collect type; icon_loading shows while it loads and also
		// replaces an image that fails to load.
		Glide.with(context).load(entity.url).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);
		if(isEdit)
		{
			vh.btn_box.setVisibility(View.VISIBLE);
			vh.view_padding.setVisibility(View.GONE);
			// A new listener is set on each bind, so the captured position always matches the
			// entry this recycled row currently shows.
			vh.btn_box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Flips the flag on the list entry, then notifyDataSetChanged reruns getView,
					 // which redraws the box from the new flag; the callback then gets the full
					 // total, e.g. two of five entries chosen reports 2.
					 list.get(position).isChoose =! list.get(position).isChoose;
					 notifyDataSetChanged();
					 if (callback != null) { callback.onSetCount(getChooseCount()); }
				}
			});
			if(entity.isChoose){vh.btn_box.setImageResource(R.drawable.classify155);}
			else{vh.btn_box.setImageResource(R.drawable.classify150);}
		}
		else{
			// Outside edit mode the box is hidden and view_padding is shown in its place.
			vh.btn_box.setVisibility(View.GONE);
			vh.view_padding.setVisibility(View.VISIBLE);
		}
		// collect_type must be non-null because equals is called on it; a "20" entry also runs
		// through the chain below, but none of its tests match "20", so nothing is overwritten.
		if(entity.collect_type.equals("20"))//商品工艺类
		{
			vh.img_head.setVisibility(View.VISIBLE);
			vh.rel1.setVisibility(View.VISIBLE);
			vh.rel2.setVisibility(View.GONE);
			vh.rel3.setVisibility(View.GONE);
			vh.tv_name1.setText(entity.title);
			vh.tv_price.setText("￥"+DoubleUtil.formatPrice(entity.price));
		}
		// Types "20" and "80" use the same layout: the title plus a price from
		// DoubleUtil.formatPrice with a yuan sign in front.
		if(entity.collect_type.equals("80"))//服务订制类
		{
			vh.img_head.setVisibility(View.VISIBLE);
			vh.rel1.setVisibility(View.VISIBLE);
			vh.rel2.setVisibility(View.GONE);
			vh.rel3.setVisibility(View.GONE);
			vh.tv_name1.setText(entity.title);
			vh.tv_price.setText("￥"+DoubleUtil.formatPrice(entity.price));
		}
		else if(entity.collect_type.equals("60"))//店铺类
		{
			vh.img_head.setVisibility(View.VISIBLE);
			vh.rel1.setVisibility(View.GONE);
			vh.rel2.setVisibility(View.VISIBLE);
			vh.rel3.setVisibility(View.GONE);
			vh.tv_name2.setText(entity.title);
			vh.tv_address.setText(entity.address);
			// Every case sets all five star views, classify16 on the first star positions and
			// classify17 on the rest, so a recycled row keeps no old image; a star of 3 gives
			// three classify16 then two classify17, and any value outside 1 to 5 gives five
			// classify17.
			switch (entity.star) {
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
		}
		else if(entity.collect_type.equals("10"))//我的足迹
		{
			vh.img_head.setVisibility(View.VISIBLE);
			vh.rel1.setVisibility(View.GONE);
			vh.rel2.setVisibility(View.GONE);
			vh.rel3.setVisibility(View.VISIBLE);
			vh.tv_name3.setText(entity.title);
			// collect_time is shown exactly as stored, with no formatting.
			vh.tv_time.setText(entity.collect_time);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView btn_box;//勾选框
		ImageView img_head;
		ImageView img_star1;
		ImageView img_star2;
		ImageView img_star3;
		ImageView img_star4;
		ImageView img_star5;
		TextView tv_name1;
		TextView tv_name2;
		TextView tv_name3;
		TextView tv_address;
		TextView tv_time;
		TextView tv_score;
		RelativeLayout rel1;
		RelativeLayout rel2;
		RelativeLayout rel3;
		TextView tv_price;
		View view_padding;
	}
	/**
	 * Only stores the flag; the caller has to call notifyDataSetChanged before visible rows show
	 * or hide their boxes.
	 */
	public void setEdit(boolean isEdit){this.isEdit=isEdit;}
	/**
	 * Sets every entry's flag and redraws, but does not call the callback, so a caller that shows
	 * the chosen count has to update it itself.
	 */
	public void checkAll(boolean isCheck) {
		for ( int i = 0; i < list.size(); i++) {
			list.get(i).isChoose = isCheck;
		}
		notifyDataSetChanged();
	}
	/**
	 * Recounts by scanning the whole list on each toggle; an empty list gives 0.
	 */
	private int getChooseCount() {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isChoose) { count++; }
		}
		return count;
	}
}

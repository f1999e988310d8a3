/*
 * Shows a user's reservations as ListView rows with name and phone, a code, shop, a status badge,
 * time, party size and an image. getView reuses recycled rows through a ViewHolder tag and rebinds
 * all fields from the bean each time. The status string is parsed to an integer and mapped to a
 * fixed badge label, and code 0 hides the badge.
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
import com.sylavik.wanan.bean.ReserveBean;

import java.util.List;

public class ReserveAdapter extends BaseAdapter {

	private List<ReserveBean> list ;
	private Context context;
	private LayoutInflater inflater;
	
	public ReserveAdapter(Context context,List<ReserveBean> list){
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list yields no rows, so getItem and getView, which index the list directly, are
		// not called.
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
			convertView = inflater.inflate(R.layout.item_myreserve, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
			vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			vh.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		ReserveBean entity = list.get(position);
		
		vh.tv_name.setText(entity.realName + "     " + entity.phone);
		vh.tv_num.setText(entity.reMdf);
		vh.tv_shopname.setText(entity.shopName);
		if(entity.flag == null){
			entity.flag = "0";
		}
		// The badge is made visible first because a recycled row may have been hidden by an
		// earlier status-0 row.
		vh.tv_status.setVisibility(View.VISIBLE);
		// status must hold a decimal integer, since Integer.parseInt throws on null or other text.
		int i = Integer.parseInt(entity.status);
		// Codes 10, 20, 30 and 40 each set their own label, and 0 hides the badge. Any other code
		// changes neither the label's text nor its visibility from the reset above.
		switch(i){
		case 0:
			vh.tv_status.setVisibility(View.GONE);
			break;
		case 10:
			vh.tv_status.setText("未完成");
			break;
		case 20:
			vh.tv_status.setText("待评价");
			break;
		case 30:
			vh.tv_status.setText("已完成");
			break;
		case 40:
			vh.tv_status.setText("已取消");
			break;
		default:
			break;
		}
		vh.tv_time.setText(entity.reTime);
		// The party size is shown with a count suffix, for example 3 becomes "3人".
		vh.tv_count.setText(entity.reNumber + "人");
		Glide.with(context).load(entity.pic).centerCrop().placeholder(R.drawable.icon_loading)
		.error(R.drawable.icon_loading).into(vh.img_head);
		return convertView;
	}

	class ViewHolder{
		ImageView img_head;
		TextView tv_name,tv_shopname;
		TextView tv_status,tv_num,tv_time,tv_count;
	}
}

/*
 * Binds ordered goods to ListView rows. Each row shows image, name, quantity, price, company and
 * an optional attribute line. getView reuses recycled rows through a ViewHolder kept as the view's
 * tag, then refills every field from the bean at that position. The company block (lin_in) is
 * shown only when a row's company differs from the row above, so grouping reads correctly only if
 * the list is already ordered by company.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.OrderCommodityBean;
import com.sylavik.wanan.util.DoubleUtil;
import com.sylavik.wanan.util.TextIsEquals;

import java.util.List;

public class OrderCommodityAdapter extends BaseAdapter {

	private List<OrderCommodityBean> list ;
	private Context context;
	private LayoutInflater inflater;
	
	public OrderCommodityAdapter(Context context,List<OrderCommodityBean> list){
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// With a null list the ListView asks for no rows, so getItem and getView, which index the
		// list directly, are not reached.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pay_commodity, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			vh.tv_subname = (TextView) convertView.findViewById(R.id.tv_subname);
			
			vh.tv_comname = (TextView) convertView.findViewById(R.id.tv_comname);
			vh.lin_in = (LinearLayout) convertView.findViewById(R.id.lin_in);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		OrderCommodityBean entity = list.get(position);
		vh.tv_name.setText(entity.goodsname);
		vh.tv_count.setText("×" + entity.quantity);
		vh.tv_price.setText("￥" + DoubleUtil.formatPrice(entity.price));
		vh.tv_comname.setText(entity.companyName);
		Glide.with(context).load(entity.pic_url).centerCrop().placeholder(R.drawable.icon_loading)
		.error(R.drawable.icon_loading).into(vh.img_head);
		// Example: companies A, A, B show the company block on rows 0 and 2 and hide it on row 1.
		// Row 0 always shows it because it has no previous row.
		if(position != 0 && TextIsEquals.equals(entity.companyName,list.get(position - 1).companyName)){
			vh.lin_in.setVisibility(View.GONE);
		}else{
			vh.lin_in.setVisibility(View.VISIBLE);
		}
		// Only a null attr_name clears the line, which matters on recycled rows. Otherwise the
		// text is attribute name, full-width colon, value.
		if(entity.attr_name == null) {
			vh.tv_subname.setText("");
		} else {
			vh.tv_subname.setText(entity.attr_name + "：" + entity.avalue);
		}
		return convertView;
	}

	class ViewHolder{
		ImageView img_head;
		TextView tv_name,tv_price,tv_count;
		TextView tv_subname,tv_comname;
		LinearLayout lin_in;
	}
}

/*
 * Binds shopping-cart goods to ListView rows in the same row layout used for ordered goods.
 * getView reuses recycled rows through a ViewHolder stored as the tag and refills image, name,
 * quantity, price, company and attribute line from the bean at that position. A row's company
 * block is hidden when its company matches the previous row, so items of one company need to sit
 * next to each other to form a single group.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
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
import com.sylavik.wanan.bean.ShopCarCommodityBean;
import com.sylavik.wanan.util.DoubleUtil;

import java.util.List;

public class PayCommodityAdapter extends BaseAdapter {

	private List<ShopCarCommodityBean> list;
	private Context context;
	private LayoutInflater inflater;
	
	public PayCommodityAdapter(Context context,List<ShopCarCommodityBean> list){
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so the direct list lookups below are never reached in that
		// case.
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
		ShopCarCommodityBean entity = list.get(position);
		vh.tv_name.setText(entity.goodsName);
		vh.tv_count.setText("×" + entity.quantity);
		vh.tv_price.setText("￥" + DoubleUtil.formatPrice(entity.goodsprice));
		vh.tv_comname.setText(entity.companyName); 
		
		// TextUtils.isEmpty treats null and "" alike, so either value blanks the attribute line
		// instead of leaving recycled text.
		if(TextUtils.isEmpty(entity.attrName)) {
			vh.tv_subname.setText("");
		} else {
			vh.tv_subname.setText(entity.attrName + "：" + entity.attrValue);
		}
		Glide.with(context).load(entity.img).centerCrop().placeholder(R.drawable.icon_loading)
		.error(R.drawable.icon_loading).into(vh.img_head);
		
		// equals is called on this row's companyName, so every row after the first needs a
		// non-null company. Example: A, B, B hides the block only on row 2.
		if(position != 0 && entity.companyName.equals(list.get(position -1).companyName)){
			vh.lin_in.setVisibility(View.GONE);
		}else{
			vh.lin_in.setVisibility(View.VISIBLE);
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

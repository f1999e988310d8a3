/*
 * Binds OrderBean entries to item_order rows. Each row shows the shop name, goods name, quantity,
 * attribute, unit and total prices, and a Chinese status label picked from the status code. The
 * same code decides which of the two action buttons appear and what they say. The click listeners
 * re-read that code and pass the row position to one of the OrderCallback methods: onCancel,
 * onPay, onRefund, onCheck or onComment. Rows are reused through a ViewHolder kept in the view
 * tag, and listeners are set again on every bind so they act on the entry currently shown.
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
import com.sylavik.wanan.bean.OrderBean;
import com.sylavik.wanan.impl.OrderCallback;
import com.sylavik.wanan.util.DoubleUtil;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private List<OrderBean> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * May be null, in which case button clicks do nothing.
	 */
	private OrderCallback callback;
	public OrderAdapter(Context context, List<OrderBean> list, OrderCallback callback){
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Views are looked up only for a newly inflated row; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order, null);
			vh.tv_comname=(TextView) convertView.findViewById(R.id.tv_comname);
		    vh.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
		    vh.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
		    vh.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
		    vh.tv_count=(TextView) convertView.findViewById(R.id.tv_count);
		    vh.tv_subname=(TextView) convertView.findViewById(R.id.tv_subname);
		    vh.tv_orderprice=(TextView) convertView.findViewById(R.id.tv_orderprice);
		    vh.btn_left=(TextView) convertView.findViewById(R.id.btn_left);
		    vh.btn_right=(TextView) convertView.findViewById(R.id.btn_right);
		    vh.img_head=(ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(vh);
		} else {
			vh= (ViewHolder) convertView.getTag();
		}
		final OrderBean entity = list.get(position);
		vh.tv_comname.setText(entity.companyName);
		// status must be non-null because equals is called on it; codes 10 to 40 show at least one
		// button, and the codes from 50 on hide both.
		if(entity.status.equals("10"))//待付款
		{
			vh.tv_status.setText("待付款");
			vh.btn_left.setVisibility(View.VISIBLE);
			vh.btn_right.setVisibility(View.VISIBLE);
			vh.btn_left.setText("取消");
			vh.btn_right.setText("去付款");
		}
		else if(entity.status.equals("20"))//待发货
		{
			vh.tv_status.setText("待发货");
			// pay_method and pay_status must both be non-null here; when both are "2" the right
			// button offers cancellation, otherwise a refund, and the click handler below repeats
			// this test so label and action agree.
			if(entity.pay_method.equals("2")&&entity.pay_status.equals("2"))
			{
				vh.btn_left.setVisibility(View.GONE);
				vh.btn_right.setVisibility(View.VISIBLE);
				vh.btn_right.setText("取消订单");
			}
			else
			{
				vh.btn_left.setVisibility(View.GONE);
				vh.btn_right.setVisibility(View.VISIBLE);
				vh.btn_right.setText("申请退款");
			}
		}
		else if(entity.status.equals("30"))//待收货
		{
			vh.tv_status.setText("待收货");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.VISIBLE);
			vh.btn_left.setText("申请退款");
			vh.btn_right.setText("确认收货");
		}
		else if(entity.status.equals("40"))//待评价
		{
			vh.tv_status.setText("待评价");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.VISIBLE);
			vh.btn_right.setText("去评价");
		}
		else if(entity.status.equals("50"))//已完结
		{
			vh.tv_status.setText("已完结");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.GONE);
		}
		else if(entity.status.equals("200"))//待退款
		{
			vh.tv_status.setText("待退款");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.GONE);
		}
		else if(entity.status.equals("210"))//买家填单
		{
			vh.tv_status.setText("买家填单");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.GONE);
		}
		else if(entity.status.equals("220"))//卖家收货
		{
			vh.tv_status.setText("卖家收货");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.GONE);
		}
		else if(entity.status.equals("230"))//已退款
		{
			vh.tv_status.setText("已退款");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.GONE);
		}
		else if(entity.status.equals("400"))//手动取消
		{
			vh.tv_status.setText("手动取消");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.GONE);
		}
		else if(entity.status.equals("404"))//超时取消
		{
			vh.tv_status.setText("超时取消");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.GONE);
		}
		else if(entity.status.equals("600"))//卖家删除
		{
			vh.tv_status.setText("卖家删除");
			vh.btn_left.setVisibility(View.GONE);
			vh.btn_right.setVisibility(View.GONE);
		}
		// The entry is captured per bind; the left button acts only for codes 10 (onCancel) and 30
		// (onRefund), and other codes pass nothing to the callback.
		vh.btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					if(entity.status.equals("10")){callback.onCancel(position);}//取消
					else if(entity.status.equals("30")){callback.onRefund(position);}//退款
				}
			}
		});
		// Follows the labels set above: 10 calls onPay, 20 calls onCancel or onRefund by the same
		// payment test, 30 calls onCheck, 40 calls onComment, and other codes do nothing.
		vh.btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					if(entity.status.equals("10")){callback.onPay(position);}//付款
					else if(entity.status.equals("20"))
					{
						if(entity.pay_method.equals("2")&&entity.pay_status.equals("2"))
						{
							callback.onCancel(position);//取消
						}
						else
						{
							callback.onRefund(position);//退款
						}
					}
					else if(entity.status.equals("30")){callback.onCheck(position);}//确认收货
					else if(entity.status.equals("40")){callback.onComment(position);}//评价
				}
			}
		});
		vh.tv_name.setText(entity.goodsName);
		vh.tv_price.setText("￥"+DoubleUtil.formatPrice(entity.price));
		// goodscount is appended as is after a multiplication sign, so 3 shows as ×3.
		vh.tv_count.setText("×"+entity.goodscount);
		// With no attribute name the line is cleared, so a recycled row does not keep the previous
		// entry's text; otherwise it reads the name, a full-width colon and the value.
		if(entity.attrName==null){vh.tv_subname.setText("");}
		else{vh.tv_subname.setText(entity.attrName+"："+entity.attrValue);}
		// totalprice gets the same DoubleUtil.formatPrice formatting and yuan prefix as the unit
		// price.
		vh.tv_orderprice.setText("￥"+DoubleUtil.formatPrice(entity.totalprice));
		Glide.with(context).load(entity.goodsPictur).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);
		return convertView;
	}
	
	class ViewHolder{
		private TextView tv_comname,tv_status,tv_name,tv_price,tv_count,tv_subname,tv_orderprice,btn_left,btn_right;
		private ImageView img_head;
	}
	
}

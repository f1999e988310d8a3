/*
 * Binds promotion products (PanicCommodityBean) to item_commodity_f1 cells showing an image,
 * goodsName and price. Cell views are reused through a ViewHolder tag. No click listeners are set
 * here, so clicks are left to the host.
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
import com.sylavik.wanan.bean.PanicCommodityBean;
import com.sylavik.wanan.util.DoubleUtil;

import java.util.List;

/**
 * 首页热销商品：图片、名称、价格；点击由 Fragment1 处理
 */
public class CommodityF1Adapter extends BaseAdapter {

	private List<PanicCommodityBean> list;
	private Context context;
	private LayoutInflater inflater;

	public CommodityF1Adapter(Context context, List<PanicCommodityBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		// Only a new cell is inflated and searched for its views. A recycled cell takes them from
		// its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_commodity_f1, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PanicCommodityBean entity = list.get(position);
		vh.tv_name.setText(entity.goodsName);
		// The price is formatted by DoubleUtil.formatPrice and prefixed with the ￥ sign.
		vh.tv_price.setText("￥" + DoubleUtil.formatPrice(entity.price));
		// The image is center-cropped, with the loading icon during the load and on failure. A
		// recycled cell's ImageView gets its earlier load replaced.
		Glide.with(context).load(entity.pic).centerCrop().placeholder(R.drawable.icon_loading)
				.error(R.drawable.icon_loading).into(vh.img_head);
		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView tv_name;
		TextView tv_price;
	}
}

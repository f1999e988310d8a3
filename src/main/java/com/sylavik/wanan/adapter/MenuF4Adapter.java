package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.BaseMenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的”菜单：固定 6 项，顺序与 Fragment4 的点击处理一致
 */
public class MenuF4Adapter extends BaseAdapter {

	private List<BaseMenuBean> list = new ArrayList<BaseMenuBean>();
	private LayoutInflater inflater;

	public MenuF4Adapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		list.add(new BaseMenuBean("我的订单", R.drawable.btnf4n1));
		list.add(new BaseMenuBean("我的收藏", R.drawable.btnf4n2));
		list.add(new BaseMenuBean("我的预约", R.drawable.btnf4n3));
		list.add(new BaseMenuBean("积分记录", R.drawable.btnf4n4));
		list.add(new BaseMenuBean("我的评论", R.drawable.btnf4n5));
		list.add(new BaseMenuBean("更多", R.drawable.btnf4n6));
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_basemenu_grid2, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BaseMenuBean bean = list.get(position);
		vh.img_head.setImageResource(bean.imgres);
		vh.txt_name.setText(bean.name);
		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView txt_name;
	}
}

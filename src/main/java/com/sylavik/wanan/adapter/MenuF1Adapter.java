/*
 * Backs a grid of fixed menu entries, each an icon and a label taken from a BaseMenuBean. The
 * public constructor builds the home menu. Subclasses call the protected constructor with their
 * own row layout and then fill the inherited list themselves. getView inflates that layout for new
 * cells, caches the icon and label views in a ViewHolder, and rebinds both on every call.
 */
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
 * 首页菜单：固定 8 项，顺序与 Fragment1 的点击处理一致
 */
public class MenuF1Adapter extends BaseAdapter {

	/**
	 * Created empty by the field initializer before any constructor body runs, so a subclass can
	 * add its items right after super returns.
	 */
	protected List<BaseMenuBean> list = new ArrayList<BaseMenuBean>();
	private LayoutInflater inflater;
	private int layout;

	public MenuF1Adapter(Context context) {
		// Must come first in the constructor: it delegates to the protected constructor with the
		// home grid layout. The items added below then take positions 0 to 7.
		this(context, R.layout.item_basemenu_grid);
		list.add(new BaseMenuBean("美食", R.drawable.home_icon1));
		list.add(new BaseMenuBean("穿", R.drawable.home_icon2));
		list.add(new BaseMenuBean("住", R.drawable.home_icon3));
		list.add(new BaseMenuBean("行", R.drawable.home_icon4));
		list.add(new BaseMenuBean("休闲娱乐", R.drawable.home_icon5));
		list.add(new BaseMenuBean("旅游景点", R.drawable.home_icon6));
		list.add(new BaseMenuBean("教育医疗", R.drawable.home_icon7));
		list.add(new BaseMenuBean("头条", R.drawable.home_icon8));
	}

	/** A menu of its own items in rows of the given layout (MenuF4Adapter). */
	protected MenuF1Adapter(Context context, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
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
			// Inflates the layout passed to the constructor, so a subclass can use this binding
			// code only if its layout also has img_head and txt_name.
			convertView = inflater.inflate(layout, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BaseMenuBean bean = list.get(position);
		// imgres is a drawable resource id, set directly with no image loading.
		vh.img_head.setImageResource(bean.imgres);
		vh.txt_name.setText(bean.name);
		return convertView;
	}

	class ViewHolder {
		ImageView img_head;
		TextView txt_name;
	}
}

/*
 * Fills a grid of news categories, one cell per NewMenuBean with icon and name, and opens
 * HotInfoListActivity for a tapped category. On every bind the bean is stored as the tag of the
 * cell's ll layout, and the click listener reads it back from the clicked view. A recycled cell
 * therefore opens the category it currently shows. The title and flag extras carry the category's
 * name and flag to that activity.
 */
package com.sylavik.wanan.adapternew;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.HotInfoListActivity;
import com.sylavik.wanan.bean.NewMenuBean;

import java.util.List;

/**
 * 资讯分类宫格；点击打开该分类的资讯列表（分类标志 flag）
 */
public class NewsItemAdapter extends BaseAdapter {

	private List<NewMenuBean> list;
	private Context context;
	private LayoutInflater inflater;

	public NewsItemAdapter(Context context, List<NewMenuBean> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public NewMenuBean getItem(int position) {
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
			// Inflates item_food_grid, which must provide tv_name, ll and img_head.
			convertView = inflater.inflate(R.layout.item_food_grid, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		NewMenuBean bean = getItem(position);
		vh.tv_name.setText(bean.name);
		Glide.with(context).load(bean.icon).centerCrop().placeholder(R.drawable.icon_loading)
				.error(R.drawable.icon_loading).into(vh.img_head);

		// 点击时从 tag 取当前绑定的分类
		vh.ll.setTag(bean);
		// A new listener is set on each bind. It reads the bean from the clicked view, not the
		// outer local, whose name it shadows.
		vh.ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewMenuBean bean = (NewMenuBean) v.getTag();
				Intent intent = new Intent(context, HotInfoListActivity.class);
				intent.putExtra("title", bean.name);
				intent.putExtra("flag", bean.flag);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		LinearLayout ll;
		ImageView img_head;
	}
}

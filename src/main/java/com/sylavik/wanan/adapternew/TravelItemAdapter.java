/*
 * Fills a grid of travel tools, one cell per ToolsBean with icon and name, and opens the tapped
 * tool's url in SingleWebviewActivity. Each bind stores the bean as the tag of the cell's ll
 * layout, and the click listener reads it back, so a recycled cell opens the tool it currently
 * shows. The url and name are copied into an AdsBean, which is passed to the web view as a
 * serializable extra under the key adb.
 */
package com.sylavik.wanan.adapternew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.SingleWebviewActivity;
import com.sylavik.wanan.bean.AdsBean;
import com.sylavik.wanan.bean.ToolsBean;

import java.util.List;

/**
 * 出行工具宫格；点击在网页中打开该工具的地址
 */
public class TravelItemAdapter extends BaseAdapter {

	private List<ToolsBean> list;
	private Context context;
	private LayoutInflater inflater;

	public TravelItemAdapter(Context context, List<ToolsBean> list) {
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
	public ToolsBean getItem(int position) {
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
			// Inflates item_travel, which must provide tv_name, ll and img_head.
			convertView = inflater.inflate(R.layout.item_travel, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ToolsBean bean = getItem(position);
		vh.tv_name.setText(bean.name);
		Glide.with(context).load(bean.pic).centerCrop().placeholder(R.drawable.icon_loading)
				.error(R.drawable.icon_loading).into(vh.img_head);

		// 点击时从 tag 取当前绑定的工具
		vh.ll.setTag(bean);
		// Set on each bind; it takes the tool from the clicked view's tag rather than from the
		// enclosing method.
		vh.ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsBean bean = (ToolsBean) v.getTag();
				Intent intent = new Intent(context, SingleWebviewActivity.class);
				// The web view takes an AdsBean, so the tool's url and name are copied into its
				// url and title fields.
				AdsBean adb = new AdsBean();
				adb.url = bean.url;
				adb.title = bean.name;
				Bundle b = new Bundle();
				// Stored under the key adb, which the receiving activity must read with the same
				// key.
				b.putSerializable("adb", adb);
				intent.putExtras(b);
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

/*
 * Shows categories in a grid cell with their cname and an icon loaded through Glide. Tapping a
 * cell opens CommodityListActivity with the category's id and name and needSearch set to true.
 * getView reuses cells through a ViewHolder and stores the bound bean in the cell's tag. The click
 * handler reads the bean back from that tag, so it acts on whichever bean the cell shows at click
 * time.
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
import com.sylavik.wanan.activity.CommodityListActivity;
import com.sylavik.wanan.bean.NewMenuBean;

import java.util.List;

public class CommodityTopItemAdapter extends BaseAdapter {

	private List<NewMenuBean> list;
	private Context context ;
	private LayoutInflater inflater ;


	public CommodityTopItemAdapter(Context context,
			List<NewMenuBean> biblist) {
		super();
		this.list = biblist;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid.
		return list != null? list.size(): 0;
	}

	@Override
	public NewMenuBean getItem(int position) {
		return list.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder vh ;
		if (convertView == null) {
			
			vh = new ViewHolder() ;
			convertView = inflater.inflate(R.layout.item_commodity_grid, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}

		final NewMenuBean bean = getItem(position);
		vh.tv_name.setText(bean.cname);
		// The image is cropped to fill the view, and icon_loading shows both while loading and
		// when the load fails.
		Glide.with(context).load(bean.icon).centerCrop().placeholder(R.drawable.icon_loading).
		error(R.drawable.icon_loading).into(vh.img_head);
		
		// A reused cell gets its tag overwritten here, so the listener below always sees the
		// current bean.
		vh.ll.setTag(bean);
		
		vh.ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Taken from the tag rather than from the outer bean. The handler therefore
				// depends only on the clicked view.
				final NewMenuBean bean = (NewMenuBean) v.getTag() ;
				Intent intent = new Intent(context, CommodityListActivity.class);
				// The target activity receives the category id and name under these keys, with
				// needSearch true.
				intent.putExtra("classifyId", bean.id);
				intent.putExtra("classifyName", bean.cname);
				intent.putExtra("needSearch", true);
				context.startActivity(intent) ;
			}
		});
		
		return convertView;
	}
	class ViewHolder {
		TextView tv_name ;

		LinearLayout ll;
		
		ImageView img_head ;
	}
}

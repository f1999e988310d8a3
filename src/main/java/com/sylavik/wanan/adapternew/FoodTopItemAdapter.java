/*
 * Shows categories in a grid cell with their name and a Glide-loaded icon, and sends taps to one
 * of two screens. Cells whose remark is "chi.canying" open InfoListActivity with the whole bean
 * and needArea set to true. Every other cell opens NewCommodityListActivity with the bean and its
 * name. getView reuses cells through a ViewHolder, and both listeners read the bean from the
 * cell's tag.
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
import com.sylavik.wanan.activitynew.InfoListActivity;
import com.sylavik.wanan.activitynew.NewCommodityListActivity;
import com.sylavik.wanan.bean.NewMenuBean;

import java.util.List;

public class FoodTopItemAdapter extends BaseAdapter {

	private List<NewMenuBean> list;
	private Context context ;
	private LayoutInflater inflater ;


	public FoodTopItemAdapter(Context context,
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
			convertView = inflater.inflate(R.layout.item_food_grid, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}

		final NewMenuBean bean = getItem(position);
		vh.tv_name.setText(bean.name);
		// icon_loading shows while the icon loads and also when the load fails.
		Glide.with(context).load(bean.icon).centerCrop().placeholder(R.drawable.icon_loading).
		error(R.drawable.icon_loading).into(vh.img_head);
		
		// Both listeners are created anew on every bind. Only one of them is attached, chosen
		// below.
		View.OnClickListener ocl1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Intent intent = new Intent();
				intent.setClass(context, InfoListActivity.class);
				// The bean itself travels as an extra under "bean", read back from the clicked
				// view's tag.
				intent.putExtra("bean", (NewMenuBean) v.getTag());
				intent.putExtra("needArea", true) ;
				context.startActivity(intent);
			}
		};
		View.OnClickListener ocl2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Intent intent = new Intent();
				intent.setClass(context, NewCommodityListActivity.class);
				intent.putExtra("bean", (NewMenuBean) v.getTag());
				// The tag is read a second time to send the category name as classifyName.
				intent.putExtra("classifyName", ((NewMenuBean) v.getTag()).name);
				context.startActivity(intent);
			}
		};
		
		// The tag carries the bean for whichever listener is attached. remark is compared with
		// equals, so each bean needs a non-null remark.
		vh.ll.setTag(bean);
		// the catering category opens the info list, others the commodity list
		if (bean.remark.equals("chi.canying")) {
			vh.ll.setOnClickListener(ocl1);
		} else {
			vh.ll.setOnClickListener(ocl2);
		}
		
		return convertView;
	}
	class ViewHolder {
		TextView tv_name ;

		LinearLayout ll;
		
		ImageView img_head ;
	}
}

/*
 * Drives an ExpandableListView of an itinerary. Each group is one day, and its children are that
 * day's spots. getGroupView labels day N as "D" plus N, and getGroupView and getChildView both
 * reuse inflated rows through holder objects kept as tags. getChildView draws a vertical connector
 * between spots by showing a top line above every spot but the first and a bottom line below every
 * spot but the last.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.ScheduleLineBean;

import java.util.ArrayList;
import java.util.List;

public class ScheduleLineAdapter extends BaseExpandableListAdapter {
	
	/**
	 * The empty list is replaced by the constructor's argument, which may be null. getGroupCount
	 * handles a null list.
	 */
	private List <ScheduleLineBean> list = new ArrayList<ScheduleLineBean>();
	private Context context;
	private LayoutInflater inflater;
	
	public ScheduleLineAdapter(Context context,List<ScheduleLineBean> list){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A day whose spots list is null reports zero children, so getChildView and getChild,
		// which call spots directly, are only reached for days that have spots.
		return list.get(groupPosition).spots != null ? list.get(groupPosition).spots.size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).spots.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are plain positions, and hasStableIds returns false to match, since
		// these ids change when data moves.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder vh;
		if(convertView == null){
			vh = new ParentViewHolder();
			convertView = inflater.inflate(R.layout.item_line_parent, null);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		}else{
			vh = (ParentViewHolder) convertView.getTag();
		}
		vh.tv_content.setText(list.get(groupPosition).content);
		// Groups are numbered from one, so group 0 is "D1" and group 2 is "D3".
		vh.tv_day.setText("D" + (groupPosition + 1));
		vh.tv_name.setText(list.get(groupPosition).scheduleTitle);
		return convertView;
	}

	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder vh;
		if(convertView == null){
			vh = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_line_child, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.img_top = (ImageView) convertView.findViewById(R.id.img_top);
			vh.img_bottom = (ImageView) convertView.findViewById(R.id.img_bottom);
			convertView.setTag(vh);
		}else{
			vh = (ChildViewHolder) convertView.getTag();
		}
		//根据子景点的位置信息以及该日期的景点数量, 设置上下横线是否显示
		if(childPosition == 0 && childPosition == list.get(groupPosition).spots.size() - 1){
			vh.img_top.setVisibility(View.GONE);
			vh.img_bottom.setVisibility(View.GONE);
		}else{
			// Example with three spots: child 0 hides top and shows bottom, child 1 shows both,
			// child 2 shows top and hides bottom. Both lines are always set because recycled rows
			// keep earlier visibility.
			if(childPosition == 0){
				vh.img_top.setVisibility(View.GONE);
			}else{
				vh.img_top.setVisibility(View.VISIBLE);
			}
			if(childPosition == list.get(groupPosition).spots.size() - 1){
				vh.img_bottom.setVisibility(View.GONE);
			}else{
				vh.img_bottom.setVisibility(View.VISIBLE);
			}
		}
		vh.tv_name.setText(list.get(groupPosition).spots.get(childPosition).spotName);
		Glide.with(context).load(list.get(groupPosition).spots.get(childPosition).picUrl)
		.centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading)
		.into(vh.img_head);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false makes child rows non-selectable, so the ExpandableListView does not
		// report child clicks through its child-click listener.
		return false;
	}

	
	class ParentViewHolder{
		private TextView tv_day,tv_name,tv_content;
	}
	
	class ChildViewHolder{
		private ImageView img_top,img_bottom,img_head;
		private TextView tv_name;
	}
}

/*
 * Lists exchange records from a list of ScoreCommodifyBean. Each row shows the goods name, credit,
 * a Glide-loaded image, the time, a status label and a tracking-number line, and rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.ScoreCommodifyBean;

import java.util.List;

public class ExchangeRecordAdapter extends BaseAdapter{
	
	private Context context;
	private List<ScoreCommodifyBean> list;
	private LayoutInflater inflater ;
	
	public ExchangeRecordAdapter(Context context, List<ScoreCommodifyBean> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, and getItem indexes the list directly.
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
	
	class ViewHolder {
		public ImageView img_head;
		public TextView tv_name;
		public TextView tv_state;
		public TextView tv_score;
		public TextView tv_time;
		public TextView btn_showtrance;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_exchange_record, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.btn_showtrance = (TextView) convertView.findViewById(R.id.btn_showtrance);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();
		
		final ScoreCommodifyBean entity = list.get(position);
		
		vh.tv_name.setText(entity.goodsName);
		// Appending an empty string turns credit into text, so a numeric value is never passed to
		// setText(int), which treats its argument as a string resource id.
		vh.tv_score.setText(entity.credit+"");
		
		Glide.with(context).load(entity.pic).centerCrop().placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(vh.img_head);
		
		vh.tv_time.setText(entity.useTime);
		// status must be non-null. Only "10" shows the success label; any other value shows the
		// processing label.
		vh.tv_state.setText(entity.status.equals("10") ?  "兑换成功" : "正在处理");
		// A null or empty tracking number shows the "none yet" text after the label.
		if (TextUtils.isEmpty(entity.transNumber)) {
			vh.btn_showtrance.setText("快递单号：暂无");
		}else {
			vh.btn_showtrance.setText("快递单号：" + entity.transNumber);
		}
		vh.btn_showtrance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

}

/*
 * Lists score history entries in a ListView, each row showing a source label, time and
 * signed-looking amount text. getView reuses recycled rows through a ViewHolder tag. It maps the
 * integer score_type to a fixed label and a text colour, then sets time and amount.
 */
package com.sylavik.wanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylavik.wanan.R;
import com.sylavik.wanan.bean.ScoreRecordBean;

import java.util.List;

public class ScoreRecordAdapter extends BaseAdapter {

	private List<ScoreRecordBean> list ;
	private Context context;
	private LayoutInflater inflater;
	
	public ScoreRecordAdapter(Context context,List<ScoreRecordBean> list){
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, and the other methods index the list directly, so they run
		// only when it exists.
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
		if(convertView == null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_score_record, null);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		ScoreRecordBean entity = list.get(position);
		// Types 10, 30, 50, 60 and 70 colour the amount with red2, while 20 and 40 use blue2. Any
		// other type leaves the label text and colour as the recycled row had them.
		switch(entity.score_type){
		case 10:
			vh.tv_name.setText("登录"); 
			// getColor resolves the colour resource against the adapter's context each time a row
			// is bound.
			vh.tv_score.setTextColor(context.getResources().getColor(R.color.red2));
			break;
		case 20:
			vh.tv_name.setText("下单");
			vh.tv_score.setTextColor(context.getResources().getColor(R.color.blue2));
			break;
		case 30:
			vh.tv_name.setText("抽奖");
			vh.tv_score.setTextColor(context.getResources().getColor(R.color.red2));
			break;
		case 40:
			vh.tv_name.setText("兑换");
			vh.tv_score.setTextColor(context.getResources().getColor(R.color.blue2));
			break;
		case 50:
			vh.tv_name.setText("注册");
			vh.tv_score.setTextColor(context.getResources().getColor(R.color.red2));
			break;
		case 60:
			vh.tv_name.setText("签到");
			vh.tv_score.setTextColor(context.getResources().getColor(R.color.red2));
			break;
		case 70:
			vh.tv_name.setText("返还");
			vh.tv_score.setTextColor(context.getResources().getColor(R.color.red2));
			break;
		default:
			break;
		}
		vh.tv_time.setText(entity.record_time);
		// Points carry a fixed suffix, so 20 becomes "20分".
		vh.tv_score.setText(entity.amount + "分");
		
		return convertView;
	}

	class ViewHolder{
		TextView tv_name,tv_time,tv_score;
	}
}

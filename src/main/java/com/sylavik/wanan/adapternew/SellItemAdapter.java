/*
 * Lists sale activities, each row showing a name, an intro, a banner image and a TimeTextView
 * whose content depends on the status string. Status "2" runs a countdown to act_enddate, and a
 * tap opens CommodityListActivity unless that end time has already passed. Status "1" shows the
 * formatted start time, and status "3" shows an ended notice, with a tap on either giving a toast.
 * Any other status hides the time and removes the click handler. Times are unix seconds carried as
 * strings, and getTime splits the gap to a time into days, hours, minutes and seconds.
 */
package com.sylavik.wanan.adapternew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sylavik.wanan.R;
import com.sylavik.wanan.activity.CommodityListActivity;
import com.sylavik.wanan.bean.SellBean;
import com.sylavik.wanan.util.UISizeFix;
import com.sylavik.wanan.view.wheel.TimeTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SellItemAdapter extends BaseAdapter {

	private List<SellBean> list;
	private Context context;
	private LayoutInflater inflater;

	public SellItemAdapter(Context context, List<SellBean> biblist) {
		super();
		this.list = biblist;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public SellBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {

			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_sell_list, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			vh.time = (TimeTextView) convertView.findViewById(R.id.time);
			vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			// The sizing is applied only when a row is inflated, and reused rows keep it.
			UISizeFix.setParams(vh.img_head, 750, 375);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Cleared first so text left from a previous bind doesn't carry into the final branch,
		// which only hides the view.
		vh.time.setText(" ");

		final SellBean bean = getItem(position);
		vh.tv_name.setText(bean.act_name);
		vh.tv_des.setText(bean.act_intro);
		Glide.with(context).load(bean.act_pic).centerCrop().placeholder(R.drawable.icon_loading).
		error(R.drawable.icon_loading).into(vh.img_head);

		// The tag carries the bean for the running-state listener. status is compared with equals,
		// so it must be non-null.
		vh.ll.setTag(bean);

		// status: 1 = not started, 2 = running, 3 = ended
		if (bean.status.equals("2")) {

			// Each getTime call reads the clock on its own. The same four parts go to setTimes
			// below as the countdown's starting value.
			vh.time.setText("剩余："+getTime(bean.act_enddate)[0]+"天"+getTime(bean.act_enddate)[1]+"小时"
					+getTime(bean.act_enddate)[2]+"分"+getTime(bean.act_enddate)[3]+"秒");
			vh.time.setVisibility(View.VISIBLE);
			vh.time.setHint("剩余");
			vh.time.setTimes(getTime(bean.act_enddate));
			// The countdown starts only when isRun reports that it is not already running on this
			// (possibly reused) view.
			if (!vh.time.isRun()) {
				vh.time.run();
			}
			vh.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final SellBean bean = (SellBean) v.getTag();
					Date curDate = new Date();
					// Milliseconds are converted to seconds to match act_enddate. A negative diff
					// means the end passed between binding and the click.
					long curTime = (curDate.getTime() / 1000);
					long diff = Long.parseLong(bean.act_enddate) - curTime;
					if (diff < 0) {
						Toast.makeText(context, "活动已结束", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent(context,
								CommodityListActivity.class);
						intent.putExtra("flag", bean.flag);
						intent.putExtra("classifyName", bean.act_name);
						intent.putExtra("isAct", true);
						context.startActivity(intent);
					}
				}
			});
		} else if (bean.status.equals("1")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			// The start time is in seconds, so it is scaled to the milliseconds Date expects. The
			// result is formatted in the device's default time zone.
			Date date = new Date(Long.parseLong(bean.act_startdate) * 1000);
			String stime = df.format(date);

			vh.time.setText("活动开始时间：" + stime);
			vh.time.setVisibility(View.VISIBLE);
			// Stops any countdown a reused view may still be running from an earlier bind.
			vh.time.stop();
			vh.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "活动尚未开始", Toast.LENGTH_SHORT)
							.show();
				}
			});
		} else if (bean.status.equals("3")) {
			vh.time.setVisibility(View.VISIBLE);
			vh.time.setText("活动已结束");
			vh.time.stop();
			vh.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "活动已结束", Toast.LENGTH_SHORT)
							.show();
				}
			});
		} else {
			vh.time.setVisibility(View.GONE);
			// Removes a listener left on a reused row by an earlier bind.
			vh.ll.setOnClickListener(null);
		}

		return convertView;
	}

	// splits the distance to the end time (unix seconds) into days, hours, minutes, seconds
	private long[] getTime(String end) {
		Date curDate = new Date();
		long curTime = (curDate.getTime() / 1000);
		// abs makes a past end time give the elapsed time instead of a negative value.
		long diff = Math.abs(Long.parseLong(end) - curTime);
		// For example, a diff of 90061 gives 1 day (86400), 25 hours minus 24 = 1 hour, 1501 minus
		// 1440 minus 60 = 1 minute, and 90061 minus 86400, 3600 and 60 = 1 second.
		long days = diff / (60 * 60 * 24);
		long hours = (diff / (60 * 60)) - (days * 24);
		long minutes = (diff / 60) - (days * 24 * 60) - (hours * 60);
		long seconds = (diff) - (days * 24 * 60 * 60) - (hours * 60 * 60)
				- (minutes * 60);
		return new long[] { days, hours, minutes, seconds };
	}

	class ViewHolder {
		TextView tv_name, tv_des;
		TimeTextView time;
		LinearLayout ll;
		ImageView img_head;
	}
}

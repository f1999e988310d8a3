/*
 * Popup for picking a day, an hour and a ten-minute slot; it returns a formatted date-time string
 * through a callback. Day labels and their dates come from DateUtil.getMyDate(6). Hours use a 0–23
 * wheel and minutes a 0–5 wheel counting tens. Every wheel change runs updateDays, which raises
 * the lower bounds of the hour and minute wheels on the first day entry so nothing earlier than
 * now plus DELAY_TIME minutes can be chosen, then rebuilds the result string. Submit returns code
 * 1 with that string; cancel returns -1 with CANCEL.
 */
package com.sylavik.wanan.view.wheel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.sylavik.wanan.R;
import com.sylavik.wanan.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DateTimePopupWindow extends PopupWindow implements
		android.view.View.OnClickListener {

	private View mMenuView;
	private WheelView date;
	private WheelView hours;
	private WheelView minutes;
	private Button btn_cancel;
	private Button btn_submit;
	private Context mContext;
	private Arrayadapter dateAdapter;
	private DateNumericAdapter hoursAdapter;
	private DateNumericAdapter minutesAdapter;
	private MyOnClickListener mOnClickListener;
	public static final String CANCEL = "CANCEL";
	/**
	 * These start values are replaced: the constructor zeroes mCurdate and mCurMinutes, and
	 * updateDays reads mCurHours and mCurMinutes back from the wheels.
	 */
	private int mCurdate = 80;
	private int mCurHours = 5;
	private int mCurMinutes = 14;
	private String mResultStr;
	private ViewFlipper viewfipper;
	private List<Date> mdateList;
	private boolean isInitHours;

	public DateTimePopupWindow(Context context, MyOnClickListener onClickListener) {

		super(context);
		mContext = context;
		this.mOnClickListener = onClickListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_date, null);

		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		date = (WheelView) mMenuView.findViewById(R.id.year);
		hours = (WheelView) mMenuView.findViewById(R.id.hours);
		minutes = (WheelView) mMenuView.findViewById(R.id.minutes);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(date, hours, minutes);
			}
		};
		mCurdate = 0;
		mCurMinutes = 0;
		// dateType[0] and dateType[1] become the hour and minute suffixes, so the array needs at
		// least two entries.
		dateType = mContext.getResources().getStringArray(R.array.date);
		// The map must hold a List<Date> under "date" and a String[] under "name", with at least
		// as many dates as names, because one wheel index selects from both.
		Map<String, Object> map = DateUtil.getMyDate(6);
		mdateList = (List<Date>) map.get("date");
		str = (String[]) map.get("name");
		dateAdapter = new Arrayadapter(context, str);
		date.setViewAdapter(dateAdapter);
		date.setCurrentItem(mCurdate);
		// Attached after setCurrentItem, so a change event from setting the start item cannot
		// reach updateDays before the hour and minute adapters exist.
		date.addChangingListener(listener);

		hoursAdapter = new DateNumericAdapter(mContext, 0, 23);
		hoursAdapter.setTextType(dateType[0]);
		hours.setViewAdapter(hoursAdapter);

		// Each minute step stands for ten minutes; updateDays multiplies the value by 10.
		minutesAdapter = new DateNumericAdapter(mContext, 0, 5);
		minutes.setViewAdapter(minutesAdapter);
		minutesAdapter.setTextType(dateType[1]);

		// Runs once to apply the first day's bounds and fill mResultStr, so submitting before any
		// change still returns a value.
		updateDays(date, hours, minutes);

		hours.addChangingListener(listener);
		minutes.addChangingListener(listener);

		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(100 * 60 * 1000);
		// 设置弹出窗体的View
		this.setContentView(viewfipper);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		this.update();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		this.viewfipper.startFlipping();
	}

	/**
	 * str holds the day labels; dateType holds the hour and minute suffixes.
	 */
	private String[] str, dateType;

	private void updateDays(WheelView date, WheelView hours, WheelView minutes) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_YEAR);
		// Pushes the current time forward by DELAY_TIME minutes; e.g. 23:50 becomes 00:10 on the
		// next day.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + DELAY_TIME
				* 60 * 1000);
		// If that push crosses midnight while the first day entry is selected, the selection moves
		// to the second entry.
		if (calendar.get(Calendar.DAY_OF_YEAR) != today && date.getCurrentItem() == 0) {
			date.setCurrentItem(1);
		}
		int Hours = calendar.get(Calendar.HOUR_OF_DAY);
		// Ten-minute slot of the earliest time; 14:37 gives 3.
		int curminutes = calendar.get(Calendar.MINUTE) / 10;

		// The shown hour is read before the minimum changes, so the same hour can be selected
		// again under the new range.
		mCurHours = Integer.valueOf(hoursAdapter.getItemText(
				hours.getCurrentItem()).toString());
		if (date.getCurrentItem() == 0) {
			hoursAdapter.setMinValue(Hours);
			// On the first day the wheel starts at the earliest hour, so index = shown hour minus
			// earliest, clamped to 0; earliest 14 with 17 shown gives index 3, with 9 shown gives
			// 0 (14).
			hours.setCurrentItem(((mCurHours - Hours) > 0) ? (mCurHours - Hours)
					: 0);
		} else {
			hoursAdapter.setMinValue(0);
			// On other days the range is 0–23, so the index equals the hour.
			hours.setCurrentItem(mCurHours);
		}

		mCurMinutes = Integer.valueOf(minutesAdapter.getItemText(
				minutes.getCurrentItem()).toString());
		// Minutes are limited only when the first day and the earliest hour are both selected.
		if (date.getCurrentItem() == 0 && hours.getCurrentItem() == 0) {
			minutesAdapter.setMinValue(curminutes);
			minutes.setCurrentItem(((mCurMinutes - curminutes) > 0) ? (mCurMinutes - curminutes)
					: 0);
		} else {
			minutesAdapter.setMinValue(0);
			minutes.setCurrentItem(mCurMinutes);
		}

		Log.i("test", "date: "+ String.valueOf(mdateList.get(date.getCurrentItem()))+ "----------hours: "+ mCurHours+ "----------minutes: "+ mCurMinutes);
		Calendar cl = Calendar.getInstance();
		cl.setTime(mdateList.get(date.getCurrentItem()));
		// Values are read again because the indexes may have moved; the minute slot is scaled by
		// 10, so slot 4 becomes :40.
		cl.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hoursAdapter.getItemText(
				hours.getCurrentItem()).toString()));
		cl.set(Calendar.MINUTE, Integer.valueOf(minutesAdapter.getItemText(
				minutes.getCurrentItem()).toString()) * 10);
		// Stored for onClick to send on submit.
		mResultStr = DateUtil.format(cl.getTime(), "date_time");
	}

	/**
	 * Day-label adapter that reads mContext, so it must be created after mContext is assigned.
	 */
	public class Arrayadapter extends ArrayWheelAdapter<String> {

		public Arrayadapter(Context context, String[] items) {
			super(context, items);
			setTextSize(16);
			setTextColor(0xFFC1C1C1);
			setCurrentTextColor(mContext.getResources().getColor(
					R.color.orangered));
			setCurrenttextSize(18);
		}

	}

	@Override
	public void onClick(View v) {
		// The popup closes before the callback runs.
		dismiss();
		if (v.getId() == R.id.cancel) {
			if (mOnClickListener != null)
				mOnClickListener.onresult(-1, CANCEL);
		} else if (v.getId() == R.id.submit) {
			if (mOnClickListener != null)
				mOnClickListener.onresult(1, mResultStr);
		}
	}

	public interface MyOnClickListener {
		public void onresult(int result_code, String result_vlue);
	}

	/**
	 * Minutes added to the current time before the earliest selectable slot is computed.
	 */
	public static final int DELAY_TIME = 20;

	/**
	 * Numeric wheel adapter in the popup's colours; updateDays parses its item text with
	 * Integer.valueOf, so the text must be digits only.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		public DateNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
			setTextSize(14);
			setTextColor(0xFFC1C1C1);
			setCurrentTextColor(mContext.getResources().getColor(
					R.color.orangered));
			setCurrenttextSize(16);
		}

		@Override
		public CharSequence getItemText(int index) {
			return super.getItemText(index);
		}
	}
}

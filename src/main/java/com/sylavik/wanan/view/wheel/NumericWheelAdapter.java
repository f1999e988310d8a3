/*
 * Wheel adapter for a consecutive integer range, where row i shows minValue + i. The unit is
 * appended only to the built view, so getItemText stays a bare number.
 */
package com.sylavik.wanan.view.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮适配器：minValue 到 maxValue 的整数。
 * getItemText 只返回数字本身；setTextType 的单位（如“时”“分”）只加在显示的文字后面。
 */
public class NumericWheelAdapter extends WheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String textType;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/** 改最小值，项数随之变少或变多 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
		// Observers such as WheelView then rebuild their rows, and pull the selection back if the
		// count shrank.
		notifyDataChangedEvent();
	}

	/** 显示在数字后面的单位 */
	public void setTextType(String textType) {
		this.textType = textType;
		notifyDataChangedEvent();
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: minValue 0 and maxValue 59 give 60 rows, and index 3 shows "3".
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = super.getItem(index, convertView, parent);
		// Appending after super has set the text means a recycled view never carries an old unit.
		if (view != null && textType != null) {
			((TextView) view).append(textType);
		}
		return view;
	}
}
